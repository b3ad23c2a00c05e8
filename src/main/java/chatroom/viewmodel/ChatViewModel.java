/*
 * Runs one chat room screen. The two-argument constructor reads the signed-in user and the room's
 * Message from the launch Bundle, registers this object as a SocketCallback on the shared
 * ChatRepository, takes the room's message LiveData, and starts catch-up work: room info, unread
 * ids, resending unsent text and uploaded media, the room subscription, and a room sync delayed by
 * two seconds. Outgoing text and attachments become MessageHistory records that are saved through
 * the repository and serialized by buildMessageJson for sending. Typing start and end events
 * update the shared typingUsers map, and buildTypingText turns that map into the status line
 * published in typingText. SendTimer's static flag, timestamp and handler are shared between
 * startSendTimer and typingTimeoutTask.
 */
package chatroom.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.UserData;
import com.cybenex.chat.models.MessageEvent;
import com.cybenex.chat.new_models.Attachment;
import com.cybenex.chat.new_models.MediaDataForCaption;
import com.cybenex.chat.new_models.Message;
import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import api.ApiClient;
import api.GsonHolder;

import app.res.StringResourceIds;

import errors.ErrorException;

import preferences.AppPreferences;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

import media.picker.MediaPicker;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import repository.ChatRepository;
import repository.RoomManager;

import socket.SocketCallback;

import pagination.MessageList;

import timer.SendTimer;

import tracking.ApiCallTracker;

/**
 * Implements SocketCallback so the repository can push connection, room, typing and last-seen
 * events to this object. Several of the callbacks here have empty bodies.
 */
public class ChatViewModel extends BaseViewModel implements SocketCallback {

    /**
     * Starts as an empty placeholder that never receives a value. The two-argument constructor
     * replaces it with the repository's LiveData, so an observer must read getMessages() after
     * construction to get the live list.
     */
    public LiveData<MessageList<MessageHistory>> messages = new MutableLiveData<>();

    public UserData user;
    public String roomId;

    /**
     * One-shot UI events. For example, sendMessageWithMentions posts MESSAGE_SENT once it has
     * saved and sent a message.
     */
    public MutableLiveData<MessageEvent> messageEvents = new MutableLiveData<>();

    /**
     * Room descriptor taken from the launch Bundle. It supplies the roomId, the room type (group
     * or individual) and the initial last-seen date, and it is passed along with every
     * sendMessageJson call. Only the two-argument constructor sets it, and many methods
     * dereference it directly.
     */
    public Message message;

    public ChatRepository chatRepository;
    public MutableLiveData<String> typingText = new MutableLiveData<>();

    /**
     * Maps userId to userName for everyone currently typing. It is a LinkedHashMap, so values()
     * follows insertion order and the last entry is the most recent typist. buildTypingText relies
     * on that order, and onTypingStart reinserts a user to move them to the end.
     */
    public HashMap<Integer, String> typingUsers = new LinkedHashMap<>();

    /**
     * Set to true during construction and back to false by onRoomLeft.
     */
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Starts false in the constructor. setSendingEnabled decides when it changes and resets the
     * pending count whenever sending is disabled.
     */
    public MutableLiveData<Boolean> sendingEnabled = new MutableLiveData<>();
    public MutableLiveData<Integer> pendingCountLive = new MutableLiveData<>();
    /**
     * Counter mirrored into pendingCountLive on every change. It is reset to zero by
     * resetPendingCount.
     */
    public int pendingCount = 0;
    /**
     * Guards onReconnected so syncUploadedUnsentMessages runs at most once after that call
     * succeeds.
     */
    public Boolean initialLoad = true;

    /**
     * Set to false by onDisconnected. This object never sets it to true.
     */
    public MutableLiveData<Boolean> sendingState = new MutableLiveData<>();

    /**
     * Newest known last-seen date. buildLastSeenText overwrites it, and buildLastMessageText uses
     * it when it is non-empty, otherwise falling back to message.getLastSeen().
     */
    public String lastSeen = "";
    public MutableLiveData<UrlPreview> urlPreviewLive = new MutableLiveData<>();

    /**
     * Leaves user, message, roomId and chatRepository null. Most methods here dereference them, so
     * only the Bundle constructor yields a working instance.
     */
    public ChatViewModel(Application application) {
        super(application);
    }

