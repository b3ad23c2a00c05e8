package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/** Tinted copies of drawables and colour strings with a chosen alpha. */
public final class DrawableTint {

    private DrawableTint() {
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // The caller gets null when the resource cannot be loaded.
        if (drawable == null) return null;
        // mutate keeps the tint off other drawables that share this resource's state.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /** "#" + the two-digit alpha + the colour's RGB; e.g. ("1A", 0xFF3F51B5) gives "#1A3F51B5". */
    public static String toColorString(String alpha, int color) {
        // The mask keeps the low 24 bits and drops the colour's own alpha. The alpha string is
        // inserted as given, without any check.
        return String.format("#%s%06X", alpha, 0xFFFFFF & color);
    }
}
