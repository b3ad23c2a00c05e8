package repository;

import android.app.Application;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.chat.new_models.Message;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import io.reactivex.schedulers.Schedulers;

/**
 * Refreshes the chat list from the server (GET chat/list?offset) into ChatRepository. Offset 0
 * replaces the list, a later offset appends; failures go to ErrorHandler.
 */
public class ChatSyncManager {

    private static ChatSyncManager instance;

    public static synchronized ChatSyncManager getInstance() {
        if (instance == null) {
            instance = new ChatSyncManager();
        }
        return instance;
    }

    public void sync(Application application, int offset) {
        ApiClient.getInstance().getUsersPage(offset, null)
                .map(this::toConversations)
                .subscribeOn(Schedulers.io())
                .subscribe(conversations -> ChatRepository.getInstance().putChats(offset, conversations),
                        error -> ErrorHandler.getInstance().postError(error));
    }

    /** One row per user that has a room with the current user. */
    private List<Message> toConversations(BaseModel<List<UserData>> model) {
        List<Message> conversations = new ArrayList<>();
        if (model != null && model.getData() != null) {
            for (UserData user : model.getData()) {
                if (user == null) continue;
                Message message = new Message();
                message.setRoomId(user.getRoomId());
                message.setRoomType("individual");
                message.setUserId(user.getUserId());
                message.setFirstName(user.getFirstName());
                message.setLastName(user.getLastName());
                message.setProfileImage(user.getProfileImage());
                conversations.add(message);
            }
        }
        return conversations;
    }
}
