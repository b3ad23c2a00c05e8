// STAND-IN: the builder marker of Play Services measurement's shaded protobuf-lite copy (not served
// by any registry); app/analytics' builders implement it and call nothing through it.
package app.analytics;

public interface Buildable {
}
