/*
 * Static helpers with no shared state: they map small integer codes to bracket characters and
 * labels, build single-entry or unmodifiable maps, wrap an int tag into objects, and move a
 * Compose composer from one group into a new replace group. Each method works only on its
 * arguments.
 */
package androidx.profileinstaller;

import androidx.compose.runtime.ComposerImpl;

import com.google.android.gms.internal.mlkit_vision_barcode.zzez;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdk;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeo;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfw;
import com.google.android.gms.internal.mlkit_vision_common.zzad;
import com.google.firebase.encoders.FieldDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class FileSectionType$EnumUnboxingLocalUtility {
    /**
     * Codes 1 and 3 give '{' and codes 2 and 4 give '['; any other code reaches throw null, which
     * raises a NullPointerException.
     */
    public static char getBegin(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        return '[';
                    }
                    throw null;
                }
                return '{';
            }
            return '[';
        }
        return '{';
    }

    /**
     * Pairs with getBegin code for code, so 1 and 3 close with '}' and 2 and 4 close with ']'.
     */
    public static char getEnd(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        return ']';
                    }
                    throw null;
                }
                return '}';
            }
            return ']';
        }
        return '}';
    }

    public static int sumValues(int x0, int x1, int x2) {
        return zzdk.zzA(x0) + x1 + x2;
    }

    /**
     * Codes 1, 2 and 3 map to SUSPEND, DROP_OLDEST and DROP_LATEST; any other code returns the
     * four-letter string "null", not a null reference.
     */
    public static String stringValueOf(int i) {
        if (i != 1) {
            if (i != 2) {
                return i != 3 ? "null" : "DROP_LATEST";
            }
            return "DROP_OLDEST";
        }
        return "SUSPEND";
    }

    /**
     * The returned object is built from tag alone, so its value does not depend on the map's
     * contents.
     */
    public static zzez createSnapshotHolder(HashMap hashMap, int tag) {
        Collections.unmodifiableMap(new HashMap(hashMap));
        return new zzez(tag);
    }

    public static zzad createSnapshotWrapper(HashMap hashMap, int tag) {
        Collections.unmodifiableMap(new HashMap(hashMap));
        return new zzad(tag);
    }

    public static FieldDescriptor buildFieldDescriptor(int tag, FieldDescriptor.Builder builder) {
        builder.withProperty(new zzez(tag));
        return builder.build();
    }

    /**
     * The current node or replace group must be closed before the new group keyed by key opens,
     * because rememberedValue then reads the slot inside that new group.
     */
    public static Object endAndRememberValue(ComposerImpl composer, boolean endNode, int key) {
        if (endNode) composer.endNode(); else composer.endReplaceGroup();
        composer.startReplaceGroup(key);
        return composer.rememberedValue();
    }

    public static HashMap singleEntryMap(Class cls, zzez value) {
        HashMap hashMap = new HashMap();
        hashMap.put(cls, value);
        return hashMap;
    }

    public static HashMap singleEntryMapSecond(Class cls, zzad value) {
        HashMap hashMap = new HashMap();
        hashMap.put(cls, value);
        return hashMap;
    }

    public static Map unmodifiableCopy(HashMap hashMap) {
        return Collections.unmodifiableMap(new HashMap(hashMap));
    }

    /**
     * Any non-null argument throws ClassCastException, so the method returns normally only for
     * null.
     */
    public static void assertNullOnly(zzeo value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static void assertNullOnlySecond(zzfw value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static void makeUnmodifiableCopy(HashMap hashMap) {
        Collections.unmodifiableMap(new HashMap(hashMap));
    }
}
