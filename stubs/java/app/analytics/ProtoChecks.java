// STAND-IN: the checks and hashes of the protobuf-lite copy shaded into Play Services measurement
// (not served by any registry). Only the members app/analytics calls are here.
package app.analytics;

public final class ProtoChecks {
    private ProtoChecks() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }

    public static <T> T checkNotNullNamed(T value, String name) {
        if (value == null) throw new NullPointerException(name);
        return value;
    }

    public static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
