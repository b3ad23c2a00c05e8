package app.util;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Locale;

/** Small helpers shared by the album screens. */
public final class AlbumUiUtils {

    private AlbumUiUtils() {
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour up; e.g. 75000 gives "01:15". */
    public static String formatDuration(long duration) {
        // Integer division truncates, so 75999 ms also shows "01:15".
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        // For example, 3725000 ms gives 1 h, 2 min, 5 s, shown as "1:02:05".
        if (hours > 0) return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /** Tints the drawable in place; a null drawable is ignored. */
    public static void setDrawableTint(Drawable drawable, int color) {
        if (drawable == null) return;
        // mutate gives this drawable its own state, so other drawables loaded from the same
        // resource are not tinted too.
        DrawableCompat.setTint(DrawableCompat.wrap(drawable.mutate()), color);
    }
}
