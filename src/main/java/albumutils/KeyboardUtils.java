/*
 * Hides an activity's soft keyboard using the focused view's window token or, when nothing has
 * focus, the decor view's.
 */
package albumutils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Closes the soft keyboard of an activity. */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hide(Activity activity) {
        View focus = activity.getCurrentFocus();
        // The decor view belongs to the same window.
        if (focus == null) focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
