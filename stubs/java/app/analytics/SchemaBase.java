// STAND-IN: the list-field schema base of Play Services measurement's shaded protobuf-lite copy
// (not served by any registry). Only the members app/analytics overrides are here.
package app.analytics;

/** Freezes and merges the list fields of messages, found at field offsets. */
public abstract class SchemaBase {
    public SchemaBase(Object unused) {
    }

    public abstract void makeImmutable(Object message, long offset);

    public abstract <E> void mergeListField(Object target, Object source, long offset);
}
