// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the raw field access of its shaded protobuf-lite copy. Only the members app/analytics calls are
// here: k reads and x writes the object field at a field offset.
package com.google.android.gms.internal.measurement;

import java.lang.reflect.Field;

public final class d3_2 {
    private static final sun.misc.Unsafe UNSAFE;

    static {
        try {
            Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private d3_2() {
    }

    public static Object k(Object obj, long offset) {
        return UNSAFE.getObject(obj, offset);
    }

    public static void x(Object obj, long offset, Object value) {
        UNSAFE.putObject(obj, offset, value);
    }
}
