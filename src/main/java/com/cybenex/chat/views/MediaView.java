/*
 * Base class for chat bubbles that carry an audio or document file. It inflates the subclass
 * layout from getResourceId and lays a centered upload spinner and retry button over that layout.
 * uploadAttachment sends the attachment's local file as multipart "files" with the message type as
 * key. findUploaded then locates the returned entry. On success the attachment takes the key and
 * url, the message text is rewritten and saved through ChatRepository. finishUpload switches the
 * spinner and retry views and calls the subclass hooks on the main thread. The uploadStarted and
 * uploading flags record whether an upload is running or done.
 */
package com.cybenex.chat.views;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cybenex.chat.new_models.Attachment;
import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.customview.BaseRelativeLayout;
import com.cybenex.util.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;

import api.ApiClient;
import app.util.ClickListenerWrapper;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import repository.ChatRepository;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the chat bubbles that carry a file (audio, document). It inflates the subclass layout
 * (getResourceId) and lays an upload spinner and a retry button over it. A picked file that is
 * still local is uploaded to rooms/attachment/{type}; on success the attachment gets the server's
 * key and url and the message is stored again as uploaded, ready to be sent.
 */
public abstract class MediaView extends BaseRelativeLayout implements View.OnClickListener {

    public Context context;
    public View contentView;
    public ImageView retryView;
    public ProgressBar uploadProgress;
    /**
     * Set to true when an upload begins and reset to false only on failure. After a success it
     * stays true.
     */
    public boolean uploadStarted;
    public MessageHistory messageInfo;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // With attachToRoot set to true, inflate returns this layout itself, so contentView refers
        // to this view, not to the inflated child.
        contentView = LayoutInflater.from(context).inflate(getResourceId(), this, true);

        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        uploadProgress = new ProgressBar(context);
        uploadProgress.setIndeterminate(true);
        uploadProgress.setVisibility(GONE);
        // The spinner and the retry button are added after the inflated content, so they are drawn
        // over it, both centered in this layout.
        addView(uploadProgress, center);

        retryView = new ImageView(context);
        retryView.setImageResource(android.R.drawable.ic_popup_sync);
        retryView.setVisibility(GONE);
        // Taps reach this view's onClick through ClickListenerWrapper. This abstract class
        // declares View.OnClickListener without defining onClick, so each subclass decides what a
        // retry tap does.
        retryView.setOnClickListener(new ClickListenerWrapper(this));
        // Gets its own copy of the centered params, so the spinner and the retry button each hold
        // their own LayoutParams.
        addView(retryView, new LayoutParams(center));
    }

    public abstract int getResourceId();

    public abstract MessageHistory getMessageHistory() throws Exception;

    public abstract void handlePendingUpload(MessageHistory messageHistory) throws Exception;

    public abstract void onUploadProgress(int progress) throws Exception;

    public abstract void onUploadStarted() throws Exception;

    public abstract void onUploadCompleted() throws Exception;

    public abstract void onUploadFailed() throws Exception;

    public void setMessageInfo(MessageHistory messageHistory) throws Exception {
        this.messageInfo = messageHistory;
    }

    /** Back to the idle look: no spinner, no retry button. */
    public void resetUploadViews() {
        uploadProgress.setVisibility(GONE);
        retryView.setVisibility(GONE);
    }

    public void showUploadComplete() {
        resetUploadViews();
    }

    private void showUploadFailed() {
        uploadProgress.setVisibility(GONE);
        retryView.setVisibility(VISIBLE);
    }

    /** Uploads the local file of the message's attachment. */
    public void uploadAttachment(MessageHistory messageHistory) {
        final Attachment attachment = messageHistory.getAttachment();
        // With no attachment or an empty url, it returns without changing any view.
        if (attachment == null || TextUtils.isEmpty(attachment.getUrl())) {
            return;
        }
        File file = new File(attachment.getUrl().replace("file://", ""));
        // If the local file is gone, the retry button is shown at once and no request is sent.
        if (!file.exists()) {
            showUploadFailed();
            return;
        }
        // The flags and views are switched before the request. An exception from the subclass hook
        // is only logged, and the upload still goes ahead.
        uploadStarted = true;
        attachment.setUploading(true);
        retryView.setVisibility(GONE);
        uploadProgress.setVisibility(VISIBLE);
        try {
            onUploadStarted();
        } catch (Exception e) {
            Utilities.Log(e);
        }
        // Falls back to generic binary when the attachment carries no MIME type.
        String mimeType = !TextUtils.isEmpty(attachment.getMimeType()) ? attachment.getMimeType() : "application/octet-stream";
        MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName(),
                RequestBody.create(MediaType.parse(mimeType), file));
        // The message type, for example "audio", is passed as the upload key.
        ApiClient.getInstance().sendBatchWithKey(Collections.singletonList(part), messageHistory.getType())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // An unsuccessful response, an empty body or a body without a key
                            // entry leaves uploaded as null. That throws, and the catch below runs
                            // the failure path.
                            JSONObject uploaded = response.isSuccessful() && response.body() != null
                                    ? findUploaded(new JSONObject(response.body().string())) : null;
                            if (uploaded == null) {
                                throw new IllegalStateException("Upload failed: HTTP " + response.code());
                            }
                            attachment.setKey(uploaded.optString("key"));
                            // The attachment's file url is replaced only when the server sent a
                            // non-empty url; otherwise it keeps its previous value.
                            if (!TextUtils.isEmpty(uploaded.optString("url"))) {
                                attachment.setFileUrl(uploaded.optString("url"));
                            }
                            messageHistory.setMessage(MessageFormat.format("app:///?{0}={1}",
                                    messageHistory.getType(), attachment.getKey()));
                            ChatRepository.getInstance().saveMessage(context, messageHistory);
                            finishUpload(attachment, true);
                        } catch (Exception e) {
                            Utilities.Log(e);
                            finishUpload(attachment, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Utilities.Log(t);
                        finishUpload(attachment, false);
                    }
                });
    }

    /** The uploaded file entry: the body itself, its "data" object, or the first of its "data" array. */
    private static JSONObject findUploaded(JSONObject body) {
        // Worked cases: {"data":[{"key":"a"}]} gives the first array element; {"data":{"key":"a"}}
        // gives that object; {"key":"a"} gives the body. {"data":[]} falls back to the body, and
        // when the body has no "key" the result is null.
        Object data = body.opt("data");
        if (data instanceof JSONArray && ((JSONArray) data).length() > 0) {
            data = ((JSONArray) data).opt(0);
        }
        JSONObject entry = data instanceof JSONObject ? (JSONObject) data : body;
        return entry.has("key") ? entry : null;
    }

    private void finishUpload(Attachment attachment, boolean success) {
        // Runs on the main thread whichever thread the callback arrives on, because it changes
        // views. It clears the uploading flag in both outcomes.
        mainHandler.post(() -> {
            attachment.setUploading(false);
            try {
                if (success) {
                    showUploadComplete();
                    onUploadCompleted();
                } else {
                    // After a failure uploadStarted goes back to false, so a retry is free to
                    // start a new upload.
                    uploadStarted = false;
                    showUploadFailed();
                    onUploadFailed();
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        });
    }

    /** Saves the file at url to the public Downloads folder through the system download manager. */
    public void downloadFile(String url) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a download manager or with an empty url, nothing is queued.
        if (manager == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        manager.enqueue(request);
    }
}
