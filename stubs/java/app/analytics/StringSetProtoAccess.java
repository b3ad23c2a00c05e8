// STAND-IN: a marker of Play Services measurement's shaded protobuf-lite copy (not served by any
// registry); app/analytics only takes it to pick a constructor, so it has no members.
package app.analytics;

public final class StringSetProtoAccess {
}
