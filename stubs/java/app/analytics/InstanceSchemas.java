// STAND-IN: one of the field-handling parts of Play Services measurement's shaded protobuf-lite
// copy (not served by any registry). app/analytics only picks the lite or the full one and hands it
// to the message schema, so it only says which it is.
package app.analytics;

public final class InstanceSchemas {
    private static final InstanceSchemas LITE = new InstanceSchemas(true);
    private static final InstanceSchemas FULL = new InstanceSchemas(false);
    public final boolean lite;

    private InstanceSchemas(boolean lite) {
        this.lite = lite;
    }

    public static InstanceSchemas forLite() {
        return LITE;
    }

    public static InstanceSchemas forFull() {
        return FULL;
    }
}
