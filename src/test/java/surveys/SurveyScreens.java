package surveys;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.interactions.activities.InteractionListFragment;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.interactions.NewInteraction.fragments.QuestionFragment;

import java.util.ArrayList;
import java.util.List;

import anniversary.HomeFragment;
import anniversary.NotificationsFragment;
import app.dashboard.adapters.NotificationAdapter;
import start.AppHost;
import start.StartScreen;

/** The ways into the survey screens that the tests take: the home menu's survey entry, a list card and a notification. */
final class SurveyScreens {

    /**
     * Holds static helpers only, so it has no instances.
     */
    private SurveyScreens() {
    }

    /** Signs in and taps the home menu entry "Surveys" (menu type 4): the dashboard shows the survey list. */
    static DashboardActivity openSurveyList() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        HomeFragment home = fragment(dashboard, HomeFragment.class);
        // The menu adapter is set after the home screen loads, so the test waits until at least
        // three entries are bound.
        AppHost.runUntil(() -> home.horizontalMenuRecycler != null && home.horizontalMenuRecycler.getAdapter() != null
                && home.horizontalMenuRecycler.getAdapter().getItemCount() >= 3);
        for (int i = 0; i < home.menuItems.size(); i++) {
            if ("Surveys".equals(home.menuItems.get(i).getTitle())) {
                // Scrolling lays out the Surveys entry so it can be clicked. If no title matches,
                // nothing scrolls, and the wait below fails instead of the click.
                home.horizontalMenuRecycler.scrollToPosition(i);
            }
        }
        AppHost.settle();
        AppHost.click(dashboard, "Surveys");
        AppHost.runUntil(() -> AppHost.texts(dashboard).contains("Safety quiz"));
        return dashboard;
    }

    /** Signs in, opens the notifications tab and taps the notification's row (its swipe layout takes a touch that does not move as a tap). */
    static DashboardActivity openNotification(String title) {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        // The tap is retried until the bar takes clicks and the notifications fragment is the
        // current one.
        AppHost.runUntil(() -> dashboard.getBottomNavigationView().isClickable() && AppHost.click(dashboard, "Menu title notifications")
                && dashboard.getCurrentFragment() instanceof NotificationsFragment);
        NotificationsFragment inbox = (NotificationsFragment) dashboard.getCurrentFragment();
        AppHost.runUntil(() -> AppHost.texts(dashboard).contains(title));
        // get() throws if no notification has the title. Null entries are skipped.
        int position = inbox.notifications.indexOf(inbox.notifications.stream().filter(n -> n != null && title.equals(n.getTitle())).findFirst().get());
        inbox.recyclerView.scrollToPosition(position);
        AppHost.settle();
        // The holder is found only after scrolling and settling. The cast fails if that row has a
        // different holder type.
        View row = ((NotificationAdapter.NotificationViewHolder) inbox.recyclerView.findViewHolderForAdapterPosition(position)).swipeLayout;
        long now = SystemClock.uptimeMillis();
        // Down and up come 50 ms apart and move only 2 px by 1 px, so the swipe layout takes them
        // as a tap, not a swipe.
        row.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        row.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 22, 21, 0));
        AppHost.settle();
        return dashboard;
    }

    /** Opens a survey from its card in the list (its button "Take" or "Submit") and follows the welcome screen. */
    static ActivityInteractionWelcome openWelcome(DashboardActivity dashboard, String title) {
        tapStart(dashboard, title);
        ActivityInteractionWelcome welcome = AppHost.follow(ActivityInteractionWelcome.class);
        AppHost.runUntil(() -> welcome.btnStartInteraction.getVisibility() == View.VISIBLE);
        return welcome;
    }

    /** Taps the start button of the survey's card in the list. */
    static void tapStart(DashboardActivity dashboard, String title) {
        View card = showCard(dashboard, title);
        for (View button : views(card)) {
            // Every view with the btnStart id under the card is clicked. A null card fails in
            // views().
            if (button.getId() == app.res.ViewIds.btnStart) {
                button.performClick();
            }
        }
    }

    /** Taps Start on the welcome screen and follows the survey screen. */
    static SurveyActivity start(ActivityInteractionWelcome welcome) {
        welcome.btnStartInteraction.performClick();
        SurveyActivity survey = AppHost.follow(SurveyActivity.class);
        // The test waits until a question page's fragment has its view.
        AppHost.runUntil(() -> page(survey) != null);
        return survey;
    }

    /** The view of the question page the survey shows now. */
    static View page(SurveyActivity survey) {
        ViewPager pager = survey.findViewById(app.res.ViewIds.viewPager);
        for (Fragment f : survey.getSupportFragmentManager().getFragments()) {
            // The pager also keeps the fragments of neighbouring pages. Matching extra_position to
            // the current item picks the page on screen.
            if (f instanceof QuestionFragment && f.getView() != null
                    && f.requireArguments().getInt("extra_position") == pager.getCurrentItem()) {
                return f.getView();
            }
        }
        // Returns null while no fragment for the current page has a view yet.
        return null;
    }

    /** Taps the view showing the text on the current question page. */
    static void tap(SurveyActivity survey, String text) {
        for (View v : views(page(survey))) {
            // The text must match exactly. The first match in depth-first order is the one
            // clicked.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                AppHost.settle();
                return;
            }
        }
        // A missing label fails here, naming the text, rather than letting the test go on from the
        // wrong page.
        throw new AssertionError("no \"" + text + "\" on the page");
    }

    /** The texts of the visible text views under a view. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root)) {
            // Hidden and empty views are left out, and texts are trimmed, so callers must compare
            // against trimmed strings.
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString().trim());
            }
        }
        return out;
    }

    /** The last item of a server list. */
    static com.google.gson.JsonObject last(com.google.gson.JsonArray list) {
        // Throws if the list is empty.
        return list.get(list.size() - 1).getAsJsonObject();
    }

    /** Scrolls the survey list to the survey's card and returns it. */
    static View showCard(DashboardActivity dashboard, String title) {
        InteractionListFragment list = fragment(dashboard, InteractionListFragment.class);
        for (int i = 0; i < list.interactions.size(); i++) {
            if (title.equals(list.interactions.get(i).getTitle())) {
                // If several surveys share the title, the last one's position is scrolled to.
                list.interactionsList.scrollToPosition(i);
            }
        }
        AppHost.settle();
        // Returns null if the card is not laid out after settling.
        return card(dashboard, title);
    }

    /** The list card showing the title. */
    static View card(Activity activity, String title) {
        for (View v : views(activity.getWindow().getDecorView())) {
            if (v instanceof com.cybenex.interactions.views.SurveyView
                    && title.equals(((com.cybenex.interactions.views.SurveyView) v).titleText.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /** Waits for a fragment of the type anywhere in the activity (child fragments included). */
    static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        // find() stops at its first match, so found ends with at most one fragment. If the wait
        // ends without one, the result is null.
        AppHost.runUntil(() -> find(activity.getSupportFragmentManager(), type, found));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The search goes depth-first and the first match wins. Only added fragments have their child
     * managers searched.
     */
    private static <T extends Fragment> boolean find(androidx.fragment.app.FragmentManager fm, Class<T> type, List<T> found) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                found.add(type.cast(f));
                return true;
            }
            if (f.isAdded() && find(f.getChildFragmentManager(), type, found)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pre-order, root first. The recursion goes as deep as the view tree.
     */
    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * The first RecyclerView in pre-order, or null if there is none.
     */
    static RecyclerView list(View root) {
        for (View v : views(root)) {
            if (v instanceof RecyclerView) {
                return (RecyclerView) v;
            }
        }
        return null;
    }
}
