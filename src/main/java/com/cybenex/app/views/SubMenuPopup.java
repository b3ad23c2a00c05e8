/*
 * Drop-down popup whose content can sit under a pointer image. setContentView remembers the plain
 * content, and setPointer stores a drawable that is optionally tinted. showAtAnchor then clamps
 * the popup horizontally to the screen and, on first show, wraps the content with a pointer row
 * aimed at the anchor's centre.
 */
package com.cybenex.app.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Popup that drops down from a home menu tile with its sub-menu: a small pointer aimed at the
 * tile's centre above the content.
 */
public class SubMenuPopup extends PopupWindow {

    /**
     * NONE maps to animation style 0, which turns animation off; DEFAULT maps to -1, the platform
     * default.
     */
    public enum AnimationStyle {
        DEFAULT, NONE
    }

    private final Activity activity;
    private final int width;
    private Drawable pointer;
    /**
     * The unwrapped content is kept so that showAtAnchor can place it under the pointer.
     */
    private View content;

    public SubMenuPopup(Activity activity, int width) {
        super(activity);
        this.activity = activity;
        this.width = width;
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setContentView(View contentView) {
        this.content = contentView;
        super.setContentView(contentView);
    }

    /** The pointer drawn above the content, tinted with the colour ("#rrggbb") when one is given. */
    public void setPointer(Drawable pointer, String color) {
        if (pointer != null && !TextUtils.isEmpty(color)) {
            try {
                // mutate keeps the tint from changing other drawables that share the same state. A
                // colour that cannot be parsed leaves the drawable untinted.
                pointer = DrawableCompat.wrap(pointer.mutate());
                DrawableCompat.setTint(pointer, Color.parseColor(color));
            } catch (IllegalArgumentException ignored) {
                // an unreadable colour keeps the pointer's own colour
            }
        }
        this.pointer = pointer;
    }

    public void setAnimation(AnimationStyle style) {
        setAnimationStyle(style == AnimationStyle.NONE ? 0 : -1);
    }

    /** Shows the popup centred under the anchor, the pointer aimed at the anchor's centre. */
    public void showAtAnchor(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The popup is centred on the anchor and clamped to the range 0 to screenWidth - width.
        // For example, a 1080 px screen, a 600 px popup and an anchor at x = 900 that is 100 px
        // wide give a centre of 950. The start would be 950 - 300 = 650, which is clamped to 480.
        int left = Math.max(0, Math.min(screenWidth - width, location[0] + anchor.getWidth() / 2 - width / 2));
        // Wrapping happens only when both content and pointer are set and the content has no
        // parent yet. After the first wrap the content has a parent, so later calls reuse the
        // wrapper.
        if (content != null && pointer != null && content.getParent() == null) {
            LinearLayout wrapper = new LinearLayout(activity);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            FrameLayout pointerRow = new FrameLayout(activity);
            ImageView pointerView = new ImageView(activity);
            pointerView.setImageDrawable(pointer);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin places the pointer's centre over the anchor's centre. In the example
            // above, a 40 px pointer gets 950 - 480 - 20 = 450.
            params.leftMargin = Math.max(0, location[0] + anchor.getWidth() / 2 - left - pointer.getIntrinsicWidth() / 2);
            pointerRow.addView(pointerView, params);
            wrapper.addView(pointerRow);
            wrapper.addView(content);
            // super is called so the overridden setContentView does not replace the stored content
            // with the wrapper.
            super.setContentView(wrapper);
        }
        // The popup's top is placed at the anchor's bottom edge, in screen coordinates.
        showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, left, location[1] + anchor.getHeight());
    }
}
