package views;

import android.app.Activity;

/**
 * View helper bound to one screen (BaseActivity creates one per activity). It only keeps the
 * activity; the screens do not call into it yet.
 */
public class ViewHelper {

    /**
     * Kept for the life of the helper and never reassigned.
     */
    private final Activity activity;

    public ViewHelper(Activity activity) {
        this.activity = activity;
    }
}
