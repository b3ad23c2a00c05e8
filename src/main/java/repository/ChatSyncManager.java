package repository;

import android.app.Application;

import com.cybenex.base.BaseModel;
import com.cybenex.chat.new_models.Message;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import io.reactivex.schedulers.Schedulers;

/**
 * Refreshes the chat list from the server (GET chat/list?offset) into ChatRepository: one row per
 * room, with its last message and unread count, latest first. Offset 0 replaces the list, a later
 * offset appends; failures go to ErrorHandler.
 */
public class ChatSyncManager {

    private static ChatSyncManager instance;

    public static synchronized ChatSyncManager getInstance() {
        if (instance == null) {
            instance = new ChatSyncManager();
        }
        return instance;
    }

    /**
     * There is no observeOn, so putChats and postError run on the thread the request finishes on,
     * not the main thread. The offset is passed through unchanged so that putChats can tell a
     * replace (0) from an append.
     */
    public void sync(Application application, int offset) {
        ApiClient.getInstance().getChatRooms(offset)
                .map(this::toConversations)
                .subscribeOn(Schedulers.io())
                .subscribe(conversations -> ChatRepository.getInstance().putChats(offset, conversations),
                        error -> ErrorHandler.getInstance().postError(error));
    }

    /**
     * Never returns null. A missing body or missing data yields an empty list, and null rows are
     * dropped.
     */
    private List<Message> toConversations(BaseModel<List<Message>> model) {
        List<Message> conversations = new ArrayList<>();
        if (model != null && model.getData() != null) {
            for (Message message : model.getData()) {
                if (message != null) {
                    conversations.add(message);
                }
            }
        }
        return conversations;
    }
}
