package app.callback;

import com.cybenex.chat.new_models.Message;

/**
 * Told about taps in the chat lists: the conversation row reports its conversation (the host
 * opens the room); the member list reports row positions, which hosts without one ignore.
 */
public interface ChatListListener {

    void onChatSelected(Message message);

    /**
     * Both row callbacks default to doing nothing, so hosts listing only conversations implement
     * just onChatSelected.
     */
    default void onUserClick(int position) {
    }

    default void onUserLongClick(int position) {
    }
}
