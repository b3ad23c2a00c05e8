package content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import anniversary.HomeFragment;
import anniversary.RecognitionFragment;

import app.contentlist.CommentFragment;
import app.contentlist.ContentDetailFragment;
import app.res.ViewIds;

import com.cybenex.dashboard.activities.DashboardActivity;

import item.TourOverlayHelper;

import java.util.ArrayList;
import java.util.List;

import start.AppHost;
import start.StartScreen;

/** Ways into the content screens from the start, and the texts of list rows taller than the screen. */
final class Screens {

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private Screens() {
    }

    /** Signs in and opens the dashboard tab of that title (the tabs stay locked a few seconds). */
    static DashboardActivity tab(String title, Class<? extends Fragment> type) {
        // Each call signs in afresh, so every helper that opens a tab starts from the sign-in.
        DashboardActivity dashboard = StartScreen.signIn("acme");
        AppHost.runUntil(() -> {
            // The first-run tours lock the tabs while they show; the tests skip them.
            TourOverlayHelper.active = false;
            // Both the click and the shown fragment must succeed in the same pass; a click on a
            // locked tab is retried on the next pass.
            return AppHost.click(dashboard, title) && shown(dashboard, type) != null;
        });
        return dashboard;
    }

    /** Signs in and opens the recognition tab, once its first page is in. */
    static RecognitionFragment recognitionTab() {
        DashboardActivity dashboard = tab("Recognition", RecognitionFragment.class);
        RecognitionFragment tab = shown(dashboard, RecognitionFragment.class);
        // The first page counts as in once the adapter holds at least two rows.
        AppHost.runUntil(() -> tab.recyclerView.getAdapter().getItemCount() > 1);
        return tab;
    }

    /** Clicks the text in the dashboard tab's list and waits for the screen of that type. */
    static <T extends Fragment> T open(DashboardActivity dashboard, String text, Class<T> type) {
        // The dashboard must already show the recognition tab. Otherwise shown returns null and
        // this throws.
        RecognitionFragment tab = shown(dashboard, RecognitionFragment.class);
        // The result is ignored. If the text is absent, the wait below is what fails.
        clickRowText(tab.recyclerView, text);
        AppHost.runUntil(() -> shown(dashboard, type) != null);
        return shown(dashboard, type);
    }

    /** Signs in and opens the home feed item showing the title. */
    static ContentDetailFragment homeItem(String title) {
        DashboardActivity dashboard = tab("Menu title home", HomeFragment.class);
        HomeFragment home = shown(dashboard, HomeFragment.class);
        // The adapter can be unset at first, so it is checked for null before its count is read.
        AppHost.runUntil(() -> home.feedRecycler.getAdapter() != null && home.feedRecycler.getAdapter().getItemCount() > 2);
        clickRowText(home.feedRecycler, title);
        AppHost.runUntil(() -> shown(dashboard, ContentDetailFragment.class) != null);
        // The extra settle lets the detail screen bind its content before callers read it.
        AppHost.settle();
        return shown(dashboard, ContentDetailFragment.class);
    }

    /** Signs in and opens the home menu entry of that title, once the screen of that type shows. */
    static <T extends Fragment> T homeMenu(String title, Class<T> type) {
        DashboardActivity dashboard = tab("Menu title home", HomeFragment.class);
        HomeFragment home = shown(dashboard, HomeFragment.class);
        AppHost.runUntil(() -> {
            // The tours lock the menu a while after it loads.
            AppHost.settle();
            TourOverlayHelper.active = false;
            // Unlike the recognition tab, menuItems can still be null right after the tab opens.
            return home.menuItems != null && home.menuItems.size() > 1;
        });
        clickRowText(home.horizontalMenuRecycler, title);
        AppHost.runUntil(() -> shown(dashboard, type) != null);
        return shown(dashboard, type);
    }

    /** Draws the list as the screen does (its pinned header too) and taps its top edge. */
    static void tapTop(RecyclerView list) {
        // Drawing runs the list's decorations, so the pinned header is placed before the touch.
        // Bitmap.createBitmap rejects a zero width or height, hence the minimum of 1.
        list.draw(new Canvas(Bitmap.createBitmap(Math.max(1, list.getWidth()), Math.max(1, list.getHeight()), Bitmap.Config.ARGB_8888)));
        // The touch lands at x=10, y=5, near the top edge. The up event follows 10 ms later at the
        // same point, so it reads as a tap, not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 5, 0));
        AppHost.settle();
    }

    /** Types the comment in the comment screen of the activity and sends it; returns the input. */
    static EditText post(FragmentActivity activity, String text) {
        // The comment screen can attach a little after the tap that opens it.
        AppHost.runUntil(() -> shown(activity, CommentFragment.class) != null);
        View page = shown(activity, CommentFragment.class).getView();
        EditText input = page.findViewById(ViewIds.etComment);
        input.setText(text);
        page.findViewById(ViewIds.ivSend).performClick();
        return input;
    }

    /** The visible fragment of that type the activity shows, or null. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // The first match in the fragment manager's order wins. Fragments that are hidden or have
        // no view are added but not on screen, so they are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden() && f.getView() != null) {
                return (T) f;
            }
        }
        return null;
    }

    /** The row at the position, scrolled to and laid out. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView binds only rows near what it shows, so the list scrolls there and waits
        // until the holder exists.
        list.scrollToPosition(position);
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of every row of the list, row by row. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to in turn, so rows off screen are bound too. The texts come
            // out in adapter order.
            out.addAll(AppHost.texts(row(list, i)));
        }
        return out;
    }

    /** Scrolls to the first row showing the text and long-clicks the row's first long-clickable view. */
    static boolean longClickRowText(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row without the text yields null. A row with it yields its first long-clickable
            // view, searched depth-first with the row itself first.
            View view = find(row(list, i), text) == null ? null : longClickable(row(list, i));
            if (view != null) {
                view.performLongClick();
                AppHost.settle();
                return true;
            }
        }
        // This returns false when no row shows the text, or when the row that shows it has nothing
        // long-clickable.
        return false;
    }

    /**
     * The search is depth-first and checks a view before its children.
     */
    private static View longClickable(View view) {
        if (view.isLongClickable()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = longClickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls to the first row showing the text and clicks that text (or its nearest clickable parent). */
    static boolean clickRowText(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = find(row(list, i), text);
            // The walk goes up to the nearest clickable ancestor. It stops with null at the root,
            // whose parent is not a View.
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null) {
                view.performClick();
                AppHost.settle();
                return true;
            }
        }
        // A miss returns false rather than throwing, so each caller decides whether that fails.
        return false;
    }

    private static View find(View view, String text) {
        // Any view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Surrounding whitespace is ignored. Otherwise the match is exact and case-sensitive.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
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
