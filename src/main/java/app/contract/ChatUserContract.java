/*
 * Five callbacks, each handed a conversation Message, to fill name, last message, unread count,
 * last seen and profile image; any may throw.
 */
package app.contract;

import com.cybenex.chat.new_models.Message;

/**
 * A chat list row as ChatUserPresenter fills it.
 */
public interface ChatUserContract {

    void setUserName(Message message) throws Exception;

    void setLastMessage(Message message) throws Exception;

    void setUnreadCount(Message message) throws Exception;

    void setLastSeen(Message message) throws Exception;

    void setProfileImage(Message message) throws Exception;
}
