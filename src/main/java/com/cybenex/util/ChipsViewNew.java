/*
 * Lays out users as chips that wrap onto new rows inside a RelativeLayout; each chip shows a name,
 * an optional avatar and an optional delete cross. Nothing is built until the first global layout
 * pass sets laidOut; after that, refreshTags rebuilds every chip view from the tags list. Wrapping
 * estimates each chip's width from measured text and compares the running row width with viewWidth
 * from onSizeChanged. The removal methods change the list and rebuild, while addTag and
 * setChipStyle only take effect on the next refreshTags call.
 */
package com.cybenex.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;

import java.util.ArrayList;
import java.util.List;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.StyleableIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

public class ChipsViewNew extends RelativeLayout {

    /**
     * Defaults passed to the styled attribute reads in initAttributes.
     */
    public static final int DEFAULT_TAG_LAYOUT_COLOR = Color.parseColor("#aa66cc");
    public static final int DEFAULT_TAG_TEXT_COLOR = Color.parseColor("#1a1a1a");
    public static final int DEFAULT_DELETE_TEXT_COLOR = Color.parseColor("#1a1a1a");

    public Context context;


    public Typeface typeface;
    public boolean chipStyle = true;

    /**
     * Live list returned by getTags; clearTags swaps in a new list instead of emptying this one.
     */
    public List<UserData> tags = new ArrayList<>();

    public int viewWidth;
    public boolean removable;

    public ViewTreeObserver viewTreeObserver;
    public OnTagDeleteListener tagDeleteListener;
    public OnTagSelectListener tagSelectListener;

    public LayoutInflater inflater;
    /**
     * Set true by the first global layout callback and never reset.
     */
    public boolean laidOut = false;

