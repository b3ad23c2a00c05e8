// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the expression message that ExpressionBuilder builds. Only the members app/analytics calls are
// here; the fields are kept by name (o2_2).
package com.google.android.gms.internal.measurement;

public class d1_2 extends o2_2 {
    private static final d1_2 DEFAULT = new d1_2();

    public static d1_2 z() {
        return DEFAULT;
    }

    public int w() {
        return list("items").size();
    }

    public static void E(d1_2 m, String value) {
        m.set("name", value);
    }

    public static void F(d1_2 m, int index, e1_2 value) {
        m.setAt("items", index, value);
    }

    public e1_2 A(int index) {
        return (e1_2) list("items").get(index);
    }

    public String C() {
        return string("name");
    }
}
