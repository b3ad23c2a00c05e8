// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the entry message that EventBuilder2 builds. Only the members app/analytics calls are here; the
// fields are kept by name (o2_2).
package com.google.android.gms.internal.measurement;

public class x1_2 extends o2_2 {
    private static final x1_2 DEFAULT = new x1_2();

    public static x1_2 A() {
        return DEFAULT;
    }

    public static void I(x1_2 m) {
        m.clear("number");
    }

    public static void G(x1_2 m) {
        m.clear("text");
    }

    public static void K(x1_2 m) {
        m.clear("value");
    }

    public static void D(x1_2 m, long value) {
        m.set("count", value);
    }

    public static void J(x1_2 m, double value) {
        m.set("doubleValue", value);
    }

    public static void H(x1_2 m, long value) {
        m.set("longValue", value);
    }

    public static void E(x1_2 m, String value) {
        m.set("stringValue", value);
    }

    public static void F(x1_2 m, String value) {
        m.set("textValue", value);
    }
}
