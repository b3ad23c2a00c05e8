/*
 * The view tracks whether a picture is present through hasImage, which each of the three image
 * setters updates, and onDraw uses that flag to choose between the normal image drawing and a
 * painted initial. The optional circular clip is applied before either branch, so the photo and
 * the initials are both cut to the circle.
 */
package com.cybenex.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A profile picture: the photo once one is set, otherwise the person's initials on a coloured
 * background whose colour follows the first letter. Drawn as a circle when oval is set.
 */
public class AlphabetImageView extends AppCompatImageView {

    /**
     * Indexed by the upper-cased first letter's char code modulo the array length: for "a", 'A' is
     * 65, and 65 % 8 = 1 picks the second entry.
     */
    private static final int[] COLORS = {
            0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC, 0xFFA1887F, 0xFF90A4AE
    };

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private String letter;
    private boolean oval;
    private boolean hasImage;

    public AlphabetImageView(Context context) {
        super(context);
        init();
    }

    public AlphabetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    /** The initials to show while there is no photo. */
    public void setLetter(String letter) {
        this.letter = letter;
        // A null or empty letter keeps the previous background colour, and onDraw then paints
        // nothing in place of a photo.
        if (!TextUtils.isEmpty(letter)) {
            backgroundPaint.setColor(COLORS[Character.toUpperCase(letter.charAt(0)) % COLORS.length]);
        }
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        hasImage = bitmap != null;
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        hasImage = drawable != null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads the drawable back, so a resource that yields no drawable counts as no image.
        hasImage = getDrawable() != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (oval) {
            clip.reset();
            clip.addCircle(width / 2, height / 2, Math.min(width, height) / 2, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        if (hasImage) {
            super.onDraw(canvas);
        } else if (!TextUtils.isEmpty(letter)) {
            canvas.drawRect(0, 0, width, height, backgroundPaint);
            // The text is 40% of the shorter side, e.g. 40 px on a 100 x 120 view.
            textPaint.setTextSize(Math.min(width, height) * 0.4f);
            // Centres the glyphs vertically: ascent is negative, so subtracting half of descent
            // plus ascent moves the baseline down by half the text height.
            float baseline = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(letter.toUpperCase(), width / 2, baseline, textPaint);
        }
    }
}
