/*
 * Stand-in for the portal (https://portal.example:8443), the app's sign-in and update server, which
 * can't be had here. A small HTTPS server (JDK only) on this machine's loopback address, with the
 * certificate in portal.p12 (signed by res/raw/portal_ca). It reads a properties file:
 *   version, download    the newest version name and its download URL (GET /api/version)
 *   account.<name>       "<password>,<status>" with status one of AccountStatus's names (POST /api/login)
 *   port, keystore       optional: 8443 and the portal.p12 beside the file
 * Start it with: java stubs/portal/PortalServer.java stubs/portal/portal.properties
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {
    private PortalServer() {
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(new File(args.length > 0 ? args[0] : "stubs/portal/portal.properties"));
        System.out.println("portal stand-in on port " + server.getAddress().getPort());
    }

    public static HttpsServer start(File config) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(config)) {
            properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        File keystore = new File(properties.getProperty("keystore", new File(config.getAbsoluteFile().getParentFile(), "portal.p12").getPath()));
        char[] password = "portal".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        int port = Integer.parseInt(properties.getProperty("port", "8443"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/version", exchange -> {
            if (!"android".equals(query(exchange, "platform"))) {
                reply(exchange, 404, "{\"error\":\"unknown platform\"}");
                return;
            }
            reply(exchange, 200, "{\"version\":" + quote(properties.getProperty("version", "")) + ",\"url\":" + quote(properties.getProperty("download", "")) + "}");
        });
        server.createContext("/api/login", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String name = field(body, "name");
            String account = name == null ? null : properties.getProperty("account." + name);
            String status = "Invalid";
            if (account != null && account.substring(0, account.lastIndexOf(',')).equals(field(body, "password"))) {
                status = account.substring(account.lastIndexOf(',') + 1).trim();
            }
            String session = "Approved".equals(status) ? UUID.randomUUID().toString() : "";
            reply(exchange, 200, "{\"session\":" + quote(session) + ",\"status\":" + quote(status) + "}");
        });
        server.start();
        return server;
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getQuery();
        if (query == null) return null;
        for (String part : query.split("&")) {
            if (part.startsWith(key + "=")) return part.substring(key.length() + 1);
        }
        return null;
    }

    /** A string field of a flat JSON object. */
    private static String field(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
