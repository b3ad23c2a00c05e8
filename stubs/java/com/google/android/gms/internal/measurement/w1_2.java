// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the list-of-longs message that LongListBuilder builds. Only the members app/analytics calls are
// here; the fields are kept by name (o2_2).
package com.google.android.gms.internal.measurement;

public class w1_2 extends o2_2 {
    private static final w1_2 DEFAULT = new w1_2();

    public static w1_2 A() {
        return DEFAULT;
    }

    public static void D(w1_2 m, Iterable<? extends Long> values) {
        m.addAll("longs", values);
    }

    public static void C(w1_2 m, int value) {
        m.addAll("longs", java.util.Collections.singletonList((long) value));
    }
}
