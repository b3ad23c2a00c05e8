// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the string-set message that StringSetBuilder builds. Only the members app/analytics calls are
// here; the fields are kept by name (o2_2).
package com.google.android.gms.internal.measurement;

public class g1_2 extends o2_2 {
    private static final g1_2 DEFAULT = new g1_2();

    public static g1_2 z() {
        return DEFAULT;
    }

    public static void B(g1_2 m, String value) {
        m.set("stringValue", value);
    }
}
