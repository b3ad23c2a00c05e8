package permissions;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Answers what the user allowed the app to do on this device.
 */
public class PermissionHelper {

    private final Context context;

    private PermissionHelper(Context context) {
        // Keeps the application context, so the helper never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static PermissionHelper get(Context context) {
        // Builds a new helper on every call; nothing is cached.
        return new PermissionHelper(context);
    }

    /** Whether the app may show notifications (the system setting for this app). */
    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
