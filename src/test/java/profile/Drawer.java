package profile;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.dashboard.activities.DashboardActivity;

import start.AppHost;
import start.StartScreen;

/** The dashboard's drawer (ProfileView) after signing in, and clicks inside dialogs. */
final class Drawer {

    private Drawer() {
    }

    /** Signs in and opens the drawer (without its slide, which Robolectric does not draw). */
    static DashboardActivity open() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        AppHost.settle();
        dashboard.getDrawerLayout().openDrawer(Gravity.START, false);
        AppHost.settle();
        return dashboard;
    }

    /** Clicks the view under root showing the text (or its nearest clickable parent). */
    static boolean click(View root, String text) {
        View view = find(root, text, TextView.class);
        // Texts inside rows are often not clickable themselves, so the click goes to the nearest
        // clickable ancestor; reaching the root without one returns false.
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null) {
            view.performClick();
            AppHost.settle();
        }
        return view != null;
    }

    /** The first view of the type under root that shows the text, or null. */
    static <T extends TextView> T find(View view, String text, Class<T> type) {
        // The shown text is trimmed and must then match exactly, case included.
        if (type.isInstance(view) && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return type.cast(view);
        }
        // Depth first with children in order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), text, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
