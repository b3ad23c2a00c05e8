// STAND-IN: the access marker of the shaded protobuf-lite sorted map of Play Services measurement,
// which no registry serves. It carries nothing; callers pass null.
package app.analytics;

public final class SortedArrayMapAccess {
    private SortedArrayMapAccess() {
    }
}
