package display;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen-density conversions.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** dp to pixels on this device's screen. */
    public static float dpToPx(Context context, float dp) {
        // A float result, not rounded: 1.5dp at density 2 gives 3.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
