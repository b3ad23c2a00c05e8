/*
 * Shows one feed media item as a card image, with a play icon over it when the item is a video.
 * createViews builds the child views in code, and it must run before bindData and loadMedia
 * because both use the image and icon views it creates. bindData turns the model's address into a
 * loadable URL and shows or hides the icon. loadMedia hands that URL and the image view to
 * ImageLoader, and clearImages cancels loads and blanks both views for reuse. Taps on the card
 * report the stored position to the ContentBinder given to setListener.
 */
package com.cybenex.socialfeed.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import app.util.ImageLoader;

import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.util.Utilities;
import com.cybenex.util.roundedimageview.FeedSingleImageView;

import callbacks.ContentBinder;
import listeners.MediaLoader;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.DrawableRes;

public class SingleMediaView extends CardView implements MediaLoader {

    /**
     * Set only when the constructing Context is an Activity; createViews builds every child view
     * with it.
     */
    public Activity activity;
    public FeedSingleImageView imageView;
    public ImageView playIconView;

    public String mediaUrl;
    /**
     * Adapter position reported on click; stays -1 until bindData receives a non-null model.
     */
    public int position = -1;
    public ContentBinder listener;

    /**
     * The Activity is captured before setupView styles the card.
     */
    public SingleMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
        setupView();
    }

    public final void setupView() {
        this.setUseCompatPadding(false);
        // Corners are rounded by 6dp converted to pixels for the screen density; zero elevation
        // and no compat padding keep the card flat.
        this.setRadius(Utilities.dpToPx(6, getResources()));
        this.setElevation(0);
        this.setCardBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.view_divider_color));
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is used without a null check, so setListener must be called before the
                // card can be tapped.
                listener.onMediaClick(getPosition(), v);
            }
        });
    }

    /**
     * A null model leaves every field unchanged. Otherwise mediaUrl comes from getUrl when it is
     * set, or, when the url is null, from the video path for video items that have a video url; in
     * the remaining cases mediaUrl keeps its previous value.
     */
    public void bindData(MediaData mediaData, int position) {
        if (mediaData != null) {
            this.position = position;
            if (mediaData.getUrl() != null) {
                if (mediaData.getUrl().contains("http") || mediaData.getUrl().contains("https")) {
                    this.mediaUrl = mediaData.getUrl();
                } else {
                    this.mediaUrl = "file:///" + mediaData.getUrl();
                }
            } else {
                if (mediaData.getMediaType() == 0) {
                    if (!TextUtils.isEmpty(mediaData.getUrl())) {
                        if (mediaData.getUrl().contains("http") || mediaData.getUrl().contains("https")) {
                            this.mediaUrl = mediaData.getUrl();
                        } else {
                            this.mediaUrl = "file:///" + mediaData.getUrl();
                        }
                    }
                } else {
                    if (mediaData.isVideo() && mediaData.getVideoUrl() != null) {
                        if (mediaData.getVideoUrl().contains("http") || mediaData.getVideoUrl().contains("https")) {
                            this.mediaUrl = mediaData.getVideoPath();
                        } else {
                            this.mediaUrl = "file:///" + mediaData.getVideoPath();
                        }
                    }
                }
            }
            // playIconView must already exist from createViews, since it is used here without a
            // check.
            if (mediaData.isVideo()) {
                playIconView.setVisibility(VISIBLE);
            } else {
                playIconView.setVisibility(GONE);
            }
        }
    }

    /**
     * A Context that is not an Activity is ignored, leaving activity null.
     */
    private void setContext(Context context) {
        try {
            if (context instanceof Activity) {
                this.activity = (Activity) context;
            }
        } catch (Exception su) {
            su.printStackTrace();
        }
    }

    public int getPosition() {
        return position;
    }

    public FeedSingleImageView getImageView() {
        return imageView;
    }

    /**
     * Loads whatever mediaUrl the last bindData stored; ImageLoader fills the image view, and any
     * exception from the call is printed rather than thrown on.
     */
    @Override
    public void loadMedia() {
        final CustomTarget<Bitmap> bitmapTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A failed load hides the image, exposing the parent's background color.
                getImageView().setVisibility(GONE);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    try {
                        getImageView().setImageBitmap(resource);
                    } catch (Exception e) {
                        try {
                            getImageView().setImageBitmap(resource);
                        } catch (Exception e1) {
                            Utilities.Log(e1);
                        }
                    }
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        };
        try {
            ImageLoader.loadFeedImage(activity, mediaUrl, imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds an inner card inside this one, with 1dp margins and the same 6dp corners. It holds a
     * RelativeLayout with a width x height pixel image view and the play icon, both centered.
     */
    public void createViews(int width, int height) {
        try {
            CardView cardView = new CardView(activity);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(Utilities.dpToPx(1, getResources()), Utilities.dpToPx(1, getResources()),
                    Utilities.dpToPx(1, getResources()), Utilities.dpToPx(1, getResources()));
            cardView.setLayoutParams(layoutParams);
            cardView.setUseCompatPadding(false);
            cardView.setRadius(Utilities.dpToPx(6, getResources()));
            cardView.setElevation(0);
            this.addView(cardView);

            RelativeLayout cardParent = new RelativeLayout(activity);
            LayoutParams cardViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            cardParent.setLayoutParams(cardViewParams);
            cardParent.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.divider_color));
            cardView.addView(cardParent);

            // The image view receives this card and the requested size; FIT_CENTER keeps the whole
            // image visible inside that box.
            imageView = new FeedSingleImageView(activity, this, width, height);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(width, height);
            // -1 is RelativeLayout.TRUE, which turns the centering rule on.
            imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            imageView.setLayoutParams(imageViewParams);

            playIconView = new ImageView(activity);
            // The icon is a fixed 150x150 pixels and is not scaled for density.
            RelativeLayout.LayoutParams playIconViewParams = new RelativeLayout.LayoutParams(150, 150);
            playIconViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            playIconView.setLayoutParams(playIconViewParams);
            playIconView.setImageResource(DrawableRes.content_play);
            playIconView.setVisibility(VISIBLE);

            // The icon is added after the image, so it draws on top of it.
            cardParent.addView(imageView);
            cardParent.addView(playIconView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels any pending image request on both views and empties them. It then paints the image
     * view with the divider color, so a recycled card shows a plain color until its next load.
     * Either view is skipped if createViews has not created it.
     */
    public void clearImages(){
        if (imageView != null) {
            com.bumptech.glide.Glide.with(imageView.getContext()).clear(imageView);
            imageView.setImageDrawable(null);
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(getResources().getColor(ColorIds.view_divider_color));
        }
        if (playIconView != null) {
            com.bumptech.glide.Glide.with(playIconView.getContext()).clear(playIconView);
            playIconView.setImageDrawable(null);
            playIconView.setImageBitmap(null);
        }
    }

    public void setListener(ContentBinder listener){
        this.listener = listener;
    }
}
