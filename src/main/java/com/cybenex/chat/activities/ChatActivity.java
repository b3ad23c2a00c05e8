/*
 * Runs one chat room screen, with its views built in code. All data goes through a ChatViewModel,
 * created with the intent extras. The activity observes three LiveData streams: the message list,
 * which goes to the adapter and also triggers read, unread and media-sync calls on each change;
 * the typing/last-seen text; and the link preview. The text box both starts the view model's send
 * timer and asks for a preview of the first link typed. sendText attaches that preview only while
 * the text still contains the link. Picker results and row actions arrive through the three
 * listener interfaces the activity implements.
 */
package com.cybenex.chat.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.chat.new_models.Message;
import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import api.GsonHolder;
import app.chat.MessageAdapter;
import app.res.StringResourceIds;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import media.picker.MediaPicker;
import chatroom.viewmodel.ChatViewModel;

/**
 * One chat room: the messages (MessageAdapter), the typing / last-seen line, a text box that sends
 * text messages (with the preview of a typed link), an attach button that sends what the media
 * picker returns, and a long press on an own message that deletes it. What the room shows counts as
 * read. Opened with the conversation's Message under "extra_para_message".
 */
public class ChatActivity extends AppCompatActivity implements MessageAdapter.MessageActionListener,
        MediaPicker.ActivityHost, MediaPicker.PickCallback<Object> {

    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    public static final String EXTRA_MESSAGE = "extra_para_message";
    public static final String EXTRA_LAST_SEEN = "LAST_SEEN_DATE";

    public ChatViewModel viewModel;
    public MessageAdapter adapter;
    public RecyclerView messageList;
    public TextView titleView;
    public TextView statusView;
    public EditText inputView;
    public TextView previewView;
    public UrlPreview urlPreview;
    public String previewUrl;

    /** extras, when given, travel along with the conversation (e.g. content to share into it). */
    public static void startChatActivity(Activity activity, Message message, Bundle extras) {
        // message must be non-null, since its last-seen value is read below.
        Intent intent = new Intent(activity, ChatActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after putExtras, so these two keys override any same-named keys in extras.
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_LAST_SEEN, message.getLastSeen());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras an empty Bundle is used, so getParcelable and the view model never
        // receive null. message may then be null, and buildViews then leaves the title empty.
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Message message = extras.getParcelable(EXTRA_MESSAGE);
        buildViews(message);

        final Application application = getApplication();
        // The factory passes application and extras to ChatViewModel. ViewModelProvider keeps the
        // instance for this activity across configuration changes, so create runs only when none
        // exists yet.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new ChatViewModel(application, extras);
            }
        }).get(ChatViewModel.class);

        adapter = new MessageAdapter(this);
        messageList.setAdapter(adapter);
        viewModel.getMessages().observe(this, messages -> {
            // A fresh copy of the list is handed over each time. The scroll to the last row sits
            // in the callback, so it uses the item count after the update; an empty list skips it.
            adapter.submitList(messages != null ? new ArrayList<>(messages) : null, () -> {
                if (adapter.getItemCount() > 0) {
                    messageList.scrollToPosition(adapter.getItemCount() - 1);
                }
            });
            // These three calls run on every emission of the message list, not only on the first
            // load.
            viewModel.markRoomRead();
            viewModel.fetchUnreadMessageIds();
            viewModel.syncUploadedButUnsentMedia();
        });
        viewModel.getTypingText().observe(this, text -> statusView.setText(text));
        // urlPreview keeps the last preview for sendText; a null preview hides the line.
        viewModel.getUrlPreviewLive().observe(this, preview -> {
            urlPreview = preview;
            previewView.setText(preview != null ? preview.getTitle() : null);
            previewView.setVisibility(preview != null ? View.VISIBLE : View.GONE);
        });
    }

    private void buildViews(Message message) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8 dp in pixels. Example: at density 2.0 this is 16 px; the cast truncates fractions.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setPadding(padding, padding, padding, 0);
        if (message != null) {
            // Group rooms show the group name; other rooms show the other person's first and last
            // name.
            titleView.setText("group".equalsIgnoreCase(message.getRoomType()) ? message.getGroupName()
                    : Utilities.getUserName(message.getFirstName(), message.getLastName()));
        }
        root.addView(titleView);
        statusView = new TextView(this);
        statusView.setPadding(padding, 0, padding, padding);
        root.addView(statusView);

        messageList = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input row.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        // Height 0 with weight 1 lets the list take all the height left between the header lines
        // and the input row.
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The long-press listener is set each time a row attaches, because rows are recycled. The
        // position is looked up at click time and may be -1, which confirmDelete rejects.
        messageList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View row) {
                // Returns confirmDelete's result, so the long press counts as handled only when
                // the dialog is shown.
                row.setOnLongClickListener(v -> confirmDelete(messageList.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });
        previewView = new TextView(this);
        previewView.setPadding(padding, 0, padding, 0);
        previewView.setVisibility(View.GONE);
        root.addView(previewView);

        LinearLayout inputRow = new LinearLayout(this);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputView = new EditText(this);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Any non-empty text starts the send timer once; keystrokes while it runs do
                    // not restart it. Errors are logged and not thrown out of the watcher.
                    if (s.length() > 0 && !viewModel.isSendTimerActive()) {
                        viewModel.startSendTimer();
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fetches a new preview only when the first link differs from the last one
                // fetched. Editing text around an unchanged link fetches nothing, but each change
                // to the link itself, even while it is typed, fetches again.
                Matcher link = LINK.matcher(s);
                if (link.find() && !link.group().equals(previewUrl)) {
                    previewUrl = link.group();
                    viewModel.fetchUrlPreview(previewUrl);
                }
            }
        });
        inputRow.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageButton attachButton = new ImageButton(this);
        attachButton.setImageResource(android.R.drawable.ic_menu_add);
        // Offers images, audio and documents. The activity is passed as picker host and as
        // callback, so results arrive in onResult, onError and onDocumentPick.
        attachButton.setOnClickListener(v -> MediaPicker.launchPicker(this, new MediaPicker.MediaType[]{
                        MediaPicker.MediaType.IMAGE, MediaPicker.MediaType.PICK_AUDIO, MediaPicker.MediaType.DOCUMENTS},
                true, true, false, null, false, false, new java.util.HashMap<String, String>(), this));
        inputRow.addView(attachButton);
        ImageButton sendButton = new ImageButton(this);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setOnClickListener(v -> sendText());
        inputRow.addView(sendButton);
        root.addView(inputRow);
        setContentView(root);
    }

    private void sendText() {
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The preview JSON is attached only if a preview is loaded and the text still contains the
        // URL it was fetched for. Example: if the user deletes the link before sending, the
        // message goes out with a null preview.
        String preview = urlPreview != null && previewUrl != null && text.contains(previewUrl)
                ? GsonHolder.getGson().toJson(urlPreview) : null;
        viewModel.sendMessageWithMentions("text", text, preview, text, new ArrayList<>());
        // Clearing the box, previewUrl and the live preview resets the state, so the next link
        // typed fetches afresh. The observer then hides previewView.
        inputView.setText("");
        previewUrl = null;
        viewModel.urlPreviewLive.setValue(null);
    }

    /** Asks before deleting an own message: on the server when it has a server id, else here. */
    private boolean confirmDelete(int position) {
        // A position outside the adapter's range, including -1 from a row no longer bound, gives
        // null and so no dialog.
        final MessageHistory msg = position >= 0 && position < adapter.getItemCount() ? adapter.getItem(position) : null;
        if (msg == null || !msg.isOwnMessage() || msg.isDeleted()) {
            return false;
        }
        new AlertDialog.Builder(this)
                .setMessage(StringResourceIds.chat_msg_delete_text)
                .setNegativeButton(StringResourceIds.cancel, null)
                .setPositiveButton(StringResourceIds.delete, (dialog, which) -> {
                    try {
                        ArrayList<Long> localKeys = new ArrayList<>();
                        JSONArray ids = new JSONArray();
                        // An empty server id means the message exists only locally, so it is
                        // removed by its local key. Otherwise its server id goes to the server.
                        // Either way, one of the two collections passed stays empty.
                        if (TextUtils.isEmpty(msg.getMessageId())) {
                            localKeys.add(msg.getMessageKey());
                        } else {
                            ids.put(msg.getMessageId());
                        }
                        viewModel.deleteMessages(ids, localKeys);
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                })
                .show();
        return true;
    }

    /** What the media picker returns: each picked file becomes a message of its own. */
    @Override
    public void onResult(MediaPicker.MediaType type, ArrayList<Object> items) {
        // The box's current trimmed text goes along with the picked items; the box is not cleared
        // here.
        viewModel.sendMediaAttachments(inputView.getText().toString().trim(), type, items);
    }

    @Override
    public void onError(String error) {
        Utilities.e("ChatActivity", error);
    }

    /** Documents on newer systems: the picker's own document flow. */
    @Override
    public void onDocumentPick(Boolean aBoolean, MediaPicker.MediaType mediaType) {
        // Both arguments are ignored; the picker's document flow reports back through this same
        // callback.
        MediaPicker.pickDocument(this, this);
    }

    /**
     * "audio_status" tells the row at position that another row started playing, so it is
     * rebound (and paused); any other action opens the message's file or link.
     */
    @Override
    public void onMessageAction(int position, String actionType, MessageHistory msg, View view) {
        if ("audio_status".equals(actionType)) {
            if (position >= 0 && position < adapter.getItemCount()) {
                adapter.notifyItemChanged(position);
            }
            return;
        }
        // The attachment URL wins over the link preview's URL. With neither, or an empty one,
        // nothing opens.
        String target = msg == null ? null
                : msg.getAttachment() != null ? msg.getAttachment().getUrl()
                : msg.getUrlPreview() != null ? msg.getUrlPreview().getUrl() : null;
        if (!TextUtils.isEmpty(target)) {
            try {
                // When no app handles the URL, the exception from startActivity is logged and the
                // screen stays as it is.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }
}