    /**
     * All steps share one try block. If any step throws, for example because the Bundle lacks the
     * message extra and getLastSeen() then hits null, every later step is skipped and the
     * exception goes to handleError.
     */
    public ChatViewModel(Application application, Bundle extras) {
        super(application);
        try {
            user = AppPreferences.getUserData(getContext());
            message = extras.getParcelable("extra_para_message");
            lastSeen = message.getLastSeen();
            // Shows a last-seen line right away when the caller passed a non-empty LAST_SEEN_DATE.
            // It does not store that date in lastSeen.
            updateLastSeen(extras.getString("LAST_SEEN_DATE"));

            roomId = message.getRoomId();
            chatRepository = ChatRepository.getInstance();
            // The listener is removed again in onCleared, which also copes with a null repository.
            chatRepository.addListener(this);
            chatRepository.initialize();

            chatRepository.startPolling();

            Utilities.appendLog("Calling From ViewModel getChatMessagesFromRoom");

            // Replaces the placeholder LiveData, so observers attached before this point would
            // watch an object that never updates.
            messages = chatRepository.getChatMessages(getContext(), roomId);

            try {
                // Runs syncRoom two seconds later on the main thread. The Disposable is not kept,
                // and failures inside syncRoom are only printed, not routed to handleError.
                Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).
                        subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                try {
                                    Utilities.appendLog("Calling From ViewModel After 2 sec");

                                    chatRepository.syncRoom(getContext(), roomId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each of these calls depends on roomId and chatRepository having been set above. The
            // three sync methods do nothing when roomId is empty.
            requestRoomInfo();
            fetchUnreadMessageIds();
            syncUnsentMessages();
            syncUploadedButUnsentMedia();
            subscribeToRoom();

            // Initial UI state: loading is shown and sending is disabled until
            // setSendingEnabled(true) is called.
            loading.setValue(true);
            sendingEnabled.setValue(false);

        } catch (Exception e) {
            handleError(e);
        }
    }

    public void subscribeToRoom() throws Exception {
        ChatRepository.getInstance().subscribeRoom(getContext(), roomId);
    }

    public void setLoading(boolean state) throws Exception {
        this.loading.setValue(state);
    }

    /**
     * Builds a pending MessageHistory (status 2) for an attachment and only saves it through
     * chatRepository.saveMessage. Unlike sendMessageWithMentions, it neither calls sendMessageJson
     * nor posts MESSAGE_SENT. Any exception, such as a null attachment with a non-text type, goes
     * to handleError.
     */
    public final void sendAttachmentMessage(String attachmentType, String caption, Attachment attachment) {
        try {
            MessageHistory messageHistory = new MessageHistory();
            // The sender is a fresh UserData that copies four fields of the signed-in user, so
            // user must be non-null.
            UserData sender = new UserData();
            sender.setUserId(user.getUserId());
            sender.setUserName(user.getUserName());
            sender.setUserType(user.getUserType());
            sender.setUserImage(user.getUserImage());

            messageHistory.setSender(sender);
            messageHistory.setStatus(2);

            if (attachmentType.equalsIgnoreCase("text")) {
                messageHistory.setMessage(caption);
            } else {
                String attachmentMessage = MessageFormat.format("app:///?" + "{0}={1}",
                        attachmentType,
                        attachment.getKey());
                messageHistory.setMessage(attachmentMessage);
            }
            messageHistory.setType(attachmentType);

            messageHistory.setSentDate(Utilities.getDateInUTCFormat());
            messageHistory.setLocalMessageId(Utilities.generateUniqueMessageID());
            messageHistory.setRoomId(message.getRoomId());
            // Any room type other than "group" (compared case-insensitively) is stored as
            // "individual".
            if (message.getRoomType().equalsIgnoreCase("group")) {
                messageHistory.setRoomType("group");
            } else {
                messageHistory.setRoomType("individual");
            }
            messageHistory.setAttachment(attachment);

            if (attachment != null && attachment.getMentionUsers() != null) {
                if (!attachment.getMentionUsers().isEmpty()) {
                    // Duplicate mentions collapse through a HashSet, which relies on
                    // MentionedUser's equals and hashCode. The resulting list order is not the
                    // caller's order.
                    Set<MentionedUser> uniqueMentionUsers = new HashSet<>(attachment.getMentionUsers());
                    messageHistory.setMentionUsers(new ArrayList<>(uniqueMentionUsers));
                }
            }

            chatRepository.saveMessage(getContext(), messageHistory);

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Saves the record, then sends its JSON, then posts MESSAGE_SENT. Because saving comes first,
     * a failure in sending still leaves the local record. Mentions are stored as given;
     * buildMessageJson removes duplicates when sending.
     */
    public void sendMessageWithMentions(String type, String jsonMessage, String urlPreviewJson, String unMentionMessage, ArrayList<MentionedUser> mentionUsers) {
        try {
            MessageHistory messageHistory = new MessageHistory();
            UserData sender = new UserData();
            sender.setUserId(user.getUserId());
            sender.setUserName(user.getUserName());
            sender.setUserType(user.getUserType());
            sender.setUserImage(user.getUserImage());

            messageHistory.setSender(sender);
            messageHistory.setStatus(2);
            messageHistory.setMessage(jsonMessage);
            messageHistory.setType(type);

            messageHistory.setSentDate(Utilities.getDateInUTCFormat());
            messageHistory.setLocalMessageId(Utilities.generateUniqueMessageID());
            messageHistory.setRoomId(message.getRoomId());

            // A preview JSON that fails to parse throws here, which goes to handleError before
            // anything is saved.
            if (!TextUtils.isEmpty(urlPreviewJson)) {
                UrlPreview urlPreview = new Gson().fromJson(urlPreviewJson, UrlPreview.class);
                if (urlPreview != null) {
                    messageHistory.setUrlPreview(urlPreview);
                }
            }

            if (message.getRoomType().equalsIgnoreCase("group")) {
                messageHistory.setRoomType("group");
            } else {
                messageHistory.setRoomType("individual");
            }
            messageHistory.setRawMessage(unMentionMessage);
            messageHistory.setMentionUsers(mentionUsers);

            chatRepository.saveMessage(getContext(), messageHistory);

            // buildMessageJson serializes the local record, and the room's Message is passed
            // alongside it.
            chatRepository.sendMessageJson(buildMessageJson(messageHistory), message);

            messageEvents.setValue(MessageEvent.MESSAGE_SENT);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Loads this user's unread messages for the room on the io scheduler and maps them to a
     * messageIds JSON object. Back on the main thread, it calls notifyUnread only when that array
     * is non-empty. An empty result maps to {} and so triggers nothing.
     */
    public void fetchUnreadMessageIds() {
        if (!TextUtils.isEmpty(roomId)) {
            chatRepository
                    .getUnreadMessages(roomId, String.valueOf(AppPreferences.getUserId()))
                    .map(this::buildMessageIdsJsonIfAny)
                    .onErrorReturn(error -> {
                        handleError(error);
                        return null;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MaybeObserver<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                if (jsonObject.has("messageIds") && jsonObject.getJSONArray("messageIds").length() > 0) {
                                    chatRepository.notifyUnread(jsonObject);
                                }
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleError(e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Example: messages with ids 5 and 9 give {"messageIds":[5,9]}. An empty list gives {} with no
     * key, which the caller's has() check then skips.
     */
    public final JSONObject buildMessageIdsJsonIfAny(List<MessageHistory> messageIds) throws Exception {
        JSONObject dummyJsonObject = new JSONObject();
        if (!messageIds.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (MessageHistory messageHistory : messageIds) {
                jsonArray.put(messageHistory.getMessageId());
            }
            dummyJsonObject.put("messageIds", jsonArray);
        }
        return dummyJsonObject;
    }

    /**
     * Marks the shared SendTimer as active, records the start time and notifies the repository.
     * Removing typingTimeoutTask before reposting it leaves only the latest posting pending, so
     * repeated calls push the stop deadline forward.
     */
    public void startSendTimer() throws Exception {
        SendTimer.active = true;
        SendTimer.lastStartMillis = System.currentTimeMillis();
        chatRepository.beginSending(roomId);
        SendTimer.handler.removeCallbacks(typingTimeoutTask);
        SendTimer.handler.postDelayed(typingTimeoutTask, SendTimer.sendDelayMs);
    }

    public void syncUnsentMessages() {
        if (!TextUtils.isEmpty(roomId)) {
            // Only the text-like types listed here are resent. Media types go through
            // syncUploadedButUnsentMedia instead.
            chatRepository.getUnsentMessages(roomId, String.valueOf(AppPreferences.getUserId()), new String[]{"text", "content", "interaction", "socialfeed", "profile"}).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MaybeObserver<List<MessageHistory>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(List<MessageHistory> messageHistories) {
                            try {
                                Utilities.debugLog("UnSentSize", String.valueOf(messageHistories.size()));
                                if (!messageHistories.isEmpty()) {
                                    // Each unsent record is serialized and sent again. If one
                                    // record throws, the rest of the loop is skipped and the
                                    // exception goes to handleError.
                                    for (MessageHistory messageHistory : messageHistories
                                    ) {
                                        chatRepository.sendMessageJson(buildMessageJson(messageHistory), message);
                                    }
                                }
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleError(e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Fetches ids of this user's uploaded messages for the room, wraps them in messageIds JSON,
     * and marks them sent on the main thread. The message ids are marked sent only when the array
     * is non-empty. It is called once, from the first successful onReconnected.
     */
    public final void syncUploadedUnsentMessages() throws Exception {
        if (!TextUtils.isEmpty(roomId)) {
            ChatRepository.getInstance()
                    .getUploadedMessageIds(roomId, String.valueOf(AppPreferences.getUserId(getContext())))
                    .map(this::buildMessageIdsJson)
                    .onErrorReturn(new Function<Throwable, JSONObject>() {
                        @Override
                        public JSONObject apply(Throwable e) throws Exception {
                            handleError(e);
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MaybeObserver<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                if (jsonObject != null && jsonObject.has("messageIds") && jsonObject.getJSONArray("messageIds").length() > 0) {
                                    chatRepository.markMessagesSent(getContext(), jsonObject);
                                }
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleError(e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }

    }

    /**
     * Wraps one record in a list and reuses buildMessageIdsJson. The array then always has length
     * one, so markMessagesSent is called for that message.
     */
    public void sendSingleMessage(MessageHistory messageHistory) throws Exception {
        List<MessageHistory> ids = new ArrayList<>();
        ids.add(messageHistory);
        JSONObject jsonObject = buildMessageIdsJson(ids);

        if (jsonObject != null && jsonObject.has("messageIds") && jsonObject.getJSONArray("messageIds").length() > 0) {
            chatRepository.markMessagesSent(getContext(), jsonObject);
        }
    }

    /**
     * Unlike buildMessageIdsJsonIfAny, this always includes the key. For example, an empty list
     * gives {"messageIds":[]} and ids 3 and 4 give {"messageIds":[3,4]}.
     */
    public final JSONObject buildMessageIdsJson(List<MessageHistory> messageIds) throws Exception {
        // collects the message ids into a messageIds json array
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        for (MessageHistory messageHistory : messageIds) {
            array.put(messageHistory.getMessageId());
        }
        jsonObject.put("messageIds", array);
        return jsonObject;
    }

    /**
     * Does the same as syncUnsentMessages, but for uploaded media types (image, video, audio,
     * document) returned by getUploadedUnsentMessages.
     */
    public void syncUploadedButUnsentMedia() {
        if (!TextUtils.isEmpty(roomId)) {
            chatRepository
                    .getUploadedUnsentMessages(roomId, String.valueOf(AppPreferences.getUserId()), new String[]{"image", "video", "audio", "document"})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MaybeObserver<List<MessageHistory>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(List<MessageHistory> messageHistories) {
                            try {
                                Utilities.debugLog("UploadedButUnsentMediaMessageSize", String.valueOf(messageHistories.size()));
                                if (!messageHistories.isEmpty()) {
                                    for (MessageHistory messageHistory : messageHistories
                                    ) {
                                        chatRepository.sendMessageJson(buildMessageJson(messageHistory), message);
                                    }
                                }
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleError(e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    public MutableLiveData<Boolean> getSendingEnabled() {
        return sendingEnabled;
    }

    /**
     * Disabling always resets the pending count and sets false. Enabling writes true only when the
     * current value is false, so observers are not sent a repeated true.
     */
    public void setSendingEnabled(boolean state) {
        if (!state) {
            // Reset pending count when disabled
            resetPendingCount();
            sendingEnabled.setValue(state);
        } else if (!sendingEnabled.getValue()) {
            sendingEnabled.setValue(state);
        }
    }

    /**
     * Keeps the int field and its LiveData in step. For example, after two calls from zero both
     * hold 2.
     */
    public void incrementPendingCount() throws Exception {
        pendingCount++;
        pendingCountLive.setValue(pendingCount);
    }

    public final void resetPendingCount() {
        pendingCount = 0;
        pendingCountLive.setValue(0);
    }

    /**
     * Posted by onTypingStart after SendTimer.typingTimeoutMs. Each new start event removes the
     * earlier posting, so the timeout counts from the latest event; when it fires, every typist is
     * dropped and the last-seen text is shown.
     */
    public Runnable clearTypingTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (typingUsers != null && typingUsers.size() > 0) {
                    typingUsers.clear();
                }
                typingText.setValue(buildLastMessageText());
            } catch (Exception e) {
                handleError(e);
            }
        }
    };

    /**
     * Receives the string built by buildTypingText in the typing pipelines and publishes it.
     * Values that are not strings are ignored.
     */
    public Observer<Object> typingObserver = new Observer<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object o) {
            if (o instanceof String) {
                typingText.setValue((String) o);
            }
        }

        @Override
        public void onError(Throwable e) {
            handleError(e);
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Cancels tracked API calls and unregisters from the repository. The null check covers an
     * instance built with the one-argument constructor.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        ApiCallTracker.cancelAll();
        if (chatRepository != null) {
            chatRepository.removeListener(this);
        }
    }

    @Override
    public void onConnected(Object... args) {
    }

    @Override
    public void onSendingStarted(Object... args) {
    }

    @Override
    public void onDisconnected() throws Exception {
        sendingState.setValue(false);
    }

    @Override
    public void onError(Throwable error) throws Exception {
        // Socket errors are exposed through failureLive instead of being handled here.
        failureLive.setValue(error);
    }

    @Override
    public void onReconnected(Object... args) {
        try {
            // The flag is cleared only after the sync call returns without throwing. A throw
            // leaves it true, so the next reconnect tries again.
            if (initialLoad) {
                syncUploadedUnsentMessages();
                initialLoad = false;
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void onRoomJoined(Object... args) {
    }

    /**
     * Leaves the room through RoomManager and hides the loading state. A failure in either step
     * goes to handleError.
     */
    @Override
    public void onRoomLeft() {
        try {
            RoomManager.getInstance().leaveRoom(getContext(), roomId);
            setLoading(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void onRoomDetails(Object... args) {

    }

    /**
     * Only triggers a room sync. Despite the throws clause, exceptions are printed and not
     * propagated.
     */
    public void removeRoomMessages() throws Exception {
        try {
            chatRepository.syncRoom(getContext(), roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes a record for sending. The parameter shadows the room's Message field.
     * localMessageId, type, message, roomId and rawMessage are always written, and the other keys
     * are added only when their conditions hold.
     */
    public JSONObject buildMessageJson(MessageHistory message) throws Exception {
        JSONObject data = new JSONObject();

        data.put("localMessageId", message.getLocalMessageId());
        data.put("type", message.getType());
        data.put("message", message.getMessage());
        data.put("roomId", message.getRoomId());
        data.put("rawMessage", message.getRawMessage());

        if (message.getUrlPreview() != null) {
            UrlPreview urlPreviewData = message.getUrlPreview();
            // The preview is stored as a JSON string nested inside this object, not as a nested
            // JSON object.
            String linkPreviewData = GsonHolder.getGson().toJson(urlPreviewData);
            data.put("urlPreview", linkPreviewData);
        }
        if (message.getAttachment() != null && !TextUtils.isEmpty(message.getAttachment().getCaption())) {
            data.put("caption", message.getAttachment().getCaption());
        }
        if (message.getAttachment() != null && !TextUtils.isEmpty(message.getAttachment().getRawCaption())) {
            data.put("rawCaption", message.getAttachment().getRawCaption());
        }
        // A thumbnail is sent only for type "video" (compared case-insensitively), which matches
        // the lowercase "video" used by sendMediaAttachments.
        if (message.getType().equalsIgnoreCase("Video") && message.getAttachment() != null && !TextUtils.isEmpty(message.getAttachment().getThumbnail())) {
            data.put("thumbnail", message.getAttachment().getThumbnail());
        }

        if (message.getMentionUsers() != null && !message.getMentionUsers().isEmpty()) {

            // Mentions are reduced to unique userIds. For example, mentions A(3), A(3) and B(7)
            // give the ids 3 and 7, in HashSet iteration order.
            Set<MentionedUser> uniqueMentionUsers = new HashSet<>(message.getMentionUsers());
            List<Integer> uniqueMentionUserIds = new ArrayList<>();
            for (MentionedUser mentionedUser : uniqueMentionUsers
            ) {
                uniqueMentionUserIds.add(mentionedUser.getUserId());
            }
            data.put("mentionUsers", new JSONArray(uniqueMentionUserIds));

        }

        return data;
    }

    public void markRoomRead() {
        chatRepository.markRoomRead(getContext(), getRoomId());
    }

    public String getRoomId() {
        return roomId;
    }

    public MutableLiveData<Boolean> getLoadingLive() {
        return loading;
    }

    /**
     * Sends {"roomId": <roomId>} built by buildRoomJson.
     */
    public void requestRoomInfo() throws Exception {
        chatRepository.fetchRoomInfo(buildRoomJson());
    }

    /**
     * Handles two independent deletions: the JSON ids go to removeMessagesJson, and the Long ids
     * go to removeMessageIds. Each list is skipped when empty. messageIdsJson must be non-null
     * because its length is read unconditionally.
     */
    public void deleteMessages(JSONArray messageIdsJson, ArrayList<Long> messageIdsInLong) throws Exception {
        if (messageIdsJson.length() > 0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageIds", messageIdsJson);
            chatRepository.removeMessagesJson(jsonObject);
        }

        if (messageIdsInLong != null && messageIdsInLong.size() > 0) {
            chatRepository.removeMessageIds(messageIdsInLong.toArray(new Long[messageIdsInLong.size()]));
        }
    }

    public final JSONObject buildRoomJson() throws Exception {
        JSONObject data = new JSONObject();
        data.put("roomId", roomId);
        return data;
    }

    /**
     * Reads a static flag, so the value is shared by every instance and is not tied to this room.
     */
    public boolean isSendTimerActive() {
        return SendTimer.active;
    }

    public Message getMessage() {
        return message;
    }

    public LiveData<Integer> getPendingCountLive() {
        return pendingCountLive;
    }

    public MutableLiveData<MessageEvent> getMessageEvents() {
        return messageEvents;
    }

    public MutableLiveData<Boolean> getSendingState() {
        return sendingState;
    }

    /**
     * Builds the typing status text, falling back to the last message text.
     */
    public synchronized String buildTypingText() throws Exception {
        // Example: a group room where the map holds entries A then B gives lastUserName B and
        // lastSecondUserName A, and the text is built from the `and` resource. Three typists give
        // "3" followed by the people and are_typing resources. In an individual room, any typist
        // gives chat_typing plus "...". An empty map falls back to buildLastMessageText.
        String timerString = "";
        boolean istypingActive = false;

        if (typingUsers != null && typingUsers.size() > 0) {
            String lastUserName = "";
            String lastSecondUserName = "";
            List<String> strings = new ArrayList<>(typingUsers.values());

            if (strings.size() > 0) {
                lastUserName = strings.get(strings.size() - 1);
            }
            if (strings.size() == 2) {
                lastSecondUserName = strings.get(strings.size() - 2);
            }

            if (message.getRoomType().equalsIgnoreCase("group")) {
                if (strings.size() > 0) {
                    if (strings.size() == 1) {
                        timerString = lastUserName + getContext().getString(StringResourceIds.is_typing);
                        istypingActive = true;
                    } else if (strings.size() == 2) {
                        timerString = getContext().getString(StringResourceIds.and, lastUserName, lastSecondUserName + getContext().getString(StringResourceIds.are_typing));
                        istypingActive = true;
                    } else if (strings.size() > 2) {
                        timerString = strings.size() + getContext().getString(StringResourceIds.people) + getContext().getString(StringResourceIds.are_typing);
                        istypingActive = true;
                    }
                }
            } else {
                timerString = getContext().getString(StringResourceIds.chat_typing) + "...";
                istypingActive = true;
            }
        }
        if (!istypingActive) {
            timerString = buildLastMessageText();
        }

        return TextUtils.isEmpty(timerString) ? "" : timerString;
    }

    /**
     * Prefers the stored lastSeen and otherwise falls back to the room's original date. The result
     * is the last_message resource followed by the formatted date.
     */
    public final String buildLastMessageText() throws Exception {
        String lastSeen = null;
        if (!TextUtils.isEmpty(this.lastSeen)) {
            lastSeen = this.lastSeen;
        } else {
            lastSeen = message.getLastSeen();
        }
        return getContext().getResources().getString(StringResourceIds.last_message) + DateUtils.formatDateTimeLower(getContext(), lastSeen);
    }

    /**
     * Besides building the text, this stores the date in lastSeen, so later fallbacks from
     * clearTypingTask and buildTypingText show the newest date.
     */
    public final String buildLastSeenText(String lastSeenDate) throws Exception {
        lastSeen = lastSeenDate;
        return getContext().getResources().getString(StringResourceIds.last_message) + DateUtils.formatDateTimeLower(getContext(), lastSeenDate);
    }

    /**
     * Example: a start at 10000 with sendDelayMs 3000 gives an endTime of 13000. A run at 12800
     * fires because 12800 > 12750, while a run at 12700 does nothing. A later startSendTimer moves
     * lastStartMillis, so a stale run falls inside the window and is ignored.
     */
    public Runnable typingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long endTime = SendTimer.lastStartMillis + SendTimer.sendDelayMs;

            // Trigger Event only if the timer period is actually expired
            if (now > endTime - 250) {
                SendTimer.active = false;
                chatRepository.sendTypingStop(roomId);
            }
        }
    };

    public MutableLiveData<String> getTypingText() {
        return typingText;
    }

    /**
     * Unlike buildLastSeenText, this only updates the displayed text and leaves the lastSeen field
     * unchanged.
     */
    public final void updateLastSeen(String lastSeenDate) {
        try {
            if (!TextUtils.isEmpty(lastSeenDate)) {
                typingText.setValue(getContext().getResources().getString(StringResourceIds.last_message) + DateUtils.formatDateTimeLower(getContext(), lastSeenDate));
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * args[0] is expected to be JSON shaped like {"data":{"roomId","userId","userName"}}. Events
     * for other rooms leave the map unchanged. Parse failures go to handleError, and the status
     * text is still rebuilt and published.
     */
    @Override
    public void onTypingStart(Object... args) {
        Utilities.debugLog("onTyping Start Receive", args[0].toString());

        // Post a timer to hide the typing
        SendTimer.handler.removeCallbacks(clearTypingTask);
        SendTimer.handler.postDelayed(clearTypingTask, SendTimer.typingTimeoutMs);

        Observable.just(typingUsers)
                .map(new Function<HashMap<Integer, String>, Object>() {
                    @Override
                    public String apply(HashMap<Integer, String> integerStringHashMap) throws Exception {
                        String typingUserData = args[0].toString();
                        try {
                            if (!TextUtils.isEmpty(typingUserData)) {
                                JSONObject typingUserDataObject = new JSONObject(typingUserData);
                                if (typingUserDataObject.has("data")) {

                                    JSONObject data = typingUserDataObject.getJSONObject("data");
                                    if (data.has("roomId")) {

                                        String currentRoomId = data.getString("roomId");
                                        if (!TextUtils.isEmpty(currentRoomId) && roomId.equals(currentRoomId)) {

                                            if (data.has("userId")) {
                                                if (typingUsers.containsKey(data.getInt("userId"))) {
                                                    // In a LinkedHashMap, put on an existing key keeps
                                                    // its old position. Removing first moves the user to
                                                    // the end, making them the most recent typist.
                                                    typingUsers.remove(data.getInt("userId"));
                                                }
                                                typingUsers.put(data.getInt("userId"), data.getString("userName"));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            handleError(e);
                        }
                        return buildTypingText();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(typingObserver);

    }

    /**
     * Removes the sender's userId from typingUsers and republishes the status text. Unlike
     * onTypingStart, no roomId check is made, so removal is by userId alone.
     */
    @Override
    public void onTypingEnd(Object... args) {
        Utilities.debugLog("onTyping End Receive", args[0].toString());
        Observable.just(typingUsers)
                .map(new Function<HashMap<Integer, String>, Object>() {
                    @Override
                    public String apply(HashMap<Integer, String> integerStringHashMap) throws Exception {
                        String typingUserData = args[0].toString();
                        try {
                            if (!TextUtils.isEmpty(typingUserData)) {
                                JSONObject typingUserDataObject = new JSONObject(typingUserData);
                                if (typingUserDataObject.has("data")) {

                                    JSONObject data = typingUserDataObject.getJSONObject("data");
                                    if (data != null && data.has("userId")) {

                                        if (typingUsers != null && !typingUsers.isEmpty()) {

                                            // Remove the user id from hash map
                                            typingUsers.remove(data.getInt("userId"));
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            handleError(e);
                        }
                        return buildTypingText();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(typingObserver);
    }

    @Override
    public void onJoined(Object... args) {

    }

    @Override
    public void onMessageReceived(Object... args) {

    }

    /**
     * Shows the new last-seen date and stores it in lastSeen through buildLastSeenText. Failures
     * are logged rather than sent to handleError.
     */
    @Override
    public void onLastSeen(String date) {
        try {
            typingText.setValue(buildLastSeenText(date));
        } catch (Exception e) {
            Utilities.Log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageUpdated(Object... args) {

    }

    public LiveData<MessageList<MessageHistory>> getMessages() {
        return messages;
    }

    public MutableLiveData<Throwable> getFailureLive() {
        return failureLive;
    }

    public MutableLiveData<Throwable> getCompletionLive() {
        return completionLive;
    }

    /**
     * Requests a preview on the io scheduler and unwraps it with extractUrlPreview. Success sets
     * urlPreviewLive through urlPreviewObserver, while an unsuccessful response becomes an
     * ErrorException that is only logged.
     */
    public void fetchUrlPreview(String urlPreviewRequestJson) {
        ApiClient.getInstance()
                .getUrlPreview(urlPreviewRequestJson)
                .subscribeOn(Schedulers.io())
                .map(this::extractUrlPreview)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(urlPreviewObserver);
    }

    public Observer<UrlPreview> urlPreviewObserver = new Observer<UrlPreview>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(UrlPreview urlPreview) {
            urlPreviewLive.setValue(urlPreview);
        }

        @Override
        public void onError(Throwable e) {
            Utilities.Log(e);
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Turns an unsuccessful response into an ErrorException carrying the model's error message;
     * otherwise it returns the payload.
     */
    public final UrlPreview extractUrlPreview(BaseModel<UrlPreview> model) throws Exception {
        if (!model.isSuccessful())
            throw new ErrorException(model.getErrorMessage());

        return model.getData();
    }

    public LiveData<UrlPreview> getUrlPreviewLive() {
        return urlPreviewLive;
    }

    /**
     * Works in two passes. First, picker results are converted to MediaDataForCaption by casting
     * each element to AlbumFile, AudioFile or DocFile according to the type. Then each item
     * becomes an Attachment passed to sendAttachmentMessage with the same caption. Any other
     * MediaType produces nothing.
     */
    public void sendMediaAttachments(String caption, MediaPicker.MediaType type, ArrayList result) {
        ArrayList<MediaDataForCaption> mediaDataForCaptions = new ArrayList<>();

        if (type == MediaPicker.MediaType.IMAGE || type == MediaPicker.MediaType.VIDEO) {

            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    if (type == MediaPicker.MediaType.IMAGE) {
                        MediaDataForCaption mediaDataForCaption = new MediaDataForCaption();
                        mediaDataForCaption.setMediaType("image");
                        mediaDataForCaption.setPath(((AlbumFile) result.get(i)).getPath());
                        mediaDataForCaption.setName(((AlbumFile) result.get(i)).getFileName());
                        mediaDataForCaption.setFileSize(((AlbumFile) result.get(i)).getSize());
                        mediaDataForCaption.setMimeType(((AlbumFile) result.get(i)).getMimeType());
                        mediaDataForCaption.setVideo(false);
                        mediaDataForCaptions.add(mediaDataForCaption);
                    } else if (type == MediaPicker.MediaType.VIDEO) {
                        MediaDataForCaption mediaDataForCaption = new MediaDataForCaption();
                        mediaDataForCaption.setMediaType("video");
                        mediaDataForCaption.setVideo(true);
                        mediaDataForCaption.setPath(((AlbumFile) result.get(i)).getVideoPath());
                        mediaDataForCaption.setName(((AlbumFile) result.get(i)).getFileName());
                        mediaDataForCaption.setMimeType(((AlbumFile) result.get(i)).getMimeType());
                        mediaDataForCaption.setFileSize(((AlbumFile) result.get(i)).getSize());

                        // Integrate thumbnail
                        mediaDataForCaption.setThumbnailPath(((AlbumFile) result.get(i)).getPath());

                        mediaDataForCaptions.add(mediaDataForCaption);
                    }
                }
            }
        } else if (type == MediaPicker.MediaType.PICK_AUDIO) {

            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    MediaDataForCaption mediaDataForCaption = new MediaDataForCaption();
                    mediaDataForCaption.setMediaType("audio");
                    mediaDataForCaption.setPath(((AudioFile) result.get(i)).getPath());
                    mediaDataForCaption.setName(((AudioFile) result.get(i)).getName());
                    mediaDataForCaption.setVideo(false);
                    mediaDataForCaptions.add(mediaDataForCaption);
                }
            }


        } else if (type == MediaPicker.MediaType.DOCUMENTS) {

            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    MediaDataForCaption mediaDataForCaption = new MediaDataForCaption();
                    mediaDataForCaption.setMediaType("document");
                    mediaDataForCaption.setPath(((DocFile) result.get(i)).getPath());
                    mediaDataForCaption.setName(((DocFile) result.get(i)).getName());
                    mediaDataForCaption.setFileSize(((DocFile) result.get(i)).getSize());
                    mediaDataForCaption.setMimeType(((DocFile) result.get(i)).getMimeType());
                    mediaDataForCaption.setFileName(((DocFile) result.get(i)).getFileName());
                    mediaDataForCaption.setThumbnail(((DocFile) result.get(i)).getThumbnail());
                    mediaDataForCaption.setVideo(false);
                    mediaDataForCaptions.add(mediaDataForCaption);
                }
            }
        }


        if (mediaDataForCaptions.size() > 0) {
            for (int j = 0; j < mediaDataForCaptions.size(); j++) {

                Attachment attachment = new Attachment();
                attachment.setSelected(true);
                attachment.setAttachmentType(0);

                if (!TextUtils.isEmpty(mediaDataForCaptions.get(j).getCaption())) {
                    attachment.setCaption(mediaDataForCaptions.get(j).getCaption());
                }
                if (!TextUtils.isEmpty(mediaDataForCaptions.get(j).getRawCaption())) {
                    attachment.setRawCaption(mediaDataForCaptions.get(j).getRawCaption());
                }
                if (mediaDataForCaptions.get(j).getMentionUsers() != null && !mediaDataForCaptions.get(j).getMentionUsers().isEmpty()) {
                    attachment.setMentionUsers(mediaDataForCaptions.get(j).getMentionUsers());
                }
                // isVideo is checked first. The other branches match the media type string, so an
                // item matching none of them is skipped.
                if (mediaDataForCaptions.get(j).isVideo()) {
                    attachment.setVideo(true);
                    attachment.setFileUrl(mediaDataForCaptions.get(j).getPath());
                    attachment.setThumbnail(mediaDataForCaptions.get(j).getThumbnailPath());
                    sendAttachmentMessage("video", caption, attachment);
                } else if (mediaDataForCaptions.get(j).getMediaType().equalsIgnoreCase("image")) {
                    attachment.setVideo(false);
                    attachment.setFileUrl(mediaDataForCaptions.get(j).getPath());
                    attachment.setThumbnail(mediaDataForCaptions.get(j).getPath());
                    sendAttachmentMessage("image", caption, attachment);
                } else if (mediaDataForCaptions.get(j).getMediaType().equalsIgnoreCase("audio")) {
                    attachment.setVideo(false);
                    attachment.setFileUrl(mediaDataForCaptions.get(j).getPath());
                    attachment.setThumbnail(mediaDataForCaptions.get(j).getPath());
                    sendAttachmentMessage("audio", caption, attachment);
                } else if (mediaDataForCaptions.get(j).getMediaType().equalsIgnoreCase("document")) {
                    attachment.setVideo(false);
                    attachment.setFileUrl(mediaDataForCaptions.get(j).getPath());
                    attachment.setThumbnail(mediaDataForCaptions.get(j).getPath());
                    attachment.setFileName(mediaDataForCaptions.get(j).getFileName());
                    attachment.setFileSize(mediaDataForCaptions.get(j).getFileSize());
                    sendAttachmentMessage("document", caption, attachment);
                }
            }
        }
        // The picking flag is cleared after all items are handed off, including when the result
        // was empty or the type was unsupported.
        AppPreferences.mediaPickInProgress = false;
    }
}
