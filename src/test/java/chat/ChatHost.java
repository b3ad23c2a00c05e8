package chat;


import androidx.fragment.app.Fragment;

import com.cybenex.chat.activities.ChatActivity;
import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.dashboard.activities.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

import anniversary.ChatListFragment;
import start.AppHost;
import start.StartScreen;

/** The chat part's way in: sign in, open the messages tab, open a room from its list. */
final class ChatHost {

    private ChatHost() {
    }

    /** Signs in and opens the messages tab; returns it once its list shows a row. */
    static ChatListFragment messagesTab(DashboardActivity dashboard) {
        // A one-element array so the lambda can set it.
        ChatListFragment[] tab = new ChatListFragment[1];
        // The dashboard keeps its tabs locked for a few seconds after building them.
        for (int i = 0; i < 3 && (tab[0] == null || tab[0].chatAdapter.getItemCount() == 0); i++) AppHost.runUntil(() -> {
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChatListFragment && f.isVisible()) {
                    tab[0] = (ChatListFragment) f;
                }
            }
            if (tab[0] == null) {
                AppHost.click(dashboard, "Menu title messages");
            }
            // After three rounds without a row, the result can be null or a tab with an empty
            // list.
            return tab[0] != null && tab[0].chatAdapter.getItemCount() > 0;
        });
        return tab[0];
    }

    static DashboardActivity signIn() {
        return StartScreen.signIn("acme");
    }

    /** Taps the room row naming the person and follows the room screen until it shows the text. */
    static ChatActivity openRoom(DashboardActivity dashboard, String person, String shown) {
        AppHost.click(dashboard, person);
        ChatActivity room = AppHost.follow(ChatActivity.class);
        // While room is null the wait stays false.
        AppHost.runUntil(() -> room != null && messages(room).contains(shown));
        AppHost.settle();
        return room;
    }

    /** The texts of the messages that the room lists, oldest first. */
    static List<String> messages(ChatActivity room) {
        List<String> out = new ArrayList<>();
        for (MessageHistory m : room.adapter.getCurrentList()) {
            // The raw text is preferred when present; otherwise the displayed message is used.
            out.add(m.getRawMessage() != null ? m.getRawMessage() : m.getMessage());
        }
        return out;
    }
}
