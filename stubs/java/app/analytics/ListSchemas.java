// STAND-IN: the list-field part chooser of Play Services measurement's shaded protobuf-lite copy
// (not served by any registry): both kinds of message handle their list fields with MergeSchema.
package app.analytics;

public final class ListSchemas {
    private static final SchemaBase LISTS = new MergeSchema(null);

    private ListSchemas() {
    }

    public static SchemaBase forLite() {
        return LISTS;
    }

    public static SchemaBase forFull() {
        return LISTS;
    }
}
