/*
 * Pairs an image view with an ImageAttacher set from outside. The only behaviour it adds is that
 * replacing the drawable calls update() on the attacher, when one is set.
 */
package com.cybenex.hemediapicker.album.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import zoom.ImageAttacher;

/** An ImageView that zooms through its ImageAttacher and refits each new image. */
public class AttacherImageView extends AppCompatImageView {

    private ImageAttacher attacher;

    public AttacherImageView(Context context) {
        super(context);
    }

    public AttacherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAttacher(ImageAttacher attacher) {
        this.attacher = attacher;
    }

    public ImageAttacher getAttacher() {
        return attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super call comes first so the attacher sees the new drawable. Before setAttacher is
        // called, images are shown without any update.
        if (attacher != null) attacher.update();
    }
}
