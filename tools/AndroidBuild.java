/*
 * Build step run by exec-maven-plugin before compiling: puts the classes of each AAR that
 * copy-dependencies left in target/aar into target/classes, rewrites the AARs' resources into a
 * form Debian's aapt reads, runs aapt to make dev.bridge.client.R and target/resources.ap_, writes
 * each library's R class from its R.txt and the merged ids, and tells Robolectric where all of it is.
 * Usage: java tools/AndroidBuild.java <project dir> <android-all jar>
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Every aapt call adds this framework-res with -I, and frameworkExtras dumps it to learn which
     * framework resources it already holds.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path resRoot = target.resolve("aar-res");
        Map<String, Path> libraries = new TreeMap<>();   // AAR name -> unpacked folder
        List<Path> aars = new ArrayList<>();
        // Fails if target/aar is missing; sorting fixes the unpack order, so when two AARs hold a
        // class file of the same path, the later name wins.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(target.resolve("aar"), "*.aar")) {
            ds.forEach(aars::add);
        }
        Collections.sort(aars);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path out = resRoot.resolve(name);
            // The done marker is created only after unpack returns, so reruns skip finished AARs
            // but redo one whose unpack was interrupted.
            if (!Files.exists(out.resolve("done"))) {
                unpack(aar, out, classes);
                Files.createFile(out.resolve("done"));
            }
            libraries.put(name, out);
        }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        // All macro definitions are gathered before any file is rewritten, because a file may use
        // a macro that another library defines; a name defined twice keeps the last value read.
        for (Path lib : libraries.values()) for (Path f : xmlFiles(lib.resolve("res"))) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Set<String> frameworkRefs = new TreeSet<>();
        for (Path lib : libraries.values()) for (Path f : xmlFiles(lib.resolve("res"))) {
            // Files are rewritten in place; none of the rewritten forms matches its pattern again,
            // so a rerun leaves them unchanged.
            String text = rewrite(Files.readString(f), macros, f.getParent().getFileName().toString().startsWith("values"));
            Files.writeString(f, text);
            collectFrameworkRefs(text, frameworkRefs);
        }
        Path extra = frameworkExtras(frameworkRefs, Paths.get(args[1]));

        Path gen = Files.createDirectories(target.resolve("generated-sources/r"));
        Path symbols = Files.createDirectories(target.resolve("r-symbols"));
        // -m with -J writes R.java for the manifest's package, and --output-text-symbols writes
        // the merged R.txt; among several -S folders aapt gives priority to the first, so the
        // app's res goes before the libraries', and --auto-add-overlay lets later folders add new
        // resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-I", extra.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", symbols.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path lib : libraries.values()) if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
        run(cmd);

        // The merged table holds the ids aapt actually assigned; a library's R.txt is read only
        // for which names its R must declare, since only the merged ids match resources.ap_.
        Map<String, String> merged = readSymbols(symbols.resolve("R.txt"));
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Path lib : libraries.values()) {
            Path rTxt = lib.resolve("R.txt"), manifest = lib.resolve("AndroidManifest.xml");
            // AARs lacking R.txt or a manifest get no R class; the app's own package is skipped
            // below because aapt already wrote its R.
            if (!Files.exists(rTxt) || !Files.exists(manifest)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (!m.find() || m.group(1).equals("dev.bridge.client")) continue;
            // Several AARs may share a package; their names are united into one R class.
            Set<String> keys = byPackage.computeIfAbsent(m.group(1), k -> new TreeSet<>());
            keys.addAll(readSymbols(rTxt).keySet());
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) writeR(gen, e.getKey(), e.getValue(), merged);

        // Robolectric looks up com/android/tools/test_config.properties on the classpath to find
        // the resource APK, manifest, assets and package to load.
        Path config = Files.createDirectories(classes.resolve("com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=dev.bridge.client\n");
    }

    /** classes.jar and libs/*.jar go into the class folder; res, R.txt and the manifest into out. */
    static void unpack(Path aar, Path out, Path classes) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        // ZipInputStream reports end of stream at the end of each entry, so
                        // Files.copy takes one class file at a time; existing files are replaced.
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory()) continue;
                            Path dest = classes.resolve(c.getName());
                            Files.createDirectories(dest.getParent());
                            Files.copy(jar, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path dest = out.resolve(n);
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        // Makes out exist even for an AAR with nothing under res, so main can still create the
        // done marker in it.
        Files.createDirectories(out);
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        if (!Files.isDirectory(res)) return List.of();
        try (var s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")).sorted().toList();
        }
    }

    /** The rewrites that aapt of the Android 10 era needs (BUILD.md). */
    static String rewrite(String text, Map<String, String> macros, boolean values) {
        if (values) {
            // In values folders, bare id tags become id items and macro definitions are removed,
            // since their values were collected earlier and are inlined below. Attrs that
            // redeclare an android: attribute lose their format in either attribute order, and a
            // percent dimen such as 50% becomes a fraction item.
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            text = text.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            text = text.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
            text = text.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        } else {
            // Elsewhere each quoted @id/ reference becomes @+id/, so an id used before it is
            // declared gets created.
            text = text.replace("\"@id/", "\"@+id/");
        }
        // Macros may name other macros, so substitution repeats up to eight rounds: if A is
        // @macro/B and B is 4dp, @macro/A becomes @macro/B, then 4dp. An unknown name stays as
        // written, and a cycle leaves @macro/ in the text after the eighth round.
        for (int depth = 0; depth < 8 && text.contains("@macro/"); depth++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    static void collectFrameworkRefs(String text, Set<String> refs) {
        // Gathers android: attribute names as attr/name, the form aapt dump prints; names
        // android.R lacks are skipped later. The ?android:attr/ branch comes before ?android: so
        // that ?android:attr/x yields x rather than attr.
        Matcher m = Pattern.compile("(?:name=\"android:|\\sandroid:|\\?android:attr/|\\?android:)([A-Za-z_][A-Za-z0-9_]*)").matcher(text);
        while (m.find()) refs.add("attr/" + m.group(1));
        // Gathers @android:type/name references as type/name.
        m = Pattern.compile("@android:([a-z]+)/([A-Za-z_][A-Za-z0-9_.]*)").matcher(text);
        while (m.find()) refs.add(m.group(1) + "/" + m.group(2));
    }

    /**
     * API 29's framework-res lacks newer public framework resources that the AARs name; a small extra
     * "android" package declares them with their SDK-35 ids, read from android-all's android.R.
     */
    static Path frameworkExtras(Set<String> refs, Path androidAll) throws Exception {
        Set<String> known = new HashSet<>();
        Process dump = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Output is read to the end before waitFor so the process cannot stall on a full pipe;
        // merged stderr lines simply fail to match.
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+)").matcher(new String(dump.getInputStream().readAllBytes()));
        while (m.find()) known.add(m.group(1));
        dump.waitFor();
        Path dir = target.resolve("android-extra");
        Path values = Files.createDirectories(dir.resolve("res/values"));
        StringBuilder defs = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        // A null parent keeps the build's own classpath out, so android.R comes from the
        // android-all jar alone.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String ref : refs) {
                if (known.contains(ref)) continue;
                String type = ref.substring(0, ref.indexOf('/')), name = ref.substring(ref.indexOf('/') + 1);
                Field f;
                try {
                    // Dots in a resource name become underscores in R fields; a name the jar's
                    // android.R lacks is skipped.
                    f = loader.loadClass("android.R$" + type).getField(name.replace('.', '_'));
                } catch (ReflectiveOperationException e) {
                    continue;
                }
                int id = f.getInt(null);
                // Only attrs whose id has 0x0101 in its top 16 bits are declared; others are left
                // out.
                if (type.equals("attr") && (id >>> 16) != 0x0101) continue;
                // Each non-attr type gets a fixed placeholder value, and a style gets an empty
                // body, just so the declaration is valid; public.xml below fixes the id.
                String value = switch (type) {
                    case "attr" -> null;
                    case "color" -> "#ff000000";
                    case "dimen" -> "0dp";
                    case "bool" -> "false";
                    case "integer" -> "0";
                    case "string" -> "";
                    default -> "@null";
                };
                if (type.equals("attr")) defs.append("<attr name=\"").append(name).append("\" format=\"float|integer|boolean|color|dimension|reference|string|enum|flags\"/>\n");
                else if (type.equals("style")) defs.append("<style name=\"").append(name).append("\"/>\n");
                else defs.append("<item type=\"").append(type).append("\" name=\"").append(name).append("\">").append(value).append("</item>\n");
                pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
            }
        }
        Files.writeString(values.resolve("extra.xml"), defs.append("</resources>\n"));
        Files.writeString(values.resolve("public.xml"), pub.append("</resources>\n"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = dir.resolve("extra.apk");
        // -x makes aapt give this package the framework's 0x01 package id instead of an app id, so
        // the public ids line up with android.R.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", FRAMEWORK, "-F", apk.toString()));
        return apk;
    }

    /** "type name" -> the rest of the R.txt line ("int 0x7f..." or "int[] { ... }"). */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        // Splitting at most four ways keeps an array's spaced value whole: "int id foo 0x7f0a0001"
        // gives key "id foo" and value "int 0x7f0a0001"; shorter lines are ignored.
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) map.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        return map;
    }

    static void writeR(Path gen, String pkg, Set<String> keys, Map<String, String> merged) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : keys) {
            String value = merged.get(key);
            if (value == null) continue;
            String type = key.substring(0, key.indexOf(' ')), name = key.substring(key.indexOf(' ') + 1);
            // substring(6) and substring(4) drop the "int[] " and "int " prefixes: "int
            // 0x7f0a0001" for key "id foo" becomes "int foo = 0x7f0a0001", and "int[] { 0x1, 0x2
            // }" becomes an array initializer.
            String decl = value.startsWith("int[]") ? "int[] " + name + " = " + value.substring(6) : "int " + name + " = " + value.substring(4);
            types.computeIfAbsent(type, t -> new StringBuilder()).append("    public static ").append(decl).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
        Path file = Files.createDirectories(gen.resolve(pkg.replace('.', '/'))).resolve("R.java");
        Files.writeString(file, src.append("}\n"));
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Children write straight to this console; a non-zero exit fails the build and names just
        // the tool and subcommand, such as "failed: aapt package".
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }
}
