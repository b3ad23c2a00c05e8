/*
 * Builds a horizontal card in code: a 64dp image, a weighted column with a title and a description
 * of up to two lines each, and a 32dp close button; the card starts hidden. setData hands this
 * view and the preview to a new UrlPreviewPresenter, which answers through the UrlPreviewView
 * methods below. Each show method makes the card visible, and hidePreview and clear hide it.
 */
package com.cybenex.socialfeed.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.socialfeed.presenters.UrlPreviewPresenter;
import gf.UrlPreviewView;

/**
 * The link preview card of a post or of the post composer: image, title, description and a close
 * button. setData shows a preview through UrlPreviewPresenter, which hides the card when the
 * preview has neither text nor image.
 */
public class UrlPreview extends LinearLayout implements UrlPreviewView {

    /**
     * Public so callers can reach the views directly; the card itself sets no click handling on
     * the close button.
     */
    public final ImageView imageView;
    public final TextView titleText;
    public final TextView descriptionText;
    public final ImageView closeButton;

    public UrlPreview(Context context) {
        this(context, null);
    }

    public UrlPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(64);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(size, size));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        titleText = new TextView(context);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        descriptionText = new TextView(context);
        descriptionText.setMaxLines(2);
        descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(titleText);
        texts.addView(descriptionText);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(closeButton, new LayoutParams(dp(32), dp(32)));

        // Hidden until a preview is shown, so an empty card takes no space.
        setVisibility(GONE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(com.cybenex.socialfeed.newmodels.UrlPreview preview) {
        // A new presenter is made on every call and nothing here keeps it or the preview.
        new UrlPreviewPresenter(this, preview).load();
    }

    @Override
    public void showTitle(com.cybenex.socialfeed.newmodels.UrlPreview preview) {
        titleText.setText(preview.getTitle());
        // An empty title or description is hidden so the column does not keep a blank line for it.
        titleText.setVisibility(TextUtils.isEmpty(preview.getTitle()) ? GONE : VISIBLE);
        descriptionText.setText(preview.getDescription());
        descriptionText.setVisibility(TextUtils.isEmpty(preview.getDescription()) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    @Override
    public void showImage(com.cybenex.socialfeed.newmodels.UrlPreview preview) {
        // With no image URL the image view is hidden, and the text column, weighted 1, takes the
        // freed width.
        if (TextUtils.isEmpty(preview.getImageUrl())) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            Glide.with(getContext()).load(preview.getImageUrl()).centerCrop().into(imageView);
        }
        // Shows the card even when only this method runs, so either show method alone is enough to
        // display it.
        setVisibility(VISIBLE);
    }

    @Override
    public void hidePreview() {
        hide();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Empties the card and hides it. */
    public void clear() {
        // Resetting the texts and the image keeps a reused card from showing the previous link
        // when it is shown again.
        titleText.setText("");
        descriptionText.setText("");
        imageView.setImageDrawable(null);
        hide();
    }
}
