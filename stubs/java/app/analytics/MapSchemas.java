// STAND-IN: one of the field-handling parts of Play Services measurement's shaded protobuf-lite
// copy (not served by any registry). app/analytics only picks the lite or the full one and hands it
// to the message schema, so it only says which it is.
package app.analytics;

public final class MapSchemas {
    private static final MapSchemas LITE = new MapSchemas(true);
    private static final MapSchemas FULL = new MapSchemas(false);
    public final boolean lite;

    private MapSchemas(boolean lite) {
        this.lite = lite;
    }

    public static MapSchemas forLite() {
        return LITE;
    }

    public static MapSchemas forFull() {
        return FULL;
    }
}
