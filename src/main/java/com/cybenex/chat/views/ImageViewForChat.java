/*
 * Shows the picture for an image or video message bubble and, for the user's own images that exist
 * only on the device, starts their upload. setChatImageView picks a source (video thumbnail, then
 * the message's file url, then the attachment's image url), loads it with Glide or clears the
 * view, and then calls uploadIfLocal. On a successful upload the attachment gets the server's key
 * and url, the message text is rewritten to name that key, and ChatRepository saves the message
 * again. The attachment's uploading flag is the shared state that stops repeated binds from
 * starting a second upload.
 */
package com.cybenex.chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.cybenex.chat.new_models.Attachment;
import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.util.Utilities;

import org.json.JSONObject;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;

import api.ApiClient;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import repository.ChatRepository;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picture of an outgoing image or video message: the local or uploaded file for an image, the
 * thumbnail for a video. An own image still on the device is uploaded to rooms/image; the message
 * then names the upload's key and is stored again, ready to be sent.
 */
public class ImageViewForChat extends AppCompatImageView {

    public ImageViewForChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChatImageView(MessageHistory messageHistory) {
        String source = null;
        // For a video the thumbnail is tried first. An empty thumbnail falls through to the checks
        // below.
        if (messageHistory.getAttachment() != null && "video".equalsIgnoreCase(messageHistory.getType())) {
            source = messageHistory.getAttachment().getThumbnail();
        }
        if (TextUtils.isEmpty(source)) {
            // Next comes the message's own file url, then the attachment's image url. For example,
            // an image with an empty fileUrl but an attachment image url loads the attachment's
            // url.
            source = !TextUtils.isEmpty(messageHistory.getFileUrl()) ? messageHistory.getFileUrl()
                    : messageHistory.getAttachment() != null ? messageHistory.getAttachment().getImageUrl() : null;
        }
        if (TextUtils.isEmpty(source)) {
            // When no source is found, clearImage stops any pending Glide load, so a recycled view
            // does not keep showing an earlier message's picture.
            clearImage();
        } else {
            Glide.with(this).load(source).into(this);
        }
        uploadIfLocal(messageHistory);
    }

    private void uploadIfLocal(final MessageHistory messageHistory) {
        final Attachment attachment = messageHistory.getAttachment();
        // Uploads only when the message is an own image message whose attachment has a file path,
        // has no key yet and has no upload running. A key means the file was already uploaded. The
        // uploading flag keeps a rebind during an upload from starting a second request.
        if (!"image".equalsIgnoreCase(messageHistory.getType()) || !messageHistory.isOwnMessage() || attachment == null
                || !TextUtils.isEmpty(attachment.getKey()) || attachment.isUploading() || TextUtils.isEmpty(attachment.getFilePath())) {
            return;
        }
        File file = new File(attachment.getFilePath().replace("file://", ""));
        if (!file.exists()) {
            return;
        }
        // Set before the request so that a rebind arriving before the answer sees the attachment
        // as busy. Both callbacks clear it again.
        attachment.setUploading(true);
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        ApiClient.getInstance().sendBatch(Collections.singletonList(part)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IllegalStateException("Upload failed: HTTP " + response.code());
                    }
                    JSONObject uploaded = new JSONObject(response.body().string()).getJSONObject("data");
                    attachment.setKey(uploaded.getString("key"));
                    attachment.setFileUrl(uploaded.getString("url"));
                    messageHistory.setMessage(MessageFormat.format("app:///?{0}={1}", messageHistory.getType(), attachment.getKey()));
                    ChatRepository.getInstance().saveMessage(getContext(), messageHistory);
                } catch (Exception e) {
                    // A non-2xx code, an empty body, or a missing "data", "key" or "url" all land
                    // here and are only logged. A failure here leaves the key unset or set without
                    // the message being saved, depending on where it fails.
                    Utilities.Log(e);
                } finally {
                    attachment.setUploading(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                attachment.setUploading(false);
                Utilities.Log(t);
            }
        });
    }

    /** Cancels a pending load and empties the view, so a recycled row shows nothing stale. */
    public void clearImage() {
        Glide.with(this).clear(this);
        setImageDrawable(null);
    }
}
