package chatroom.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;

import com.cybenex.base.BaseViewModel;
import com.cybenex.chat.new_models.Message;
import com.cybenex.chat.new_models.Room;
import com.cybenex.network.LoadingState;

import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.Observable;
import repository.ChatRepository;
import repository.ChatSyncManager;

/**
 * Conversation list and room creation for the chat list and the "message this user" buttons. On
 * creation it connects the chat socket and loads the first page of conversations.
 */
public class ProfileChatViewModel extends BaseViewModel {

    /**
     * Field initializers run before the constructor body, so the repository is ready there.
     */
    private final ChatRepository repository = ChatRepository.getInstance();
    private final MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();

    /**
     * Creating the model connects and starts work at once. Every new instance repeats the attach,
     * load, initialize, polling and sync steps.
     */
    public ProfileChatViewModel(@NonNull Application application) {
        super(application);
        repository.attach(application);
        repository.getChats();
        repository.initialize();
        repository.startPolling();
        loadingState.setValue(LoadingState.LOADING);
        ChatSyncManager.getInstance().sync(application, 0);
    }

    public LiveData<PagedList<Message>> getChats() {
        // This returns the same repository data the constructor already asked for.
        return repository.getChats();
    }

    /** Number of conversations, updated on every sync. */
    public Observable<Integer> getChatCount() {
        return repository.getChatCount();
    }

    /** Rooms the server created or found after createRoom. */
    public LiveData<ArrayList<Room>> getChatRooms() {
        return repository.getRooms();
    }

    /** True when the server refused to open a chat with the picked user. */
    public LiveData<Boolean> getChatPermissionError() {
        return repository.getChatPermissionError();
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    /** payload is {"userId":["<id>", ...]}. */
    public void createRoom(JSONObject payload) {
        repository.createRoom(payload);
    }
}
