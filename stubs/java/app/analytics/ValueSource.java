// STAND-IN: the source of a measurement value in Play Services measurement (not served by any
// registry); TypedValueBox only keeps it, so it has no members.
package app.analytics;

public final class ValueSource {
}
