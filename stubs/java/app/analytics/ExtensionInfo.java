// STAND-IN: a registered extension of Play Services measurement's shaded protobuf-lite copy (not
// served by any registry); ExtensionRegistry only stores and returns it, so it has no members.
package app.analytics;

public class ExtensionInfo<ContainingType, Type> {
}
