// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the schema of a MessageSet-format message of its shaded protobuf-lite copy. app/analytics only
// builds it (j) from its parts, which it keeps.
package com.google.android.gms.internal.measurement;

import app.analytics.ExtensionSchemas;

public final class t2_2<T> implements u2_2<T> {
    public final v2_2 unknownFields;
    public final ExtensionSchemas extensions;
    public final Object defaultInstance;

    private t2_2(v2_2 unknownFields, ExtensionSchemas extensions, Object defaultInstance) {
        this.unknownFields = unknownFields;
        this.extensions = extensions;
        this.defaultInstance = defaultInstance;
    }

    public static <T> t2_2<T> j(v2_2 unknownFields, ExtensionSchemas extensions, Object defaultInstance) {
        return new t2_2<>(unknownFields, extensions, defaultInstance);
    }
}
