package drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads drawables so they can be tinted without changing other users of the same resource.
 */
public class DrawableHelper {

    /** A mutable copy of the drawable resource (null when it does not exist). */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // mutate() gives this drawable its own state, so tinting it leaves other drawables from
        // the same resource unchanged.
        return drawable != null ? drawable.mutate() : null;
    }
}
