package com.cybenex.socialfeed.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.customview.UserProfileImageView;

/**
 * The channel row of the post composer: the channel's avatar (image, or initials of its name),
 * its title and a "next" arrow that opens the channel picker.
 */
public class CustomSocialChannelView extends LinearLayout {

    public final UserProfileImageView iconView;
    public final TextView titleView;
    public final ImageView nextButton;

    public CustomSocialChannelView(Context context) {
        // Delegates, so both constructors build the same children.
        this(context, null);
    }

    public CustomSocialChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A 32dp square avatar.
        int size = dp(32);

        iconView = new UserProfileImageView(context, null);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.setMarginEnd(dp(8));
        addView(iconView, iconParams);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 takes the space between the icon and the arrow. A long title is
        // cut with an ellipsis instead of pushing the arrow out.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        nextButton = new ImageView(context);
        // The platform's play icon serves as the "next" arrow.
        nextButton.setImageResource(android.R.drawable.ic_media_play);
        addView(nextButton, new LayoutParams(dp(24), dp(24)));
    }

    private int dp(int value) {
        // dp to pixels: 32dp at density 3.0 is 96px. The cast truncates fractions.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the image at imageUrl, or the initials in name when there is no image. */
    public void setAvatar(String name, String imageUrl) {
        // Made visible again, because setIvIconVisibility may have hidden it.
        iconView.setVisibility(VISIBLE);
        iconView.setNameAndImageUrl(name, imageUrl);
    }

    public void setIvIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setNextButtonVisibility(int visibility) {
        nextButton.setVisibility(visibility);
    }
}
