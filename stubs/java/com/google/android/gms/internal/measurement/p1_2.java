// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the event message (timestamp and name) that EventBuilder builds. Only the members app/analytics
// calls are here; the fields are kept by name (o2_2).
package com.google.android.gms.internal.measurement;

public class p1_2 extends o2_2 {
    private static final p1_2 DEFAULT = new p1_2();

    public static p1_2 x() {
        return DEFAULT;
    }

    public static void z(p1_2 m, long value) {
        m.set("timestamp", value);
    }

    public static void y(p1_2 m, String value) {
        m.set("name", value);
    }
}
