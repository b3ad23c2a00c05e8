package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status and navigation bar colours of an activity window. */
public final class WindowUtils {

    private WindowUtils() {
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // Without this flag the window does not paint the bar background, and the colour set below
        // does not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    /** Lets the window draw its bars and gives the navigation bar the screen's theme colour. */
    public static void applyTheme(Activity activity, int themeColor) {
        // The status bar colour is left unchanged here.
        setNavigationBarColor(activity, themeColor);
    }

    /**
     * Asks for dark status bar icons (light) or light ones; returns false where the platform
     * cannot draw dark icons (before API 23), so the caller picks a darker bar colour instead.
     */
    public static boolean setLightStatusBar(Activity activity, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        View decor = activity.getWindow().getDecorView();
        // Read, modify and write back, so the other system UI flags already set are kept.
        int flags = decor.getSystemUiVisibility();
        if (light) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }
}
