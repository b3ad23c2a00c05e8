// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the schema of a message class of its shaded protobuf-lite copy. app/analytics only builds it
// (F) from its parts, which it keeps.
package com.google.android.gms.internal.measurement;

import app.analytics.ExtensionSchemas;
import app.analytics.InstanceSchemas;
import app.analytics.MapSchemas;
import app.analytics.MessageInfo;
import app.analytics.SchemaBase;

public final class s2_2<T> implements u2_2<T> {
    public final Class<T> messageClass;
    public final MessageInfo info;
    public final InstanceSchemas instances;
    public final SchemaBase lists;
    public final v2_2 unknownFields;
    public final ExtensionSchemas extensions;
    public final MapSchemas maps;

    private s2_2(Class<T> messageClass, MessageInfo info, InstanceSchemas instances, SchemaBase lists,
            v2_2 unknownFields, ExtensionSchemas extensions, MapSchemas maps) {
        this.messageClass = messageClass;
        this.info = info;
        this.instances = instances;
        this.lists = lists;
        this.unknownFields = unknownFields;
        this.extensions = extensions;
        this.maps = maps;
    }

    public static <T> s2_2<T> F(Class<T> messageClass, MessageInfo info, InstanceSchemas instances, SchemaBase lists,
            v2_2 unknownFields, ExtensionSchemas extensions, MapSchemas maps) {
        return new s2_2<>(messageClass, info, instances, lists, unknownFields, extensions, maps);
    }
}
