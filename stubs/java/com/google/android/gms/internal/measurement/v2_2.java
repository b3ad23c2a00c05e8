// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the schema helpers of its shaded protobuf-lite copy. Only the members app/analytics calls are
// here: g checks a message class, a/b/b0 give the unknown-field handling (proto2, lite, proto3).
package com.google.android.gms.internal.measurement;

public final class v2_2 {
    private static final v2_2 PROTO2 = new v2_2("proto2");
    private static final v2_2 LITE = new v2_2("lite");
    private static final v2_2 PROTO3 = new v2_2("proto3");
    public final String kind;

    private v2_2(String kind) {
        this.kind = kind;
    }

    public static void g(Class<?> cls) {
        if (!o2_2.class.isAssignableFrom(cls)) {
            throw new IllegalArgumentException("Message classes must extend GeneratedMessageLite");
        }
    }

    public static v2_2 a() {
        return PROTO2;
    }

    public static v2_2 b() {
        return LITE;
    }

    public static v2_2 b0() {
        return PROTO3;
    }
}
