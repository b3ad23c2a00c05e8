/*
 * Walks through sign-in and the main screens of a phone-sized device the way a user would:
 * onScreen checks that each control is shown, has a size and lies wholly inside the window, then
 * touch presses it by sending a finger down and up through the window's root view. With native
 * graphics and the 360 by 740 dp qualifiers, layout gives real sizes and positions, so a control
 * pushed off screen or covered by another view fails. The single test signs in from the splash
 * screen, visits every bottom tab, picks a channel in the social feed's dialog, opens a chat and
 * finally the signed-in user's profile.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.app.activities.SplashScreen;
import com.cybenex.chat.activities.ChatActivity;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import anniversary.ChatListFragment;
import anniversary.SocialFeedFragment2;
import app.res.ViewIds;
import server.StubServer;

/**
 * The way in on a phone of 360 by 740 dp, by touch: each control used is on screen, has a size,
 * and takes the touch (a covered control would pass it to the view over it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {

    /**
     * Started before and stopped after the test; the splash screen signs in against it with the
     * domain "acme".
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInEachTabAndTheProfileAreReachedByTouch() {
        SplashScreen splash = AppHost.launch(SplashScreen.class, null);
        ((EditText) onScreen(splash.findViewById(ViewIds.splash_domain_input))).setText("acme");
        touch(splash.findViewById(ViewIds.splash_continue_button));
        DashboardActivity dashboard = AppHost.follow(DashboardActivity.class);
        assertNotNull("Continue signs in", dashboard);
        AHBottomNavigation tabs = dashboard.getBottomNavigationView();
        // The tab bar is filled and made clickable only after the dashboard loads, so touches are
        // held back until both hold.
        assertTrue(AppHost.runUntil(() -> tabs.getItems().size() == 5 && tabs.isClickable()));
        for (int i = tabs.getItems().size() - 1; i >= 0; i--) {
            // Child i of the bar is taken to be tab i; the assertion on getCurrentItem confirms
            // the touch landed on that tab.
            touch(tabs.getChildAt(i));
            assertEquals(i, tabs.getCurrentItem());
            TextView title = dashboard.getCurrentFragment().getView().findViewById(ViewIds.tvInteractionTitle);
            assertFalse(title.getText().toString().isEmpty());
            onScreen(title);
        }
        // A dialog: the social tab's channel filter lists the channels; a channel's row picks it.
        touch(tabs.getChildAt(1));
        SocialFeedFragment2 social = (SocialFeedFragment2) dashboard.getCurrentFragment();
        touch(social.channelFilterLayout);
        assertTrue(AppHost.runUntil(() -> social.channelPickerDialog.channelsList.getChildCount() > 0));
        AppHost.settle();
        touch(social.channelPickerDialog.channelsList.getChildAt(0));
        // Picking a channel closes the dialog, so a dialog still showing means the touch missed
        // the row.
        assertFalse("a channel is picked", social.channelPickerDialog.isShowing());
        // A list's row: the messages tab's first room opens it.
        touch(tabs.getChildAt(2));
        ChatListFragment chats = (ChatListFragment) dashboard.getCurrentFragment();
        assertTrue(AppHost.runUntil(() -> chats.chatListView.getChildCount() > 0));
        touch(chats.chatListView.getChildAt(0));
        assertNotNull(AppHost.started(ChatActivity.class));
        // The home tab's user icon opens the signed-in user's profile.
        touch(tabs.getChildAt(0));
        touch(dashboard.getCurrentFragment().getView().findViewById(ViewIds.ivToolbarUser));
        assertNotNull(AppHost.started(AppContentActivity.class));
    }

    /** Fails unless the view is shown, has a size and lies whole within its window. */
    private static View onScreen(View view) {
        // Failure messages name the view by its resource entry name, or by its texts when it has
        // no id.
        String name = view.getId() == View.NO_ID ? AppHost.texts(view).toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        Rect seen = new Rect();
        // getGlobalVisibleRect returns false when no part is visible; when the view is partly
        // clipped, the visible area falls short of the full area: a 100 by 48 view cut to 100 by
        // 30 gives 3000 against 4800.
        assertTrue(name + " is on the screen", view.getGlobalVisibleRect(seen));
        assertEquals(name + " is whole on the screen", view.getWidth() * view.getHeight(), seen.width() * seen.height());
        View root = view.getRootView();
        // Compares against the root view's size, catching a view that extends past the window's
        // right or bottom edge.
        assertTrue(name + " is within the window", seen.right <= root.getWidth() && seen.bottom <= root.getHeight());
        return view;
    }

    /** A finger down and up at the middle of the view, through its window. */
    private static void touch(View view) {
        onScreen(view);
        int[] at = new int[2];
        // getLocationInWindow gives the view's position in the window, the coordinate space of the
        // root view that receives the events.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        // Sent to the root rather than to the view, so the events reach whichever view is on top
        // at that point, as a finger would.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
    }
}
