/*
 * Computes once at class load whether the mutable PendingIntent flag applies on this device, and
 * offers a helper that creates broadcast PendingIntents.
 */
package app.analytics;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PendingIntentFlags {
    public static final int mutableFlags;

    static {
        int i = Build.VERSION.SDK_INT;
        boolean z = false;
        if (i >= 31) {
            z = true;
        } else if (i >= 30) {
            String str = Build.VERSION.CODENAME;
            // API 30 builds count only when the codename is a single letter from S to Z, e.g. "S"
            // but not "REL".
            if (str.length() == 1 && str.charAt(0) >= 'S' && str.charAt(0) <= 'Z') {
                z = true;
            }
        }
        // PendingIntent.FLAG_MUTABLE on API 31 and its preview builds
        mutableFlags = z ? 33554432 : 0;
    }

    public static PendingIntent getBroadcastIntent(Context context, int i, Intent intent, int i2) {
        return PendingIntent.getBroadcast(context, 0, intent, i2);
    }
}
