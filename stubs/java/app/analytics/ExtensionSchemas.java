// STAND-IN: one of the field-handling parts of Play Services measurement's shaded protobuf-lite
// copy (not served by any registry). app/analytics only picks the lite or the full one and hands it
// to the message schema, so it only says which it is.
package app.analytics;

public final class ExtensionSchemas {
    private static final ExtensionSchemas LITE = new ExtensionSchemas(true);
    private static final ExtensionSchemas FULL = new ExtensionSchemas(false);
    public final boolean lite;

    private ExtensionSchemas(boolean lite) {
        this.lite = lite;
    }

    public static ExtensionSchemas forLite() {
        return LITE;
    }

    public static ExtensionSchemas forFull() {
        return FULL;
    }
}
