/*
 * Holds chat state for the whole app in one lazily created instance: one socket.io connection, the
 * conversation list behind a paged LiveData, and each room's messages in a map published through
 * per-room LiveData. Callers run initialize and then startPolling to connect; every emit made
 * before initialize has built a socket is dropped. Incoming socket events are stored and passed to
 * the registered SocketCallbacks on the main thread. Outgoing sent and read receipts update the
 * stored status right after emitting. The roomMessages monitor guards the room map and roomLive;
 * the chats monitor guards the conversation list.
 */
package repository;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PositionalDataSource;

import com.cybenex.chat.new_models.Message;
import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.chat.new_models.Room;
import com.cybenex.network.NetworkClient;
import com.cybenex.util.Utilities;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import api.GsonHolder;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import pagination.MessageList;
import socket.SocketCallback;

/**
 * The chat's single source: the socket.io connection to the chat server, the conversation list
 * and the messages of each room kept in memory. Outgoing messages are stored first (status 2,
 * not sent) and marked sent (0) or read (1) as the server reports it.
 *
 * Socket events: in "message:new", "message:updated", "typing:start", "typing:stop",
 * "room:joined", "room:left", "room:info", "room:created", "joined", "lastSeen", "message:sending";
 * out "message:send", "messages:sent", "messages:read", "messages:delete", "typing:start",
 * "typing:stop", "room:join", "room:leave", "room:info", "room:read", "room:sync", "room:create".
 * Connection changes are broadcast locally as "action_status_socket_connection" with int
 * "extra_socket_type": 1 connected, 2 reconnecting.
 */
public class ChatRepository {

    /**
     * Sent both through LocalBroadcastManager and as an ordinary broadcast, so receivers
     * registered either way get it.
     */
    public static final String ACTION_SOCKET_STATUS = "action_status_socket_connection";
    public static final String EXTRA_SOCKET_TYPE = "extra_socket_type";
    /**
     * Status codes stored on each MessageHistory and compared by the query methods and setStatus.
     */
    public static final int STATUS_SENT = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_NOT_SENT = 2;

    private static ChatRepository instance;

    /**
     * Socket events can arrive off the main thread; dispatch posts every callback through this
     * handler onto the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so dispatch can iterate on the main thread while addListener and
     * removeListener run on other threads.
     */
    private final List<SocketCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Room id mapped to that room's messages in insertion order; messagesOf creates a room's list
     * empty on first access. Its monitor also covers roomLive.
     */
    private final Map<String, List<MessageHistory>> roomMessages = new HashMap<>();
    /**
     * One LiveData per room, created by getChatMessages. publish posts only to rooms that have
     * one, so a room nobody has asked for just stores its messages.
     */
    private final Map<String, MutableLiveData<MessageList<MessageHistory>>> roomLive = new HashMap<>();
    /**
     * The conversation list, guarded by its own monitor; paging reads copies made by
     * snapshotChats.
     */
    private final List<Message> chats = new ArrayList<>();
    /**
     * A BehaviorSubject, so each new subscriber gets the latest count at once; it starts at 0.
     */
    private final BehaviorSubject<Integer> chatCount = BehaviorSubject.createDefault(0);
    private final MutableLiveData<ArrayList<Room>> rooms = new MutableLiveData<>();
    private final MutableLiveData<Boolean> chatPermissionError = new MutableLiveData<>();
    /**
     * The latest data source, replaced each time the paged list re-creates it after an
     * invalidation.
     */
    private DataSource<Integer, Message> chatSource;
    private LiveData<PagedList<Message>> chatList;
    /**
     * Application context kept by remember; it stays null until some caller passes a context, and
     * broadcasts are skipped until then.
     */
    private Context appContext;
    private Socket socket;
    /**
     * The URL the current socket was built for, compared in initialize.
     */
    private String socketUrl;

    /**
     * Synchronized so two threads asking at the same time cannot each create an instance.
     */
    public static synchronized ChatRepository getInstance() {
        if (instance == null) {
            instance = new ChatRepository();
        }
        return instance;
    }

