package home;


import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import anniversary.HomeFragment;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.UnifiedFeed;

import item.TourOverlayHelper;
import start.AppHost;
import start.StartScreen;

/** The home tab as a test reaches it: signed in, the feed loaded, the first-run tours skipped. */
final class Home {

    private Home() {
    }

    static HomeFragment open(DashboardActivity dashboard) {
        // The feed counts as loaded once it holds more than three items.
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof HomeFragment
                && ((HomeFragment) dashboard.getCurrentFragment()).feedItems.size() > 3);
        HomeFragment home = (HomeFragment) dashboard.getCurrentFragment();
        // The tours lock menus and taps while they show; the tests skip them.
        AppHost.runUntil(() -> {
            // Each pass settles first, because the tours lock the menu some time after it loads.
            AppHost.settle();
            TourOverlayHelper.active = false;
            return home.menuItems.size() > 1;
        });
        return home;
    }

    static HomeFragment open() {
        // This is the same flow, starting from a fresh sign-in.
        return open(StartScreen.signIn("acme"));
    }

    /** A finger put on the view and lifted (for views that take touches, not clicks). */
    static void tap(View view) {
        // The press lands at (1, 1) and lifts 10 ms later at the same point, which reaches
        // onTouchEvent handlers that performClick would skip.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.settle();
    }

    /** Taps the entry of the horizontal menu with the title. */
    static void menu(HomeFragment home, String title) {
        // The strip scrolls to the entry so that its view is bound before the text search. If
        // titles repeat, it ends at the last match.
        for (int i = 0; i < home.menuItems.size(); i++) {
            if (title.equals(home.menuItems.get(i).getTitle())) {
                home.horizontalMenuRecycler.scrollToPosition(i);
                AppHost.settle();
            }
        }
        // This throws if the entry is still not laid out.
        click(home.horizontalMenuRecycler, title);
    }

    /** The feed row at the position, laid out. */
    static View row(HomeFragment home, int position) {
        // Unlike Screens.row, this does not wait. It returns null if one settle was not enough to
        // lay the row out.
        home.feedRecycler.scrollToPosition(position);
        AppHost.settle();
        RecyclerView.ViewHolder holder = home.feedRecycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The position of the first feed row whose content or survey has the title (a post: its text). */
    static int rowOf(HomeFragment home, String title) {
        for (int i = 0; i < home.feedItems.size(); i++) {
            UnifiedFeed row = home.feedItems.get(i);
            // && binds tighter than ||, so each null check guards only its own title test.
            if (row.getContent() != null && title.equals(row.getContent().getTitle())
                    || row.getInteraction() != null && title.equals(row.getInteraction().getTitle())
                    || row.getSocialFeed() != null && title.equals(row.getSocialFeed().getRawText())) {
                return i;
            }
        }
        // This returns -1 when no item matches.
        return -1;
    }

    /** The view under root showing the text, or null. */
    static TextView text(View root, String text) {
        // This compares the full text without trimming and, unlike Screens.find, also searches
        // invisible views.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text under root (or its nearest clickable parent). */
    static void click(View root, String text) {
        View view = text(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            // A missing text fails at once instead of doing nothing.
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        AppHost.settle();
    }
}
