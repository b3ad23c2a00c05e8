/*
 * Binds one Content item into a search-result row: title, date, poster, recognized users,
 * description and image. setContent stores the item, the list provider and the position, then runs
 * the bind steps in sequence inside one try, so the first step that throws stops the rest and is
 * only logged. Taps on the row, on the title or on the recognized-users strip all report the same
 * stored item and position to the list provider. setContent must run before any tap, because every
 * click handler reads the fields it sets.
 */
package com.cybenex.content.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.content2.RecognizedUserAdapter2;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;
import com.cybenex.util.roundedimageview.RoundedImageView;

import callbacks.ContentCallbacks;

import app.util.ImageLoader;

import app.util.ClickListenerWrapper;

import callbacks.ContentListProvider;

/**
 * The row hands itself to RecognizedUserView.setUpList as the click listener, which is how taps on
 * individual users reach onUserClick below.
 */
public class RecognitionSearchView extends LinearLayout implements View.OnClickListener, ContentCallbacks, RecognizedUserAdapter2.OnUserClickListener {
    public TextView titleView;
    public TextView dateView;
    public RoundedImageView imageView;
    public TextView expandTextView;
    public ContentListProvider contentListProvider;
    /**
     * Set together by setContent and read by every click handler; they stay null (and 0) until the
     * first non-null content is bound.
     */
    public Content content;
    public int position;
    public RelativeLayout parentLayout;
    public RelativeLayout postedByLayout;
    public UserProfileImageView userImageView;
    public TextView postedByLabelView;
    public TextView nameView;
    public RecognizedUserView recognizedUserView;

    public RecognitionSearchView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecognitionSearchView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here, so the child views are inflated and looked up once per
     * instance.
     */
    public RecognitionSearchView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public final void initViews(Context context) {
        try {
            // Inflating with this view as root attaches the layout to it and returns this view, so
            // the lookups search the row's own children. If any step throws, the exception is
            // logged and the later fields stay null; binding then fails inside setContent's catch.
            View inflate = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(LayoutIds.row_recognition_search, this);
            this.titleView = inflate.findViewById(ViewIds.tvRecognitionTitle);
            this.recognizedUserView = inflate.findViewById(ViewIds.rvUserList);
            this.dateView = inflate.findViewById(ViewIds.tvDate);
            this.parentLayout = inflate.findViewById(ViewIds.rlParent);
            this.expandTextView = inflate.findViewById(ViewIds.expand_text_view);
            new SparseBooleanArray();
            this.imageView = inflate.findViewById(ViewIds.ivImage);
            this.postedByLayout = inflate.findViewById(ViewIds.layout_posted_by_user);
            this.userImageView = inflate.findViewById(ViewIds.ivImageUser);
            this.postedByLabelView = inflate.findViewById(ViewIds.tvPostedBy);
            this.nameView = inflate.findViewById(ViewIds.tvName);
            // Both views report to onClick, which checks view identity before forwarding.
            this.parentLayout.setOnClickListener(new ClickListenerWrapper(this));
            this.titleView.setOnClickListener(new ClickListenerWrapper(this));
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public void bindDate(Content content) throws Exception {
        // Visibility and formatted text both come from the model, so whether an empty date is
        // hidden is decided there.
        this.dateView.setVisibility(content.getDateVisibility());
        this.dateView.setText(content.getFormattedDate());
    }

    public final void bindImage(Content content) throws Exception {
        // Reset to visible first, because a row bound again may still be hidden from an earlier
        // item with no image. Sources are tried in order: media with an image URL, then an
        // attachment id (loading the attachment's URL), then the plain image. The view is hidden
        // only when none applies. For example, content with no media, no attachment id and an
        // image with a URL loads that URL.
        this.imageView.setVisibility(View.VISIBLE);
        if (content.getMedia() != null && !TextUtils.isEmpty(content.getImageUrl())) {
            ImageLoader.getInstance()
                    .load(getContext(), content.getImageUrl(), this.imageView);
        } else if (!TextUtils.isEmpty(content.getAttachmentId())) {
            ImageLoader.getInstance()
                    .load(getContext(), content.getAttachment().getUrl(), this.imageView);
        } else if (content.getImage() == null || TextUtils.isEmpty(content.getImage().getUrl())) {
            this.imageView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().load(getContext(), content.getImage().getUrl(), this.imageView);
        }
    }

    public final void bindRecognizedUsers(Content content) throws Exception {
        // A null or empty list hides the strip. Otherwise the strip is shown in gray with the
        // DEFAULT list type and this row as click listener. With DEFAULT, setUpList ignores the
        // count argument and uses the list size instead.
        if (content.getRecognizedUsers() == null || content.getRecognizedUsers().isEmpty()) {
            this.recognizedUserView.setVisibility(View.GONE);
            return;
        }
        this.recognizedUserView.setVisibility(View.VISIBLE);
        this.recognizedUserView.setUpList(getContext().getResources()
                                                .getColor(
                                                        ColorIds.gray),
                                        RecognizedUserView.ListType.DEFAULT, this,
                                        content.getRecognizedUsers(), content.getRecognizedUserCount());
    }

    public void bindExpandText(Content content) throws Exception {
        // Visibility comes from the model. The text is replaced only when the description is
        // non-empty; otherwise the view keeps whatever text it already holds.
        this.expandTextView.setVisibility(content.getDescriptionVisibility());
        if (!TextUtils.isEmpty(content.getDescription())) {
            this.expandTextView.setText(content.getDescription());
        }
    }

    public final void bindTitle(Content content) throws Exception {
        this.titleView.setVisibility(content.getTitleVisibility());
        this.titleView.setText(content.getTitle());
    }

    public void bindPostedBy(Content content) throws Exception {
        // Anonymous content, or content with no creator, hides the poster block. The name line
        // gets only the creator's first name, with an empty second part. The avatar gets the full
        // first and last name plus the profile image URL.
        if (content.getCreatedBy() == null || content.isAnonymous()) {
            this.postedByLayout.setVisibility(View.GONE);
            return;
        }
        this.postedByLayout.setVisibility(View.VISIBLE);
        this.postedByLabelView.setText(getContext().getResources()
                .getString(StringResourceIds.recognized_by));
        this.nameView.setText(Utilities.getUserName(content.getCreatedBy().getFirstName(), ""));
        this.userImageView.setNameAndImageUrl(Utilities.getName(content.getCreatedBy()
                        .getFirstName(), content.getCreatedBy()
                        .getLastName()),
                content.getCreatedBy()
                        .getProfileImageUrl());
    }

    public void setContent(ContentListProvider contentListProvider, Content content, int i) {
        // A null content leaves the row and its fields bound to the previous item.
        if (content != null) {
            try
            {
                this.content = content;
                this.contentListProvider = contentListProvider;
                this.position = i;
                bindTitle(content);
                bindDate(content);
                bindPostedBy(content);
                bindRecognizedUsers(content);
                bindExpandText(content);
                bindTitle(content);
                bindImage(content);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the parent layout and the title are registered for clicks, and both open the stored
        // item.
        if (view == this.parentLayout || view == this.titleView) {
            this.contentListProvider.onItemClick(0, this.content, this.position);
        }
    }

    @Override
    public void onViewMoreClick() {
        this.contentListProvider.onItemClick(0, this.content, this.position);
    }

    @Override
    public void onUserClick(int i, UserData userData) {
        this.contentListProvider.onItemClick(0, this.content, this.position);
    }
}
