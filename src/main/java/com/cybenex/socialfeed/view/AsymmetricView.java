/*
 * Builds its views in code: a vertical layout with a fixed 220dp first cell above a 100dp row
 * whose cells are rebuilt on every setItems call. setItems copies the list and rebinds the reused
 * first image, then adds one weighted cell for each further item, up to MAX_SMALL_ITEMS. clear
 * resets the view to an empty, hidden state. Images load through Glide, using a video's thumbnail
 * when it has one, and every tap goes through onItemClick to the binder passed with the items.
 */
package com.cybenex.socialfeed.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cybenex.socialfeed.models.MediaData;

import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;
import callbacks.ContentBinder;

/**
 * Media grid of a post: the first item large (ViewIds.rlFirst holding ViewIds.mImageView), up to
 * three more in a row below, the last of them showing "+n" for items not shown. Videos show their
 * thumbnail with a play icon. A tap reports the item's position to the ContentBinder.
 */
public class AsymmetricView extends LinearLayout {

    /**
     * Caps the row below the first item. With 6 items, 3 cells show and the third reads "+2".
     */
    public static final int MAX_SMALL_ITEMS = 3;

    private final FrameLayout firstItem;
    private final ImageView firstImage;
    private final ImageView firstPlayIcon;
    private final LinearLayout smallRow;
    /**
     * A copy of the last list given to setItems. Later changes to the caller's list do not shift
     * the positions reported on a tap.
     */
    private List<MediaData> items = new ArrayList<>();
    private ContentBinder binder;

    public AsymmetricView(Context context) {
        this(context, null);
    }

    public AsymmetricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        firstItem = new FrameLayout(context);
        firstItem.setId(ViewIds.rlFirst);
        firstImage = new ImageView(context);
        firstImage.setId(ViewIds.mImageView);
        firstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        firstItem.addView(firstImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(220)));
        firstPlayIcon = createPlayIcon(context);
        firstItem.addView(firstPlayIcon, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        addView(firstItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        smallRow = new LinearLayout(context);
        smallRow.setOrientation(HORIZONTAL);
        addView(smallRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(100)));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private ImageView createPlayIcon(Context context) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_media_play);
        return icon;
    }

    /** Shows the media and reports taps to the binder; an empty list hides the view. */
    public void setItems(List<MediaData> media, ContentBinder binder) {
        this.binder = binder;
        // A null list is treated as empty and hides the view.
        this.items = media == null ? new ArrayList<>() : new ArrayList<>(media);
        // Cells from the previous binding are removed first because each call builds them anew.
        // Only the first cell is reused and rebound.
        smallRow.removeAllViews();
        if (items.isEmpty()) {
            clear();
            return;
        }
        setVisibility(VISIBLE);
        bindImage(firstImage, items.get(0));
        // The play icon is set on every call, since the same view may have shown a video before.
        firstPlayIcon.setVisibility(items.get(0).isVideo() ? VISIBLE : GONE);
        firstItem.setOnClickListener(v -> onItemClick(0, v));

        // Counts the items after the first, capped at three. A single item gives 0, and the row is
        // hidden.
        int small = Math.min(items.size() - 1, MAX_SMALL_ITEMS);
        smallRow.setVisibility(small > 0 ? VISIBLE : GONE);
        for (int i = 1; i <= small; i++) {
            // Copied to a final local so each click listener reports its own position.
            final int position = i;
            FrameLayout cell = new FrameLayout(getContext());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bindImage(image, items.get(i));
            cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Counts the items beyond the first four; for example, 5 items give 1, shown as "+1"
            // on the last cell. That overlay takes the place of the play icon in the last cell.
            int hidden = items.size() - 1 - MAX_SMALL_ITEMS;
            if (i == small && hidden > 0) {
                TextView more = new TextView(getContext());
                more.setText("+" + hidden);
                more.setTextColor(Color.WHITE);
                more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                more.setGravity(Gravity.CENTER);
                more.setBackgroundColor(0x80000000);
                cell.addView(more, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else if (items.get(i).isVideo()) {
                cell.addView(createPlayIcon(getContext()), new FrameLayout.LayoutParams(dp(32), dp(32), Gravity.CENTER));
            }
            cell.setOnClickListener(v -> onItemClick(position, v));
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // Only the first small cell has no left margin, which leaves 2dp gaps between cells
            // and above the row.
            params.setMargins(i == 1 ? 0 : dp(2), dp(2), 0, 0);
            smallRow.addView(cell, params);
        }
    }

    private void bindImage(ImageView image, MediaData media) {
        // A video with a thumbnail shows the thumbnail. Any other item, or a video without a
        // thumbnail, loads url, which may be a local device path.
        String url = media.isVideo() && !TextUtils.isEmpty(media.getThumbnailUrl()) ? media.getThumbnailUrl() : media.getUrl();
        if (TextUtils.isEmpty(url)) {
            // Clearing the drawable keeps a reused image view from showing the previous item's
            // picture.
            image.setImageDrawable(null);
        } else {
            Glide.with(getContext()).load(url).centerCrop().into(image);
        }
    }

    private void onItemClick(int position, View view) {
        // A tap is ignored when the binder passed to setItems was null.
        if (binder != null) {
            binder.onMediaClick(position, view);
        }
    }

    public List<MediaData> getItems() {
        return items;
    }

    /** Removes the media and hides the view. */
    public void clear() {
        items = new ArrayList<>();
        firstImage.setImageDrawable(null);
        smallRow.removeAllViews();
        setVisibility(GONE);
    }
}
