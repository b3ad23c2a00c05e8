package social;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.socialfeed.view.SocialFeedView;


import anniversary.SocialFeedFragment2;
import anniversary.SortBottomSheetFragment;
import app.res.ViewIds;
import start.AppHost;
import start.StartScreen;

/** The social tab as the tests reach it, and the rows and texts of its screens and dialogs. */
final class SocialScreens {

    private SocialScreens() {
    }

    /** Signs in and opens the social tab; returns it once its first posts are listed. */
    static SocialFeedFragment2 openTab() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        // The dashboard keeps its tabs locked for a few seconds after building them.
        for (int i = 0; i < 20 && !(dashboard.getCurrentFragment() instanceof SocialFeedFragment2); i++) {
            if (!AppHost.click(dashboard, "Social")) {
                AppHost.settle();
            }
        }
        // Wait for the first posts, since the tab can be current with an empty list.
        AppHost.runUntil(() -> dashboard.getCurrentFragment() instanceof SocialFeedFragment2
                && !((SocialFeedFragment2) dashboard.getCurrentFragment()).feedList.isEmpty());
        return (SocialFeedFragment2) dashboard.getCurrentFragment();
    }

    /** The row of a feed list that shows the post, scrolled on screen. */
    static SocialFeedView row(RecyclerView list, int postId) {
        SocialFeedView found = null;
        // A RecyclerView only has child views for rows on screen, so walk the positions. Each
        // scroll is laid out by idling the looper. This returns null if no position shows the
        // post.
        for (int position = 0; position < list.getAdapter().getItemCount() && found == null; position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            found = shown(list, postId);
        }
        return found;
    }

    private static SocialFeedView shown(RecyclerView list, int postId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // feedModel is null in a row that isn't bound yet.
            SocialFeedView row = list.getChildAt(i).findViewById(ViewIds.view_socialfeed);
            if (row != null && row.feedModel != null && row.feedModel.getPostId() == postId) {
                return row;
            }
        }
        return null;
    }

    /** The row of a list whose texts include the text (e.g. a channel's name). */
    static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the row's menu and taps the entry with the text. */
    static void menu(SocialFeedFragment2 tab, SocialFeedView row, int text) {
        row.ivMenus.performClick();
        AppHost.settle();
        // The row menu is a bottom sheet shown under the tag "Menus".
        SortBottomSheetFragment sheet = (SortBottomSheetFragment) tab.getActivity().getSupportFragmentManager().findFragmentByTag("Menus");
        View entry = find(sheet.getDialog().getWindow().getDecorView(), tab.getString(text));
        // The matched text view is usually not clickable itself, so climb to the entry that is.
        while (!entry.isClickable()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        AppHost.settle();
    }

    private static View find(View view, String text) {
        // This is an exact match that ignores visibility, unlike AppHost.find, which skips hidden
        // views and ignores case and surrounding space.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
