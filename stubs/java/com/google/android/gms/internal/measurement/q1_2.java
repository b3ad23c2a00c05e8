// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the item message that ItemBuilder builds. Only the members app/analytics calls are here; the
// fields are kept by name (o2_2).
package com.google.android.gms.internal.measurement;

public class q1_2 extends o2_2 {
    private static final q1_2 DEFAULT = new q1_2();

    public static q1_2 B() {
        return DEFAULT;
    }

    public static void K(q1_2 m, double value) {
        m.set("doubleValue", value);
    }

    public static void I(q1_2 m, long value) {
        m.set("longValue", value);
    }

    public static void F(q1_2 m, String value) {
        m.set("stringValue", value);
    }

    public static void G(q1_2 m, String value) {
        m.set("otherStringValue", value);
    }

    public int y() {
        return list("items").size();
    }

    public static void N(q1_2 m, Iterable<? extends q1_2> values) {
        m.addAll("items", values);
    }

    public static void M(q1_2 m, q1_2 other) {
        m.mergeFields(other);
    }

    public static void L(q1_2 m) {
        m.clear("items");
    }

    public static void J(q1_2 m) {
        m.clear("values");
    }

    public static void O(q1_2 m) {
        m.clear("entries");
    }

    public static void H(q1_2 m) {
        m.clear("descriptor");
    }
}
