/*
 * Binds one chat list row: bindView hands the conversation Message to each of the view's five
 * setters in turn (name, last message, unread count, last seen, profile image) and lets any
 * exception propagate.
 */
package app.presenter;

import com.cybenex.chat.new_models.Message;

import app.contract.ChatUserContract;

/**
 * Fills one chat list row from its conversation.
 */
public class ChatUserPresenter {

    private final ChatUserContract view;
    private final Message message;

    public ChatUserPresenter(ChatUserContract view, Message message) {
        this.view = view;
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void bindView() throws Exception {
        view.setUserName(message);
        view.setLastMessage(message);
        view.setUnreadCount(message);
        view.setLastSeen(message);
        view.setProfileImage(message);
    }
}
