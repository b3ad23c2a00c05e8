// STAND-IN: argument checks of Play Services measurement's script engine (not served by any
// registry). Only the members app/analytics calls are here.
package app.analytics;

import com.google.android.gms.internal.measurement.d_2;
import java.util.List;

public final class ArgumentChecker {
    private ArgumentChecker() {
    }

    /** The operator named functionName; an unknown name is refused. */
    public static d_2 resolve(String functionName) {
        try {
            return d_2.valueOf(functionName);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new IllegalArgumentException("Unsupported command: " + functionName);
        }
    }

    public static void checkArgs(String functionName, int count, List<ScriptValue> args) {
        if (args.size() != count) {
            throw new IllegalArgumentException(String.format("%s operation requires %s parameters found %s",
                    functionName, count, args.size()));
        }
    }
}
