/*
 * Renders one search-result row for a Content item. The constructors inflate a row layout into
 * this LinearLayout and cache its child views. bind then copies the Content's title, caption,
 * description, image, date, location and author into those views. bind also stores the listener,
 * content and position, which both click paths pass to onItemClick with a first argument of 0.
 * Each bind step takes its visibility either from the Content's own visibility getters or from its
 * type number.
 */
package com.cybenex.content.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.content.new_models.Content;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;
import com.cybenex.util.roundedimageview.RoundedImageView;

import callbacks.ContentCallbacks;

import app.util.ImageLoader;

import app.util.ClickListenerWrapper;

import callbacks.ContentListProvider;

public class ContentSearchView extends LinearLayout implements View.OnClickListener, ContentCallbacks {


    /**
     * Child views looked up once in initViews and reused by every bind call.
     */
    public RelativeLayout parentLayout;
    public TextView descriptionView;
    public TextView captionView;
    public RoundedImageView imageView;
    public TextView dateView;
    public TextView titleView;
    /**
     * Set by bind and read on click; they keep their defaults until bind runs with a non-null
     * content.
     */
    public Content currentContent;
    public int position;
    public ContentListProvider listener;
    public TextView locationView;
    public ImageView eventCapView;
    public RelativeLayout postedByLayout;
    public TextView nameView;
    public TextView postedByLabel;
    public UserProfileImageView userImageView;


    public ContentSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ContentSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The other constructors end here with zero style arguments, so inflation happens once per
     * instance whichever constructor is used.
     */
    public ContentSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @Override
    public void onViewMoreClick() {
        // Reports the same event as a tap on the row, using the content, position and listener
        // stored by the last bind.
        listener.onItemClick( 0, currentContent, position);
    }

    public final void bindCaption(Content currentContent) throws Exception {
        // Visibility comes from the Content itself rather than from whether the caption text is
        // empty.
        captionView.setVisibility(currentContent.getCaptionVisibility());
        captionView.setText(currentContent.getCaption());
    }

    public void bindDate(Content currentContent) throws Exception {
        dateView.setVisibility(currentContent.getDateVisibility());
        // type 2 is an event, shown with its formatted date and time
        if (currentContent.getType() == 2) {

            // Events show their start time instead of getFormattedDate; the pattern puts the time
            // first, then weekday, day, short month and year.
            String dateResults = DateUtils.formatPatternWithWeekdayTime(currentContent.getStartedOn(), "hh:mm aaa, EEE, d MMM, yyyy");

            dateView.setText(dateResults);
        } else {
            dateView.setText(currentContent.getFormattedDate());
        }
    }

    public void bindDescription(Content currentContent) throws Exception {
        descriptionView.setVisibility(currentContent.getDescriptionVisibility());
        // The text is written only when non-empty, while the visibility from the content is
        // applied either way.
        if (!TextUtils.isEmpty(currentContent.getDescription()))
            descriptionView.setText(currentContent.getDescription());
    }

    public final void bindExtra(Content currentContent) throws Exception {
    }


    public final void bindLocation(Content currentContent) throws Exception {
        // Only type 2 shows the location line and the event marker; every other type hides both
        // and never reads the where text.
        if (currentContent.getType() == 2) {
            eventCapView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(currentContent.getWhere());

            // Puts the location icon at the start (left) with no top, right or bottom drawable.
            locationView.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_event_location, 0, 0, 0);

        } else {
            eventCapView.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);

        }
    }

    public final void bindImage(Content content) throws Exception {
        // A direct image URL wins and the nested image object's URL is the fallback; when neither
        // has text the view is hidden and the loader is not called.
        if (!TextUtils.isEmpty(content.getImageUrl())) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(getContext(), content.getImageUrl(), imageView);
        } else if (content.getImage() != null && !TextUtils.isEmpty(content.getImage().getUrl())) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(getContext(), content.getImage().getUrl(), imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public final void bindTitle(Content currentContent) throws Exception {
        titleView.setVisibility(currentContent.getTitleVisibility());
        titleView.setText(currentContent.getTitle());
    }

    public void bindPostedBy(Content currentContent) throws Exception {

        // Anonymous posts hide the author block even when a creator is present.
        if (currentContent.getCreatedBy() == null || currentContent.isAnonymous()) {
            postedByLayout.setVisibility(View.GONE);
        } else {
            postedByLayout.setVisibility(View.VISIBLE);

            // type 7 is a recognition post
            if (currentContent.getType() == 7) {

                postedByLabel.setText(getContext().getResources().getString(StringResourceIds.recognized_by));
            } else {
                postedByLabel.setText(getContext().getResources().getString(StringResourceIds.posted_by));
            }

            // The name line shows only the first name, while the avatar gets the full
            // first-and-last name together with the profile image URL.
            nameView.setText(Utilities.getUserName(currentContent.getCreatedBy().getFirstName(), ""));
            userImageView.setNameAndImageUrl(Utilities.getName(currentContent.getCreatedBy().getFirstName(), currentContent.getCreatedBy().getLastName()), currentContent.getCreatedBy().getProfileImage());

        }

    }


    public final void initViews(Context context) {
        try {
            // inflate with this as root attaches the row layout to this view and returns it, so
            // the lookups below search the inflated children.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View topView = inflater.inflate(LayoutIds.row_content_search_list, this);

            titleView = topView.findViewById(ViewIds.tvTitle);
            dateView = topView.findViewById(ViewIds.tvDate);
            captionView = topView.findViewById(ViewIds.tvCaption);

            locationView = topView.findViewById(ViewIds.tvLocation);
            eventCapView = topView.findViewById(ViewIds.ivEventCap);

            imageView = topView.findViewById(ViewIds.ivImage);
            parentLayout = topView.findViewById(ViewIds.rlParent);
            descriptionView = topView.findViewById(ViewIds.expand_text_view);
            SparseBooleanArray expandState = new SparseBooleanArray();
            postedByLayout = topView.findViewById(ViewIds.layout_posted_by_user);
            userImageView = topView.findViewById(ViewIds.ivImageUser);
            postedByLabel = topView.findViewById(ViewIds.tvPostedBy);
            nameView = topView.findViewById(ViewIds.tvName);


            // Only the outer layout is clickable; onClick checks for this same view before
            // reporting.
            parentLayout.setOnClickListener(new ClickListenerWrapper(this));
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public void bind(ContentListProvider listener, Content currentContent, int position) {
        // A null content leaves the row, its listener and its position untouched.
        if (currentContent != null) {

            // All steps share one try, so an exception in any bind step skips the steps after it
            // and is only logged.
            try {
                this.currentContent = currentContent;
                this.listener = listener;
                this.position = position;
                bindTitle(currentContent);
                bindCaption(currentContent);
                bindDescription(currentContent);
                bindImage(currentContent);
                bindDate(currentContent);
                bindExtra(currentContent);
                bindLocation(currentContent);
                bindPostedBy(currentContent);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == parentLayout) {
            listener.onItemClick( 0, currentContent, position);
        }

    }
}