    public ChipsViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(context, attrs, 0);
    }

    /**
     * Only appends; refreshTags must run to show the new chip.
     */
    public void addTag(UserData tag) {
        tags.add(tag);
    }

    public void refreshTags() {
        // Tags are laid out only after the first global layout pass
        if (!laidOut) {
            return;
        }
        // Remove all child tag views that were added previously.
        this.removeAllViews();

        float allTagViewsWidthTillNow = 0;


        // free is the width already used on the current row, starting at the horizontal padding.
        // lastId is the id for the next chip, starting at 1. rowFirstId is the id of the chip that
        // began the current row; later chips on the row align to it and the next row sits below
        // it.
        float free = getPaddingLeft() + getPaddingRight();
        int lastId = 1;
        int rowFirstId = 1;
        int position = 0;
        for (int i = 0; i < tags.size(); i++, position++) {
            final UserData tag = tags.get(i);
            View layout = inflater.inflate(LayoutIds.tag, null);
            // Ids 1, 2, 3 and so on let the RIGHT_OF and BELOW rules below refer to earlier chips.
            layout.setId(lastId);


            final TextView labelView = layout.findViewById(ViewIds.tag_txt);

            // Every name except the last gets a trailing comma, so three users read "A," "B," "C".
            if (i < tags.size() - 1) {
                String userName = Utilities.getUserName(tag.getFirstName(), tag.getLastName()) + ",";
                labelView.setText(userName);
            } else {
                labelView.setText(Utilities.getUserName(tag.getFirstName(), tag.getLastName()));
            }

            labelView.setPadding(1, 0, 0, 0);
            if (chipStyle)
                labelView.setTextAppearance(context, StyleIds.Style_Chip_Text);
            else
                labelView.setTextAppearance(context, StyleIds.Style_Base_Body);

            labelView.setTextColor(getResources().getColor(ColorIds.social_feed_username_color));

            // Captured per chip, so a click reports the index the chip had when the chips were
            // built.
            final int tagPosition = position;

            labelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTagSelectListener() != null) {
                        getTagSelectListener().onTagSelect(tag, tagPosition);
                    }
                }
            });

            Utilities.v("Text WIDTH", labelView.getPaint().measureText(tag.getFirstName()) + "");
            // Estimated chip body width: the full name measured with the label's paint, plus 2 for
            // letter spacing.
            float paintLength = labelView.getPaint().measureText(Utilities.getUserName(tag.getFirstName(), tag.getLastName()));
            // Extra width for the text view's letter spacing
            float letterSpacingLength = 2;

            paintLength += letterSpacingLength;


            final TextView deleteView = layout.findViewById(ViewIds.delete_txt);

            if (removable) {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setText("\u00D7");
                deleteView.setPadding(1, 1, 1, 1);
                deleteView.setTextAppearance(context, StyleIds.Style_Chip_Text);
                deleteView.setTypeface(typeface);

                final int deletePosition = position;
                // Acts only when a delete listener is set. The tag is removed and the chips
                // rebuilt before the listener is told. The reported index is the chip's index
                // before removal.
                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getTagDeleteListener() != null) {
                            UserData deletedTag = tag;
                            removeTagAt(deletePosition);
                            getTagDeleteListener().onTagDelete(deletedTag, deletePosition);
                        }
                    }
                });

                Utilities.v("CROSS WIDTH", deleteView.getPaint().measureText("\u00D7") + "");

                // The shown cross adds its own width and letter spacing.
                paintLength += deleteView.getPaint().measureText("\u00D7");
                paintLength += letterSpacingLength;
            } else {
                deleteView.setVisibility(View.GONE);
            }


            UserProfileImageView ivUser = layout.findViewById(ViewIds.ivUser);

            if (chipStyle) {
                ivUser.setVisibility(VISIBLE);
            } else {
                ivUser.setVisibility(GONE);
            }

            String imagePath = tag.getImagePath();
            ivUser.setNameImageUrlAndGroupIcon(Utilities.getName(tag.getFirstName(), ""), imagePath, false);

            allTagViewsWidthTillNow += paintLength;
            // Fixed allowance for the chip's start padding, added to every chip's estimate.
            final float chipStartHorizontalPadding = 22;

            allTagViewsWidthTillNow += chipStartHorizontalPadding;


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);

            // A chip starts a new row once used width plus its own width plus 1 reaches viewWidth.
            // E.g. viewWidth 300, no padding, each chip 120: chip 1 gives 0+120+1=121 and stays;
            // chip 2 gives 120+120+1=241 and stays, and free becomes 241 after its 1px gap; chip 3
            // gives 241+120+1=362, so it wraps.
            if (viewWidth <= (free + allTagViewsWidthTillNow + 1)) {
                params.addRule(RelativeLayout.BELOW, rowFirstId);
                params.topMargin = 1;
                free = getPaddingLeft() + getPaddingRight();
                // The wrapped chip becomes the anchor for the rest of its row.
                rowFirstId = lastId;
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, rowFirstId);
                // Placed right of the previous chip and top-aligned with the row's first chip.
                // After the first chip, a 1px gap is added both to the margin and to the used
                // width.
                params.addRule(RelativeLayout.RIGHT_OF, lastId - 1);

                if (lastId > 1) {
                    params.leftMargin = 1;
                    free += 1;
                }
            }


            free += allTagViewsWidthTillNow;

            allTagViewsWidthTillNow = 0.0f;

            addView(layout, params);
            lastId++;
        }
    }


    public List<UserData> getTags() {
        return tags;
    }

    /*
   Removes the given user from tags
    */
    public final void removeTag(UserData tag) {
        // Matches by getUserId, and each match goes through removeTagAt, so the chips are rebuilt
        // once per removed entry.
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getUserId() == tag.getUserId()) {
                    removeTagAt(i);
                }
            }
        }
    }

    /*
    Remove tag from the given position
     */
    public void removeTagAt(int index) {
        // Like List.remove, throws IndexOutOfBoundsException for an index outside the list.
        tags.remove(index);
        refreshTags();
    }

    public void clearTags() {
        // A new list replaces the old one, so a list obtained earlier from getTags is no longer
        // the one shown.
        tags = new ArrayList<>();
        refreshTags();
    }

    /*
    Delete a tag from list
    */
    public void deleteTag(UserData userData) {
        // removeTag already rebuilds on each removal; this adds one more rebuild, which also runs
        // when nothing matched.
        removeTag(userData);
        refreshTags();
    }

    /**
     * Of the styled attributes read here, only removable is stored in a field. The typeface loaded
     * here is applied to the delete cross. defStyle is used both as the default style attribute
     * and as the default style resource.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final int maxWidth = Utilities.dpToPx(100, getResources());
        //Default Font
        typeface = ThemeHelper.loadTypeface(context, "fonts/roboto_light.ttf");

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();


        viewTreeObserver = this.getViewTreeObserver();
        // Stays registered, but acts only on its first call because laidOut is never reset.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!hasLaidOut()) {
                    setLaidOut(true);
                    refreshTags();
                }
            }
        });

        // Load attributes
        final TypedArray tba = context.obtainStyledAttributes(attrs, StyleableIds.ContactChips, defStyle, defStyle);

        // Tag Layout background color
        tba.getColor(StyleableIds.ContactChips_tagLayoutColor, DEFAULT_TAG_LAYOUT_COLOR);

        // Tag Text color
        tba.getColor(StyleableIds.ContactChips_tagTextColor, DEFAULT_TAG_TEXT_COLOR);

        // Tag Text size. Defaults to 14
        tba.getDimension(StyleableIds.ContactChips_tagTextSize, 14);


        // Whether the tags are deletable or not
        removable = tba.getBoolean(StyleableIds.ContactChips_isRemovable, false);

        // Deletable Text color
        tba.getColor(StyleableIds.ContactChips_deletableTextColor, DEFAULT_DELETE_TEXT_COLOR);

        // Deletable Text size
        tba.getDimension(StyleableIds.ContactChips_deletableTextSize, DEFAULT_DELETE_TEXT_COLOR);
    }

    public void setChipStyle(boolean chipStyle) {
        this.chipStyle = chipStyle;
    }

    /**
     * Only records the width; chips are not re-laid out until refreshTags runs again.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldh) {
        this.viewWidth = w;
    }

    private OnTagDeleteListener getTagDeleteListener() {
        return tagDeleteListener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener tagDeleteListener) {
        this.tagDeleteListener = tagDeleteListener;
    }

    private OnTagSelectListener getTagSelectListener() {
        return tagSelectListener;
    }

    public void setOnTagSelectListener(OnTagSelectListener tagSelectListener) {
        this.tagSelectListener = tagSelectListener;
    }

    private boolean hasLaidOut() {
        return this.laidOut;
    }

    private boolean setLaidOut(boolean laidOut) {
        this.laidOut = laidOut;
        return this.laidOut;
    }

    /**
     * position is the chip's index in tags when the chips were last built.
     */
    public interface OnTagDeleteListener {
        void onTagDelete(UserData tag, int position);
    }

    public interface OnTagSelectListener {
        void onTagSelect(UserData tag, int position);
    }
}
