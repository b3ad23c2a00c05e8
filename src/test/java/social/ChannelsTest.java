/*
 * Drives the social tab's channel picker and channel header against the StubServer that is started
 * before each test and stopped after it. Each test opens the tab through SocialScreens and the
 * picker through openPicker, then clicks rows or header controls. It then polls with
 * AppHost.runUntil until the server's channel record and the views agree. channel reads the
 * server's live channels array, so every check sees what the routes have just changed.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import anniversary.SocialFeedFragment2;
import app.res.StringResourceIds;
import app.res.ViewIds;
import dialogs.SocialChannelsDialog;
import server.StubServer;
import start.AppHost;

/** The social tab's channels: the picker lists them, joins one, and the header leaves it or asks to join. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * Set by startServer before each test; channel looks its records up in this server's db.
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
    public void pickerListsChannelsJoinsOneAndTheHeaderLeavesIt() {
        SocialFeedFragment2 tab = SocialScreens.openTab();
        RecyclerView channels = openPicker(tab);
        assertTrue(AppHost.texts(channels).containsAll(List.of("General", "Design", "Social club", "Leadership")));

        // The test reads channel 13 as the record behind the Social club row; the join route sets
        // its joined flag only when the channel allows membership.
        SocialScreens.rowWith(channels, "Social club").findViewById(ViewIds.btnJoin).performClick();
        // Waits on the server flag and on the picker closing together, because the header is only
        // checked once the dialog has gone.
        AppHost.runUntil(() -> channel("13").get("joined").getAsBoolean() && !tab.channelPickerDialog.isShowing());
        assertTrue(channel("13").get("joined").getAsBoolean());
        // The picker closes on the joined channel; its header offers to leave it.
        AppHost.runUntil(() -> tab.channelLeaveAcceptText.getVisibility() == View.VISIBLE);
        // The header now names the joined channel.
        assertEquals("Social club", tab.channelTitle.getText().toString());
        assertEquals(tab.getString(StringResourceIds.leave_channel), tab.channelLeaveAcceptText.getText().toString());

        // The stub's leave route clears joined only when the channel's leaveAllowed is true, so
        // the wait below relies on that flag for channel 13.
        tab.channelLeaveAcceptText.performClick();
        AppHost.runUntil(() -> !channel("13").get("joined").getAsBoolean());
        assertFalse(channel("13").get("joined").getAsBoolean());
        // Left, the channel asks to be joined again.
        assertTrue(AppHost.runUntil(() -> tab.channelCentreLayout.getVisibility() == View.VISIBLE));
    }

    @Test
    public void privateChannelRefusesAJoinAndTakesAJoinRequest() {
        SocialFeedFragment2 tab = SocialScreens.openTab();
        RecyclerView channels = openPicker(tab);
        // Leadership is channel 14; its join is refused because the channel does not have
        // membership enabled.
        SocialScreens.rowWith(channels, "Leadership").findViewById(ViewIds.btnJoin).performClick();
        // The server's refusal is shown in an alert.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && alert().contains("This channel takes join requests only"));
        assertTrue(alert().contains("This channel takes join requests only"));
        // The refusal leaves the server record unjoined.
        assertFalse(channel("14").get("joined").getAsBoolean());
        ShadowDialog.getLatestDialog().dismiss();

        // Picked, the private channel offers a join request instead.
        SocialScreens.rowWith(channels, "Leadership").performClick();
        // The label on screen has spaces where the string resource has line breaks, so the
        // expected text is built the same way.
        String subscribe = tab.getString(StringResourceIds.subscribe).replace("\n", " ");
        AppHost.runUntil(() -> subscribe.equals(tab.channelActionText.getText().toString()) && tab.channelActionText.isShown());
        tab.channelActionText.performClick();
        // The join-request route stores status 1 when the request body's status is true, so 1
        // shows that a request to join went out.
        AppHost.runUntil(() -> channel("14").get("status").getAsInt() == 1);
        assertEquals(1, channel("14").get("status").getAsInt());
        AppHost.runUntil(() -> tab.getString(StringResourceIds.channel_subscribe).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(tab.getString(StringResourceIds.channel_subscribe), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the channel filter and waits for the picker to list the channels. */
    private static RecyclerView openPicker(SocialFeedFragment2 tab) {
        // Clicking the filter creates the picker; settle lets that happen before
        // channelPickerDialog is read.
        tab.channelFilterLayout.performClick();
        AppHost.settle();
        SocialChannelsDialog dialog = tab.channelPickerDialog;
        // The channels come from the server, so the wait needs both the adapter and a loaded row.
        AppHost.runUntil(() -> dialog.adapter != null && AppHost.texts(dialog.channelsList).contains("Social club"));
        return dialog.channelsList;
    }

    private static String alert() {
        // Joins every text in the latest dialog's view tree with spaces, so a message spread over
        // several views can still be matched with contains.
        return String.join(" ", AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /**
     * Reads the channel with this id from the server's live channels array.
     */
    private JsonObject channel(String id) {
        return StubServer.find(server.db.getAsJsonArray("channels"), id);
    }
}
