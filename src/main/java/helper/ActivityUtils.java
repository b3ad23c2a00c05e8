package helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Set-up shared by the picker screens. init runs first in onCreate and puts the activity on the
 * device locale; update refreshes the toolbar menu after the shown item changed.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    @SuppressWarnings("deprecation")
    public static void init(Activity activity) {
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(Locale.getDefault());
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void update(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