    /** Keeps the application context, used to broadcast the socket state. */
    public void attach(Context context) {
        remember(context);
    }

    public void addListener(SocketCallback callback) {
        // Null and duplicate callbacks are ignored, so each registered callback gets each event
        // once.
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(SocketCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Builds the socket and its event handlers once per chat server; startPolling connects it. The
     * chat server is named by the setting "hub.chatUrl" (else the API's base URL); when it changes
     * (another hub or session), the old socket is closed and what was kept of the old one dropped.
     */
    public synchronized void initialize() {
        // System.getProperty falls back to resolveBaseUrl when the property is not set.
        String url = System.getProperty("hub.chatUrl", NetworkClient.resolveBaseUrl());
        // Same URL with a socket already built: nothing is done, so repeated calls keep the
        // existing handlers and connection.
        if (socket != null && url.equals(socketUrl)) {
            return;
        }
        if (socket != null) {
            // off removes every handler of the old socket first, so its late events cannot store
            // messages into the new server's state.
            socket.off();
            socket.disconnect();
            synchronized (roomMessages) {
                roomMessages.clear();
            }
            // Offset 0 with an empty page clears the conversation list, emits count 0 and
            // invalidates the paged list.
            putChats(0, new ArrayList<>());
            RoomManager.getInstance().clear();
        }
        try {
            IO.Options options = new IO.Options();
            // With reconnection on, the client retries by itself; the Manager events below report
            // those attempts.
            options.reconnection = true;
            socketUrl = url;
            socket = IO.socket(url, options);
        } catch (Exception e) {
            Utilities.Log(e);
            return;
        }
        socket.on(Socket.EVENT_CONNECT, args -> {
            // Status 1 is broadcast on connect and after a reconnect; status 2 on disconnect and
            // on each reconnect attempt.
            broadcastStatus(1);
            dispatch(cb -> cb.onConnected(args));
        });
        socket.on(Socket.EVENT_DISCONNECT, args -> {
            broadcastStatus(2);
            dispatch(SocketCallback::onDisconnected);
        });
        // Listeners get the event's Throwable when it carries one, else an Exception built from
        // the first argument's text, or "connect error" when the event has no arguments.
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> dispatch(cb -> cb.onError(
                args.length > 0 && args[0] instanceof Throwable ? (Throwable) args[0]
                        : new Exception(args.length > 0 ? String.valueOf(args[0]) : "connect error"))));
        socket.io().on(Manager.EVENT_RECONNECT_ATTEMPT, args -> broadcastStatus(2));
        socket.io().on(Manager.EVENT_RECONNECT, args -> {
            broadcastStatus(1);
            dispatch(cb -> cb.onReconnected(args));
        });
        socket.on("message:new", args -> {
            // The message is stored before listeners run, so a callback that reads the room
            // already finds it; dispatch only posts the callbacks to the main thread.
            storeIncoming(args);
            // The conversation list shows each room's last message, latest room first.
            ChatSyncManager.getInstance().sync(null, 0);
            dispatch(cb -> cb.onMessageReceived(args));
        });
        socket.on("message:updated", args -> {
            // Updates take the same path; saveMessage replaces the stored message with a matching
            // local or server id.
            storeIncoming(args);
            dispatch(cb -> cb.onMessageUpdated(args));
        });
        socket.on("message:sending", args -> dispatch(cb -> cb.onSendingStarted(args)));
        socket.on("typing:start", args -> dispatch(cb -> cb.onTypingStart(args)));
        socket.on("typing:stop", args -> dispatch(cb -> cb.onTypingEnd(args)));
        socket.on("room:joined", args -> dispatch(cb -> cb.onRoomJoined(args)));
        socket.on("room:left", args -> dispatch(SocketCallback::onRoomLeft));
        socket.on("room:info", args -> dispatch(cb -> cb.onRoomDetails(args)));
        socket.on("joined", args -> dispatch(cb -> cb.onJoined(args)));
        socket.on("lastSeen", args -> {
            // A missing or null argument becomes an empty string, so callbacks never get null.
            String date = args.length > 0 && args[0] != null ? args[0].toString() : "";
            dispatch(cb -> cb.onLastSeen(date));
        });
        // The answer to createRoom; it is handled here and not passed to listeners.
        socket.on("room:created", this::onRoomsCreated);
    }

    /** Connects the socket if it is not connected yet. */
    public synchronized void startPolling() {
        // Does nothing before initialize has built a socket, and nothing while already connected.
        if (socket != null && !socket.connected()) {
            socket.connect();
        }
    }

    // ---- conversation list ----

    public synchronized LiveData<PagedList<Message>> getChats() {
        if (chatList == null) {
            // Built once and shared by later calls. After each invalidation the factory builds a
            // new ChatListSource over a fresh snapshot, paged 20 at a time.
            chatList = new LivePagedListBuilder<>(new DataSource.Factory<Integer, Message>() {
                @NonNull
                @Override
                public DataSource<Integer, Message> create() {
                    chatSource = new ChatListSource(snapshotChats());
                    return chatSource;
                }
            }, 20).build();
        }
        return chatList;
    }

    public Observable<Integer> getChatCount() {
        return chatCount;
    }

    /** Offset 0 replaces the list, a later offset appends a page. */
    public void putChats(int offset, List<Message> page) {
        // Example: with 20 chats stored, putChats(20, a page of 10) leaves 30 and emits 30;
        // putChats(0, a page of 10) leaves 10 and emits 10.
        synchronized (chats) {
            if (offset == 0) {
                chats.clear();
            }
            chats.addAll(page);
            chatCount.onNext(chats.size());
        }
        // Invalidation happens outside the lock; the paged list then asks the factory for a new
        // source.
        invalidateChats();
    }

    public Single<Message> getRoomMessage(Context context, String roomId) {
        // The search runs on subscription, not on the call. It fails with IllegalStateException
        // when no stored conversation has that room id, which includes a null roomId.
        return Single.fromCallable(() -> {
            for (Message message : snapshotChats()) {
                if (roomId != null && roomId.equals(message.getRoomId())) {
                    return message;
                }
            }
            throw new IllegalStateException("No conversation for room " + roomId);
        });
    }

    public LiveData<ArrayList<Room>> getRooms() {
        return rooms;
    }

    public LiveData<Boolean> getChatPermissionError() {
        return chatPermissionError;
    }

    /** Asks the server for the room of the given users ({"userId":[...]}); the answer comes as room:created. */
    public void createRoom(JSONObject payload) {
        emit("room:create", payload);
    }

    private void onRoomsCreated(Object... args) {
        try {
            JSONObject answer = new JSONObject(args[0].toString());
            // A refusal sets the permission error and leaves rooms unchanged.
            if (answer.optBoolean("permissionDenied", false)) {
                chatPermissionError.postValue(true);
                return;
            }
            // A missing "rooms" array or malformed JSON throws and ends up in the ErrorHandler
            // below.
            ArrayList<Room> created = GsonHolder.getGson().fromJson(answer.getJSONArray("rooms").toString(),
                    new TypeToken<ArrayList<Room>>() {
                    }.getType());
            rooms.postValue(created);
        } catch (Exception e) {
            ErrorHandler.getInstance().postError(e);
        }
    }

    // ---- room messages ----

    public LiveData<MessageList<MessageHistory>> getChatMessages(Context context, String roomId) {
        remember(context);
        synchronized (roomMessages) {
            MutableLiveData<MessageList<MessageHistory>> live = roomLive.get(roomId);
            // The first request for a room creates its LiveData and posts what is already stored,
            // possibly an empty list; later requests share the same LiveData.
            if (live == null) {
                live = new MutableLiveData<>();
                roomLive.put(roomId, live);
                live.postValue(new MessageList<>(messagesOf(roomId)));
            }
            return live;
        }
    }

    /**
     * Adds the message, or replaces the stored one with the same local or server id, and
     * republishes the room. The derived display fields are refreshed first (the list compares
     * messages with equals, which includes them); a message that cannot be refreshed (no type or
     * room type yet) is stored as it is.
     */
    public void saveMessage(Context context, MessageHistory message) {
        remember(context);
        try {
            message.refresh();
        } catch (RuntimeException e) {
            Utilities.Log(e);
        }
        synchronized (roomMessages) {
            List<MessageHistory> list = messagesOf(message.getRoomId());
            // A match on either id counts, so a message first stored with only its local id is
            // replaced when the server sends it back carrying both ids.
            int index = indexOf(list, message);
            if (index >= 0) {
                // The local key survives replacement: an incoming copy without one takes the
                // stored message's key, which removeMessageIds looks up.
                if (message.getMessageKey() == null) {
                    message.setMessageKey(list.get(index).getMessageKey());
                }
                list.set(index, message);
            } else {
                if (message.getMessageKey() == null) {
                    // A new message without a key gets System.nanoTime() as its local key.
                    message.setMessageKey(System.nanoTime());
                }
                list.add(message);
            }
            // Posting happens inside the lock, so the MessageList is built while the list cannot
            // change.
            publish(message.getRoomId());
        }
    }

    public Maybe<List<MessageHistory>> getUnreadMessages(String roomId, String userId) {
        // Unread means sent by anyone other than userId with a status other than read; the list is
        // built on subscription.
        return Maybe.fromCallable(() -> select(roomId, m -> !isFrom(m, userId) && m.getStatus() != STATUS_READ));
    }

    public Maybe<List<MessageHistory>> getUnsentMessages(String roomId, String userId, String[] types) {
        // Example: for types "a" and "b", only this user's not-sent messages of type a or b are
        // returned; other types stay out even if they are not sent.
        List<String> wanted = Arrays.asList(types);
        return Maybe.fromCallable(() -> select(roomId, m -> isFrom(m, userId)
                && m.getStatus() == STATUS_NOT_SENT && wanted.contains(m.getType())));
    }

    /** Unsent messages of the given types whose attachment is already on the server. */
    public Maybe<List<MessageHistory>> getUploadedUnsentMessages(String roomId, String userId, String[] types) {
        List<String> wanted = Arrays.asList(types);
        return Maybe.fromCallable(() -> select(roomId, m -> isFrom(m, userId)
                && m.getStatus() == STATUS_NOT_SENT && wanted.contains(m.getType()) && isUploaded(m)));
    }

    /** Unsent messages whose attachment is on the server and that the server already numbered. */
    public Maybe<List<MessageHistory>> getUploadedMessageIds(String roomId, String userId) {
        // Unlike getUploadedUnsentMessages, no type filter is applied here.
        return Maybe.fromCallable(() -> select(roomId, m -> isFrom(m, userId)
                && m.getStatus() == STATUS_NOT_SENT && isUploaded(m) && !TextUtils.isEmpty(m.getMessageId())));
    }

    public void sendMessageJson(JSONObject json, Message room) {
        emit("message:send", json);
    }

    /** Tells the server to deliver the listed (uploaded) messages and marks them sent here. */
    public void markMessagesSent(Context context, JSONObject json) {
        emit("messages:sent", json);
        // The local status changes right after the emit, without waiting for a server answer, and
        // only for messages whose server id is listed under "messageIds".
        setStatus(json, STATUS_SENT);
    }

    /** Read receipts for the listed incoming messages. */
    public void notifyUnread(JSONObject json) {
        emit("messages:read", json);
        setStatus(json, STATUS_READ);
    }

    public void removeMessagesJson(JSONObject json) {
        // Only the server is asked; local copies stay until removeMessageIds drops them.
        emit("messages:delete", json);
    }

    /** Drops local messages by their local key. */
    public void removeMessageIds(Long[] keys) {
        // Keys are the local messageKey values set in saveMessage, not server ids.
        List<Long> removed = Arrays.asList(keys);
        synchronized (roomMessages) {
            for (Map.Entry<String, List<MessageHistory>> room : roomMessages.entrySet()) {
                boolean changed = false;
                // Matches are removed in place through the iterator, and each room whose list
                // changed is published once.
                for (Iterator<MessageHistory> it = room.getValue().iterator(); it.hasNext(); ) {
                    if (removed.contains(it.next().getMessageKey())) {
                        it.remove();
                        changed = true;
                    }
                }
                if (changed) {
                    publish(room.getKey());
                }
            }
        }
    }

    public void beginSending(String roomId) {
        // Typing start and stop carry only {"roomId": ...}.
        emit("typing:start", roomJson(roomId));
    }

    public void sendTypingStop(String roomId) {
        emit("typing:stop", roomJson(roomId));
    }

    public void subscribeRoom(Context context, String roomId) {
        remember(context);
        // room:join is emitted only when RoomManager.joinRoom returns true.
        if (RoomManager.getInstance().joinRoom(roomId)) {
            emit("room:join", roomJson(roomId));
        }
    }

    void emitLeaveRoom(String roomId) {
        emit("room:leave", roomJson(roomId));
    }

    public void fetchRoomInfo(JSONObject json) {
        emit("room:info", json);
    }

    /** Marks the room read on the server and clears its unread count in the list. */
    public void markRoomRead(Context context, String roomId) {
        emit("room:read", roomJson(roomId));
        // Unread counts are zeroed on the stored Message objects themselves; the invalidation then
        // builds a snapshot that shows them.
        synchronized (chats) {
            for (Message message : chats) {
                if (roomId != null && roomId.equals(message.getRoomId())) {
                    message.setUnreadCount(0);
                }
            }
        }
        invalidateChats();
    }

    /** Asks the server to resend the room's recent messages. */
    public void syncRoom(Context context, String roomId) {
        remember(context);
        emit("room:sync", roomJson(roomId));
    }

    // ---- helpers ----

    private interface Filter {
        boolean accept(MessageHistory message);
    }

    private interface Dispatch {
        void to(SocketCallback callback) throws Exception;
    }

    /**
     * Callbacks run on the main thread in registration order; an exception from one is logged, and
     * the rest still run.
     */
    private void dispatch(Dispatch dispatch) {
        mainHandler.post(() -> {
            for (SocketCallback callback : listeners) {
                try {
                    dispatch.to(callback);
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }

    private void emit(String event, JSONObject json) {
        // Before initialize there is no socket and the event is dropped.
        if (socket != null) {
            socket.emit(event, json);
        }
    }

    private JSONObject roomJson(String roomId) {
        JSONObject json = new JSONObject();
        // JSONObject.put declares a checked JSONException; if it fails, an empty object is sent.
        try {
            json.put("roomId", roomId);
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return json;
    }

    private void remember(Context context) {
        // The first non-null context wins, and only its application context is kept, not an
        // activity.
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    private void broadcastStatus(int status) {
        if (appContext != null) {
            Intent intent = new Intent(ACTION_SOCKET_STATUS);
            intent.putExtra(EXTRA_SOCKET_TYPE, status);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            // The same intent also goes out as an ordinary broadcast.
            appContext.sendBroadcast(intent);
        }
    }

    private void storeIncoming(Object... args) {
        try {
            // The payload is the first argument's JSON text. Messages without a room id are
            // skipped, and parse errors are logged.
            if (args.length > 0 && args[0] != null) {
                MessageHistory message = GsonHolder.getGson().fromJson(args[0].toString(), MessageHistory.class);
                if (message != null && message.getRoomId() != null) {
                    // appContext may still be null here; remember then keeps nothing.
                    saveMessage(appContext, message);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private List<MessageHistory> messagesOf(String roomId) {
        // Creates and stores an empty list on first access, so callers can add to the result
        // directly; every caller holds the roomMessages lock.
        List<MessageHistory> list = roomMessages.get(roomId);
        if (list == null) {
            list = new ArrayList<>();
            roomMessages.put(roomId, list);
        }
        return list;
    }

    private void publish(String roomId) {
        MutableLiveData<MessageList<MessageHistory>> live = roomLive.get(roomId);
        if (live != null) {
            // A new MessageList on each call, so observers get a new object even when the same
            // list changed.
            live.postValue(new MessageList<>(messagesOf(roomId)));
        }
    }

    private static int indexOf(List<MessageHistory> list, MessageHistory message) {
        for (int i = 0; i < list.size(); i++) {
            MessageHistory stored = list.get(i);
            // Null ids never match, so two messages without ids are kept as separate entries.
            boolean sameLocal = message.getLocalMessageId() != null
                    && message.getLocalMessageId().equals(stored.getLocalMessageId());
            boolean sameServer = message.getMessageId() != null
                    && message.getMessageId().equals(stored.getMessageId());
            if (sameLocal || sameServer) {
                return i;
            }
        }
        return -1;
    }

    private List<MessageHistory> select(String roomId, Filter filter) {
        List<MessageHistory> result = new ArrayList<>();
        synchronized (roomMessages) {
            for (MessageHistory message : messagesOf(roomId)) {
                if (filter.accept(message)) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    private static boolean isFrom(MessageHistory message, String userId) {
        // Sender ids are compared as text via String.valueOf, so userId has to be in that form.
        return message.getSender() != null && String.valueOf(message.getSender().getUserId()).equals(userId);
    }

    private static boolean isUploaded(MessageHistory message) {
        // An attachment counts as uploaded once it has a non-empty key.
        return message.getAttachment() != null && !TextUtils.isEmpty(message.getAttachment().getKey());
    }

    private void setStatus(JSONObject json, int status) {
        // Expects {"messageIds": [...]}; without that array nothing changes locally.
        JSONArray ids = json.optJSONArray("messageIds");
        if (ids == null) {
            return;
        }
        List<String> wanted = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            wanted.add(ids.optString(i));
        }
        synchronized (roomMessages) {
            for (Map.Entry<String, List<MessageHistory>> room : roomMessages.entrySet()) {
                boolean changed = false;
                List<MessageHistory> list = room.getValue();
                for (int i = 0; i < list.size(); i++) {
                    MessageHistory message = list.get(i);
                    if (wanted.contains(message.getMessageId())) {
                        // The status is set on a Gson round-trip copy, which then takes the
                        // original's place in the list; the original object itself is left
                        // unchanged.
                        MessageHistory copy = GsonHolder.getGson().fromJson(
                                GsonHolder.getGson().toJson(message), MessageHistory.class);
                        // The local key is copied over explicitly, so removeMessageIds still finds
                        // the message after the replacement.
                        copy.setMessageKey(message.getMessageKey());
                        copy.setStatus(status);
                        try {
                            copy.refresh();
                        } catch (RuntimeException e) {
                            Utilities.Log(e);
                        }
                        list.set(i, copy);
                        changed = true;
                    }
                }
                if (changed) {
                    publish(room.getKey());
                }
            }
        }
    }

    private List<Message> snapshotChats() {
        synchronized (chats) {
            // A copy, so a data source pages over a fixed list while chats keeps changing.
            return new ArrayList<>(chats);
        }
    }

    private void invalidateChats() {
        // Read once into a local, since getChats can replace chatSource from another thread.
        DataSource<Integer, Message> source = chatSource;
        if (source != null) {
            source.invalidate();
        }
    }

    /** Pages over a fixed snapshot of the conversation list; a change invalidates it. */
    private static class ChatListSource extends PositionalDataSource<Message> {
        private final List<Message> items;

        ChatListSource(List<Message> items) {
            this.items = items;
        }

        @Override
        public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<Message> callback) {
            int total = items.size();
            // Start and size come from the paging library's helpers, which keep start plus size
            // within total.
            int start = computeInitialLoadPosition(params, total);
            int size = computeInitialLoadSize(params, start, total);
            callback.onResult(items.subList(start, start + size), start, total);
        }

        @Override
        public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<Message> callback) {
            // The end is capped at the list size. Example: with 45 items, start 40 and load size
            // 20 return items 40 to 44.
            int end = Math.min(items.size(), params.startPosition + params.loadSize);
            callback.onResult(items.subList(params.startPosition, end));
        }
    }
}
