package com.cybenex.chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.cybenex.chat.new_models.MessageHistory;

/**
 * Picture of an outgoing image or video message: the local or uploaded file for an image, the
 * thumbnail for a video.
 */
public class ImageViewForChat extends AppCompatImageView {

    public ImageViewForChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChatImageView(MessageHistory messageHistory) {
        String source = null;
        if (messageHistory.getAttachment() != null && "video".equalsIgnoreCase(messageHistory.getType())) {
            source = messageHistory.getAttachment().getThumbnail();
        }
        if (TextUtils.isEmpty(source)) {
            source = !TextUtils.isEmpty(messageHistory.getFileUrl()) ? messageHistory.getFileUrl()
                    : messageHistory.getAttachment() != null ? messageHistory.getAttachment().getImageUrl() : null;
        }
        if (TextUtils.isEmpty(source)) {
            clearImage();
        } else {
            Glide.with(this).load(source).into(this);
        }
    }

    /** Cancels a pending load and empties the view, so a recycled row shows nothing stale. */
    public void clearImage() {
        Glide.with(this).clear(this);
        setImageDrawable(null);
    }
}
