package com.cybenex.dashboard.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ClickListenerWrapper;
import contentactions.ContentActionListener;
import preferences.AppPreferences;

/**
 * A birthday card in a feed (ContentFeedAdapter's "birthday" rows): the first recognized user's
 * name, title, picture and date, with celebrate (like) and comment actions. It shows the same row
 * as BirthdayAdapter and follows the same rules: actions only once the date has passed, no
 * celebrate on one's own birthday, and each action only with its permission.
 */
public class BirthdayView extends FrameLayout {

    public TextView titleView, nameView, dateView;
    public UserProfileImageView userImage;
    public View mainLayout, likeLayout, commentLayout;
    public ImageView likeIcon;

    public BirthdayView(Context context) {
        this(context, null);
    }

    public BirthdayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutId is called from this constructor, so an override runs before the subclass's
        // own fields are assigned.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        titleView = findViewById(ViewIds.tvTitle);
        nameView = findViewById(ViewIds.firstName);
        dateView = findViewById(ViewIds.tvDate);
        userImage = findViewById(ViewIds.top_user_image);
        mainLayout = findViewById(ViewIds.rlMain);
        likeLayout = findViewById(ViewIds.rlLike);
        commentLayout = findViewById(ViewIds.rlComment);
        likeIcon = findViewById(ViewIds.ivLike);
    }

    public int getLayoutId() {
        return LayoutIds.row_birthday;
    }

    /**
     * Shows content. handlerEnabled is the feed's auto-scroll state; a single card has nothing to
     * scroll, so it is not used here. Taps go to listener.onMilestoneAction.
     */
    public void bind(boolean handlerEnabled, final Content content, final ContentActionListener listener) {
        // Only the first recognized user is shown. An empty list throws here.
        final UserData user = content.getRecognizedUsers().get(0);
        nameView.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        if (!TextUtils.isEmpty(user.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(user.getTitle().trim());
        } else {
            titleView.setVisibility(View.GONE);
        }
        // This runs after the name and title are set, so a subclass can add its own line. The base
        // version adds nothing.
        bindExtra(user);
        likeIcon.setImageResource(content.isLiked() ? DrawableRes.ic_celebrate_fill : DrawableRes.ic_celebrate);
        String image = !TextUtils.isEmpty(user.getImageUrl()) ? user.getImageUrl() : user.getDefaultImageUrl();
        userImage.setNameAndImageUrl(Utilities.getName(user.getFirstName(), user.getLastName()), image);

        // The card counts as past only when it has a date that DateUtils puts before today.
        // Without a date, taps on the card do nothing.
        final boolean past = !TextUtils.isEmpty(content.getRecognizedDate()) && DateUtils.isBeforeToday(content.getRecognizedDate());
        if (!TextUtils.isEmpty(content.getRecognizedDate())) {
            String date = DateUtils.formatBirthday(getContext(), content.getRecognizedDate());
            dateView.setVisibility(TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(date)) {
                // The formatted date is shown upper-case. A date that formats to empty hides the
                // line.
                dateView.setText(date.toUpperCase());
            }
            // There is no celebrate on one's own card.
            boolean own = user.getId() == AppPreferences.getCurrentUserId();
            // Missing permissions allow neither like nor comment.
            boolean canLike = content.getPermissions() != null && content.getPermissions().canLike();
            boolean canComment = content.getPermissions() != null && content.getPermissions().canComment();
            likeLayout.setVisibility(past && !own && canLike ? View.VISIBLE : View.GONE);
            commentLayout.setVisibility(past && canComment ? View.VISIBLE : View.GONE);
        } else {
            dateView.setVisibility(View.GONE);
            // Without a date, the content's own visibility values decide, and the past, own-card
            // and permission rules above do not apply.
            likeLayout.setVisibility(content.getPermissionVisibility());
            commentLayout.setVisibility(content.getActionVisibility());
        }

        // past is captured at bind time. A rebind installs a new listener with the current value.
        mainLayout.setOnClickListener(new ClickListenerWrapper(view -> {
            if (past && listener != null) {
                listener.onMilestoneAction(ContentActionListener.MILESTONE_OPEN, content);
            }
        }));
        // The pinned flag blocks repeat taps until the like result comes back; the icon flips at once.
        likeLayout.setOnClickListener(new ClickListenerWrapper(view -> {
            if (!content.isPinnedState() && listener != null) {
                content.setPinned(true);
                // isLiked has not changed yet, so the icon shows the opposite of the current
                // state.
                likeIcon.setImageResource(content.isLiked() ? DrawableRes.ic_celebrate : DrawableRes.ic_celebrate_fill);
                listener.onMilestoneAction(ContentActionListener.MILESTONE_LIKE, content);
            }
        }));
        commentLayout.setOnClickListener(new ClickListenerWrapper(view -> {
            if (listener != null) {
                listener.onMilestoneAction(ContentActionListener.MILESTONE_COMMENT, content);
            }
        }));
    }

    /** What the card shows besides name and title; a birthday shows nothing more. */
    public void bindExtra(UserData user) {
    }
}
