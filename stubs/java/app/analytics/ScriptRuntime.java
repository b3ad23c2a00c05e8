// STAND-IN: Play Services measurement's script runtime (not served by any registry). app/analytics
// only passes it on, so no members are declared.
package app.analytics;

public final class ScriptRuntime {
}
