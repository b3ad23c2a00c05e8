// STAND-IN: a marker of the protobuf-lite copy shaded into Play Services measurement (not served by
// any registry): a proto list with indexed access.
package app.analytics;

public interface RandomAccessList {
}
