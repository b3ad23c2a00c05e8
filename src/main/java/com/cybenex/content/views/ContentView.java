/*
 * Fills one card in a content list from a Content model, switching between three layouts:
 * recognition (type 7), event (type 2) and the standard post. All views come from a single
 * inflated layout and are looked up once in initViews. attachPresenter creates the ContentActions
 * presenter for this view. The bind* methods then read the Content and show, hide or fill their
 * views. onClick routes every tap back to that presenter, so the presenter field is shared state:
 * bindContent, onClick and updateCommentDivider all dereference it, and before attachPresenter
 * runs they fail and only log. Like and applaud summaries are delivered through RxJava on the main
 * thread, and each delivery ends in updateCommentDivider.
 */
package com.cybenex.content.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content2.AttachmentListAdapter;
import app.content2.MediaGridAdapter;
import app.content2.RecognizedUserAdapter2;
import binding.ContentBindable;
import callbacks.ContentBinder;
import callbacks.ContentCallbacks;
import app.util.ClickListenerWrapper;
import app.dialogs.ShareDialogFragment;
import images.BitmapUtils;
import app.util.ImageLoader;
import linkpreview.LinkPreviewInitializer;
import callbacks.ContentListProvider;
import app.content.ContentActions;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import res.PluralResourceIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import preferences.AppPreferences;
import app.theme.ThemeHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.card.MaterialCardView;
import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.autolinklibrary.RichTextView;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.AspectHeightImageView;
import com.cybenex.customview.AspectRatioImageWithMaxHeight;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.view.ExpandableTextView;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import jp.wasabeef.blurry.Blurry;

/**
 * Custom view for displaying content items in the content listing.
 * Handles different content types (standard, recognition, event) and
 * manages all UI interactions (like, share, comment, media viewing).
 */
public class ContentView extends RelativeLayout implements ContentBindable, ContentCallbacks,
    View.OnClickListener, ShareDialogFragment.ShareDialogListener,
    RecognizedUserAdapter2.OnUserClickListener, ContentBinder {

  // Media grid for multiple attachments
  public MediaGridAdapter recognitionAdapter;

  // Presenter handling business logic
  public ContentActions presenter;

  // Like user summary views
  public TextView likeUserSummaryText;
  /**
   * Its visibility is set by the like-summary observers; updateCommentDivider reads it back for
   * type 7 items to decide whether the top divider shows.
   */
  public RelativeLayout likeSummaryLayout;
  public ImageView userLikedIcon;

  // Recognition views (for recognition/applaud type content)
  public UserProfileImageView recognitionTypeImage;
  /**
   * Looked up through this rather than contentView, which finds the same view because the layout
   * is inflated into this.
   */
  public RecognizedUserView userListView;
  public RelativeLayout recognitionLayout;
  public ImageView recognitionVideoPlayIcon;
  /**
   * Shows a recognition item's single image, or the frame of its single video. The sharp bitmap is
   * replaced by a blurred copy once Blurry finishes.
   */
  public AspectRatioImageWithMaxHeight recognitionSingleImage;
  public AspectHeightImageView recognitionVideo;
  public AspectHeightImageView recognitionImage;
  /**
   * Visible only when a recognition item has both an image URL and a video URL; it then holds
   * recognitionImage and recognitionVideo.
   */
  public LinearLayout multipleMediaLayout;

  // RSVP views
  public ImageView calendarIcon;
  public TextView attendeeText;
  public TextView rsvpText;
  public RelativeLayout rsvpSummaryLayout;

  // Comment views
  public View secondDivider;
  /**
   * Shows the number of comments beyond the one displayed inline (comment count minus one);
   * tapping it opens comments and likes.
   */
  public TextView seeMoreCommentsText;
  public TextView userNameText;
  public RelativeLayout commentSectionLayout;
  public LinearLayout singleCommentLayout;
  public UserProfileImageView userAvatar;
  public TextView timeText;
  /**
   * A RichTextView that highlights hashtags, mentions, URLs, e-mail addresses and phone numbers in
   * the first comment, all in one colour.
   */
  public RichTextView commentText;

  // Posted by section (avatar + name + points)
  public UserProfileImageView postedByImage;
  public RelativeLayout postedByLayout;
  public TextView postedByUserName;
  public TextView postedUserPointText;

  /**
   * Its elevation is set to 0 by bindCardStyle in both the highlighted and the plain case.
   */
  public MaterialCardView upperCard;
  public RelativeLayout eventLayout;

  // Date and location for events
  public TextView eventDateText;
  public TextView eventAddressText;

  // Action buttons (like, comment, share)
  public RelativeLayout likeLayout;
  public TextView likeText;
  public ImageView likeIcon;
  public RelativeLayout commentLayout;
  public RelativeLayout shareLayout;
  public ImageView shareIcon;

  // Recognition section (applaud content type)
  public RelativeLayout userLayout;
  public RelativeLayout recognitionMediaLayout;
  public RelativeLayout userNameLayout;
  public RelativeLayout userNameParentLayout;
  public TextView nameText;
  public TextView postedByText;
  public TextView recognitionTitleText;
  public TextView recognitionDateText;
  public TextView pointValueText;
  public UserProfileImageView userImage;

  // Media views (single attachment)
  public ImageView smallImage;
  public ImageView videoImage;
  public RelativeLayout videoLayout;
  /**
   * Main media view for non-recognition items. It receives either the image URL or the video URL,
   * with the aspect ratio of whichever is used.
   */
  public AspectRatioImageWithMaxHeight image;
  public ImageView playIcon;
  public ImageView smallPlayIcon;
  public RelativeLayout mediaLayout;
  public View divider;
  /**
   * Shares expandState with clearImages and bindExpandableText, which always pass key 0, so each
   * ContentView keeps exactly one expanded or collapsed flag.
   */
  public ExpandableTextView expandableText;

  // Storage for expand/collapse state of description
  public SparseBooleanArray expandState;

  // Attachments list
  public RecyclerView attachmentList;

  // Card and content
  public MaterialCardView card;
  public TextView captionText;
  public TextView titleText;
  public LinearLayout innerLayout;
  /**
   * Assigned only in bindRecognitionList; onMediaClick reads its title for the media viewer.
   */
  public Content content;
  public TextView dateText;
  /**
   * Grid of recognition media. Its adapter is attached about 100 ms after bindRecognitionList
   * runs, not immediately.
   */
  public RecyclerView mediaList;

  public ContentView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ContentView(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs, defStyle, 0);
  }

  /**
   * The two shorter constructors chain here. Any exception from initViews is caught and logged, so
   * a layout missing an id still yields a view, with some fields left null.
   */
  public ContentView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    try {
      this.initViews(context);
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  /**
   * Initializes and configures all views in the content item.
   * Sets up click listeners, rich text views, and media grids.
   */
  public final void initViews(Context context) throws NullPointerException {
    // Inflating with root this attaches the layout as children of this view and returns this, so
    // every contentView.findViewById below searches this view's own tree.
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = inflater.inflate(LayoutIds.layout_content, this);

    upperCard = contentView.findViewById(ViewIds.upperCardView);
    innerLayout = contentView.findViewById(ViewIds.llInner);
    eventLayout = contentView.findViewById(ViewIds.rlEvent);
    card = contentView.findViewById(ViewIds.cardview);
    calendarIcon = contentView.findViewById(ViewIds.ivCalender);

    rsvpSummaryLayout = contentView.findViewById(ViewIds.rlRsvpSummary);
    eventDateText = contentView.findViewById(ViewIds.tvEventDate);
    eventAddressText = contentView.findViewById(ViewIds.tvEventAddress);
    attendeeText = contentView.findViewById(ViewIds.tvAttendee);
    rsvpText = contentView.findViewById(ViewIds.tvRsvp);
    postedByUserName = contentView.findViewById(ViewIds.tvPostedByUserName);

    postedByImage = contentView.findViewById(ViewIds.ivPostedByImageUser);
    userNameLayout = contentView.findViewById(ViewIds.rlUserName);
    userNameParentLayout = contentView.findViewById(ViewIds.rlUserNameParent);
    commentSectionLayout = contentView.findViewById(ViewIds.layout_comment);
    singleCommentLayout = contentView.findViewById(ViewIds.llSingleComment);
    userLayout = contentView.findViewById(ViewIds.rlUser);
    likeSummaryLayout = contentView.findViewById(ViewIds.rlLikeSummary);
    postedByText = contentView.findViewById(ViewIds.tvPostedBy);
    nameText = contentView.findViewById(ViewIds.tvName);
    userImage = contentView.findViewById(ViewIds.ivImageUser);
    userAvatar = contentView.findViewById(ViewIds.ivUser);
    recognitionTypeImage = contentView.findViewById(ViewIds.ivRecognitionTypeImage);
    // Same lookup as contentView.findViewById would do, since contentView and this are the same
    // view after inflation.
    userListView = this.findViewById(ViewIds.rvUserList);
    titleText = contentView.findViewById(ViewIds.text_Title);
    recognitionTitleText = contentView.findViewById(ViewIds.tvRecognitionTitle);

    captionText = contentView.findViewById(ViewIds.text_Caption);
    dateText = contentView.findViewById(ViewIds.text_Date);
    recognitionDateText = contentView.findViewById(ViewIds.tvRecognitionDate);
    pointValueText = contentView.findViewById(ViewIds.tvPointValue);
    postedUserPointText = contentView.findViewById(ViewIds.tvPostedUserPointValue);
    likeUserSummaryText = contentView.findViewById(ViewIds.tvLikeUserSummary);
    userLikedIcon = contentView.findViewById(ViewIds.ivUserLiked);
    seeMoreCommentsText = contentView.findViewById(ViewIds.tvSeeMoreComments);
    userNameText = contentView.findViewById(ViewIds.tvUserName);
    commentText = contentView.findViewById(ViewIds.tvComment);
    timeText = contentView.findViewById(ViewIds.tvTime);

    likeText = contentView.findViewById(ViewIds.text_like);
    TextView commentText1 = contentView.findViewById(ViewIds.text_comment);
    TextView shareText = contentView.findViewById(ViewIds.text_share);

    likeLayout = contentView.findViewById(ViewIds.rlLike);
    commentLayout = contentView.findViewById(ViewIds.rlComment);
    shareLayout = contentView.findViewById(ViewIds.rlInternalShare);
    videoLayout = contentView.findViewById(ViewIds.rlVideo);
    recognitionLayout = contentView.findViewById(ViewIds.rlRecognitionView);
    postedByLayout = contentView.findViewById(ViewIds.rlPostedBy);
    secondDivider = contentView.findViewById(ViewIds.view_divider_second);
    divider = contentView.findViewById(ViewIds.view_divider);

    playIcon = contentView.findViewById(ViewIds.ivPlay);
    // Raises the play icon above its siblings in the RelativeLayout so the loaded media image does
    // not cover it.
    playIcon.bringToFront();
    smallPlayIcon = contentView.findViewById(ViewIds.ivSmallPlay);
    shareIcon = contentView.findViewById(ViewIds.ivShare);
    ImageView commentIcon = contentView.findViewById(ViewIds.ivComment);
    likeIcon = contentView.findViewById(ViewIds.ivLike);

    smallImage = contentView.findViewById(ViewIds.iv_smallImage);
    videoImage = contentView.findViewById(ViewIds.ivVideo);
    mediaLayout = contentView.findViewById(ViewIds.rlMedia);
    recognitionMediaLayout = contentView.findViewById(ViewIds.rlRecognitionMedia);
    expandableText = contentView.findViewById(ViewIds.expand_text_view);

    image = contentView.findViewById(ViewIds.ivImage);
    recognitionSingleImage = contentView.findViewById(ViewIds.ivRecognitionSingleImage);
    recognitionVideoPlayIcon = contentView.findViewById(ViewIds.ivRecognitionVideoPlay);
    recognitionImage = contentView.findViewById(ViewIds.ivRecognitionImage);
    recognitionVideo = contentView.findViewById(ViewIds.ivRecognitionVideo);
    multipleMediaLayout = contentView.findViewById(ViewIds.llMultipleMedia);
    contentView.findViewById(ViewIds.view_divider_last);
    mediaList = contentView.findViewById(ViewIds.rv_mediaView);
    // Both inner lists have nested scrolling turned off so they don't take scroll gestures from
    // the outer list.
    mediaList.setNestedScrollingEnabled(false);
    attachmentList = contentView.findViewById(ViewIds.rvAttachment);
    attachmentList.setNestedScrollingEnabled(false);

    // A new array per view; only key 0 is ever used (see bindExpandableText and clearImages).
    expandState = new SparseBooleanArray();

    // Configure autolink for URLs, hashtags, mentions in comments
    LinkPreviewInitializer.init(getContext());
    commentText.setModes(LinkMode.MODE_HASHTAG, LinkMode.MODE_MENTION, LinkMode.MODE_URL,
        LinkMode.MODE_EMAIL, LinkMode.MODE_PHONE);
    // The same colour resource is used for every link mode set above.
    commentText.setHashtagModeColor(ContextCompat.getColor(getContext(), ColorIds.contentCommentUsernameColor));
    commentText.setMentionModeColor(ContextCompat.getColor(getContext(), ColorIds.contentCommentUsernameColor));
    commentText.setUrlModeColor(ContextCompat.getColor(getContext(), ColorIds.contentCommentUsernameColor));
    commentText.setEmailModeColor(ContextCompat.getColor(getContext(), ColorIds.contentCommentUsernameColor));
    commentText.setPhoneModeColor(ContextCompat.getColor(getContext(), ColorIds.contentCommentUsernameColor));

    // Each listener wraps this view, so all these taps arrive in onClick, which tells them apart
    // by comparing the view reference against the fields.
    likeSummaryLayout.setOnClickListener(new ClickListenerWrapper(this));
    commentLayout.setOnClickListener(new ClickListenerWrapper(this));
    userLayout.setOnClickListener(new ClickListenerWrapper(this));
    seeMoreCommentsText.setOnClickListener(new ClickListenerWrapper(this));
    recognitionLayout.setOnClickListener(new ClickListenerWrapper(this));
    userNameLayout.setOnClickListener(new ClickListenerWrapper(this));
    likeLayout.setOnClickListener(new ClickListenerWrapper(this));
    calendarIcon.setOnClickListener(new ClickListenerWrapper(this));
  }

  /**
   * Resets images and description text so a reused row does not show the previous item's content.
   * Nothing happens if image is null, and exceptions are only logged.
   */
  public void clearImages() {
    try {
      if (this.image != null) {
        // Clearing the Glide requests first stops an earlier load from landing in the view after
        // it is rebound.
        Glide.with(this.image.getContext()).clear(this.image);
        Glide.with(this.userImage.getContext()).clear(this.userImage);
        this.image.setImageDrawable((Drawable) null);
        this.image.setImageBitmap((Bitmap) null);
        // While empty, the main image shows the divider colour as its background.
        this.image.setBackgroundColor(this.image.getContext().getResources()
            .getColor(ColorIds.view_divider_color));
        this.userImage.setImageDrawable((Drawable) null);
        this.userImage.setImageBitmap((Bitmap) null);
        this.recognitionTypeImage.setImageDrawable((Drawable) null);
        this.recognitionTypeImage.setImageBitmap((Bitmap) null);
        this.expandableText.setText("", this.expandState, 0);
      }
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  /**
   * Updates the presenter's content and rebinds the like or applaud state.
   * @param content The content to display
   * @param position The position of this item in the list
   */
  public void bindContent(Content content, int position) {
    // Only the like or applaud parts are rebound here; other parts are left as they are. For type
    // 7 the applaud icons and bindLikeSummary are used; otherwise the like icons and
    // bindLikeUsers.
    try {
      // The presenter gets the new content first, because updateCommentDivider, run from the
      // summary observers, reads the content back from it.
      presenter.setContent(content);
      if (content.getType() == 7) {
        bindApplaud(content);
        bindLikeSummary(content);
      } else {
        bindLike(content);
        bindLikeUsers(content);
      }
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  /**
   * Shows full-screen media viewer when user taps on any media.
   * @param position Index of the selected media
   * @param view The tapped view
   */
  @Override
  public void onMediaClick(int position, View view) {
    new ArrayList<>();
    // recognitionAdapter is created in bindRecognitionList; this call reads its media list before
    // the try block starts.
    ArrayList<MediaData> mediaData = this.recognitionAdapter.getMedia();
    try {
      // With exactly one item, a video opens straight in VideoPlayerActivity. A single image goes
      // to the drag-to-dismiss viewer as a one-element list. A null or empty list opens nothing.
      if (mediaData != null && mediaData.size() == 1) {
        if (mediaData.get(0).isVideo()) {
          VideoPlayerActivity.start(this.getContext(), mediaData.get(0).getVideoUrl());
        } else {
          ArrayList<com.cybenex.socialfeed.models.MediaData> mediaDataList = new ArrayList<>();
          for (int i = 0; i < mediaData.size(); i++) {
            com.cybenex.socialfeed.models.MediaData media = new com.cybenex.socialfeed.models.MediaData();
            media.setMediaUrl(mediaData.get(i).getMediaUrl());
            media.setThumbnailUrl(mediaData.get(i).getThumbnailUrl());
            if (mediaData.get(i).isVideo()) {
              media.setVideo(true);
              media.setVideoUrl(mediaData.get(i).getVideoUrl());
            }
            mediaDataList.add(media);
          }
          DragToDismissActivity.start((FragmentActivity) this.getContext(), mediaDataList, this.content.getTitle(), position, view);
        }
      } else if (mediaData != null && !mediaData.isEmpty()) {
        ArrayList<com.cybenex.socialfeed.models.MediaData> mediaDataList = new ArrayList<>();
        for (int i = 0; i < mediaData.size(); i++) {
          com.cybenex.socialfeed.models.MediaData media = new com.cybenex.socialfeed.models.MediaData();
          media.setMediaUrl(mediaData.get(i).getMediaUrl());
          media.setThumbnailUrl(mediaData.get(i).getThumbnailUrl());
          if (mediaData.get(i).isVideo()) {
            media.setVideo(true);
            media.setVideoUrl(mediaData.get(i).getVideoUrl());
          }
          mediaDataList.add(media);
        }
        // The context cast to FragmentActivity throws if the view sits in another context; the
        // catch below only logs that.
        DragToDismissActivity.start((FragmentActivity) this.getContext(), mediaDataList, this.content.getTitle(), position, view);
      }
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  @Override
  public void onViewMoreClick() {
    // The description's view-more tap is treated like a tap on the card itself.
    presenter.notifyItemClicked();
  }

  /**
   * These static accessors let the anonymous Runnable, observers and Glide targets below reach
   * this view's fields via ContentView.this.
   */
  public static RecyclerView getMediaList(ContentView adapter) {
    return adapter.mediaList;
  }

  public static TextView getLikeUserSummaryText(ContentView adapter) {
    return adapter.likeUserSummaryText;
  }

  public static RelativeLayout getLikeSummaryLayout(ContentView adapter) {
    return adapter.likeSummaryLayout;
  }

  public static ContentActions getPresenter(ContentView adapter) {
    return adapter.presenter;
  }

  public static AspectRatioImageWithMaxHeight getRecognitionSingleImage(ContentView adapter) {
    return adapter.recognitionSingleImage;
  }

  public static AspectHeightImageView getRecognitionImage(ContentView adapter) {
    return adapter.recognitionImage;
  }

  public static AspectHeightImageView getRecognitionVideo(ContentView adapter) {
    return adapter.recognitionVideo;
  }

  public static MediaGridAdapter getRecognitionAdapter(ContentView adapter) {
    return adapter.recognitionAdapter;
  }

  /**
   * Shown only for items that allow RSVP. The attendee line needs both isShowRsvp and a non-zero
   * count; for example, a count of 3 selects the plural form for 3 and formats it with 3.
   */
  public final void bindRsvpSummary(Content content) throws Exception {
    if (content.canRsvp()) {
      this.rsvpSummaryLayout.setVisibility(View.VISIBLE);
      if (content.isShowRsvp() && content.getRsvpCount() != 0) {
        this.attendeeText.setVisibility(View.VISIBLE);
        this.rsvpText.setVisibility(View.VISIBLE);
        // Taps on the RSVP text fall into onClick's item-click group.
        this.rsvpText.setOnClickListener(new ClickListenerWrapper(this));

        String attendee = this.getCurrentContext().getResources()
            .getQuantityString(PluralResourceIds.rsvp_count, content.getRsvpCount(),
                content.getRsvpCount());
        this.attendeeText.setText(attendee);
      } else {
        this.attendeeText.setVisibility(View.GONE);
      }
    } else {
      this.rsvpSummaryLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void bindShare(Content content) {
    this.shareLayout.setOnClickListener(new ClickListenerWrapper(this));
    if (!content.isInternalShareEnabled() && !SessionManager.isLoggedIn(this.getContext())) {
      this.shareLayout.setVisibility(View.GONE);
    } else {
      this.shareLayout.setVisibility(View.VISIBLE);
      this.shareIcon.setImageDrawable(this.getResources().getDrawable(DrawableRes.ic_share));
    }
  }

  @Override
  public void onUserClick(int position, UserData userData) {
    try {
      this.presenter.onPostResult(0);
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  @Override
  public void bindRecognitionImage(Content content) throws Exception {
    if (content.getRecognitionType() == null || TextUtils.isEmpty(content.getRecognitionType().getIconUrl())) {
      this.recognitionTypeImage.setVisibility(View.GONE);
    } else {
      this.recognitionTypeImage.setVisibility(View.VISIBLE);
      ImageLoader.getInstance().loadImage(this.getContext(), content.getRecognitionType().getIconUrl(), this.recognitionTypeImage);
      this.recognitionTypeImage.setOnClickListener(new ClickListenerWrapper(this));
    }
  }

  @Override
  public void bindRecognitionList(Content content) {
    this.content = content;
    if (content.getMedia() != null && content.getMedia().size() > 0) {
      FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
      flexboxLayoutManager.setJustifyContent(2);
      this.mediaList.setLayoutManager(flexboxLayoutManager);

      this.mediaList.setVisibility(View.VISIBLE);

      // The adapter gets this view as its callback, so taps in the grid reach onMediaClick.
      this.recognitionAdapter = new MediaGridAdapter(content.getMedia(), this.getContext(), this, "isListing");
      (new Handler()).postDelayed(new Runnable() {
        @Override
        public void run() {
          getMediaList(ContentView.this).setAdapter(getRecognitionAdapter(ContentView.this));
        }
      }, 100L);
    } else {
      this.mediaList.setVisibility(View.GONE);
    }
  }

  @Override
  public void bindAttachments(Content content) throws Exception {
    if (content.getAttachments() != null && !content.getAttachments().isEmpty()) {
      new LinearLayoutManager(getContext());
      // A fresh layout manager and adapter are made on every bind, so nothing carries over from
      // the previously bound item.
      GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
      this.attachmentList.setVisibility(View.VISIBLE);
      this.attachmentList.setLayoutManager(gridLayoutManager);
      this.attachmentList.setAdapter(new AttachmentListAdapter(getContext(), content.getAttachments(), content.isCanDownloadAttachment()));
    } else {
      this.attachmentList.setVisibility(View.GONE);
    }
  }

  @Override
  public void bindPostedBy(Content content) throws Exception {
    if (content.getType() == 7) {
      this.postedByLayout.setVisibility(View.GONE);
    } else if (content.getCreatedBy() != null && !content.isPostedAnonymously()) {
      this.postedByLayout.setVisibility(View.VISIBLE);

      this.postedByUserName.setText(Utilities.getNameWithLastInitials(content.getCreatedBy().getFirstName(), content.getCreatedBy().getLastName()));
      this.postedByImage.setNameAndImageUrl(Utilities.getName(content.getCreatedBy().getFirstName(), content.getCreatedBy().getLastName()), content.getCreatedBy().getImageUrl());

      // A points value of 0 hides the line; for example, 5 selects and formats the plural string
      // for 5.
      if (content.getPoints() != 0) {
        String points = this.getContext().getResources()
            .getQuantityString(PluralResourceIds.plurals_points, content.getPoints(), content
                .getPoints());
        this.postedUserPointText.setVisibility(View.VISIBLE);
        this.postedUserPointText.setText(points);
      } else {
        this.postedUserPointText.setVisibility(View.GONE);
      }

      this.postedByLayout.setOnClickListener(new ClickListenerWrapper(this));

    } else {
      this.postedByLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void bindApplaud(Content content) throws Exception {
    this.likeLayout.setVisibility(content.getLikesVisibility());
    likeText.setText(this.getContext().getResources().getString(StringResourceIds.applaud));
    userLikedIcon.setImageResource(DrawableRes.ic_applause_count);

    if (content.isLiked()) {
      likeIcon.setImageResource(DrawableRes.ic_applaud_fill);
    } else {
      likeIcon.setImageResource(DrawableRes.ic_applaud_icon);
    }
  }

  @Override
  public Activity getCurrentActivity() {
    return this.getContext() instanceof AppContentActivity ?
        (Activity) this.getContext() : (this.getContext() instanceof DashboardActivity ?
            (Activity) this.getContext() : null);
  }

  @Override
  public Context getCurrentContext() {
    return this.getContext();
  }

  /**
   * Replaces any earlier presenter with one bound to this view, the list provider, the item and
   * its position, then has it bind the action buttons; failures are logged and leave the previous
   * presenter in place.
   */
  public void attachPresenter(ContentListProvider provider, Content item, int position) {
    try {
      this.presenter = new ContentActions(provider, this, item, position);
      this.presenter.bindActionButtons();
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  @Override
  public void bindEventDate(Content content) throws Exception {
    if (content.getType() == 2) {
      this.eventLayout.setVisibility(View.VISIBLE);
      this.dateText.setVisibility(View.GONE);

      String startDateYear = null;
      String endDateYear = null;
      String startTime = DateUtils.getYear(content.getStartedOn());
      if (!TextUtils.isEmpty(content.getEndedOn())) {
        endDateYear = DateUtils.getYear(content.getEndedOn());
      }

      // The same-year branch also runs when either year is empty, including when there is no end
      // date.
      if (TextUtils.isEmpty(startTime)||TextUtils.isEmpty(endDateYear)
          || startTime.equalsIgnoreCase(endDateYear)
          ) {
        startDateYear = DateUtils
            .formatPatternWithWeekdayTime(content.getStartedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
        // Splitting "hh:mm aaa, EEE, d MMM, yyyy" on commas puts the time in part 0; the text from
        // the first comma on is the date.
        String[] splitedValue = startDateYear.split(",");
        // The substring keeps everything from the first comma, so two events on the same day give
        // identical strings here even when their times differ.
        String startDate = startDateYear.substring(startDateYear.indexOf(","));
        String joinedDate = null;
        if (!TextUtils.isEmpty(content.getEndedOn())) {
          joinedDate = DateUtils
              .formatPatternWithWeekdayTime(content.getEndedOn(), "hh:mm aaa, EEE, d MMM, yyyy");
          String endDate = joinedDate.substring(joinedDate.indexOf(","));
          // When both date parts match, only the start time (part 0) comes before the full end
          // text, giving "hh:mm aaa - hh:mm aaa, EEE, d MMM, yyyy".
          if (startDate.equalsIgnoreCase(endDate)) {
            this.eventDateText.setText(splitedValue[0] + " - " + joinedDate);
          } else {
            // Different days in the same year show both full strings; for example, start "T1, D1"
            // and end "T2, D2" give "T1, D1 - T2, D2".
            this.eventDateText.setText(startDateYear + " - " + joinedDate);
          }
        } else {
          this.eventDateText.setText(startDateYear);
        }

        // Only the same-year branch binds the RSVP summary and the address.
        this.bindRsvpSummary(content);
        this.eventAddressText.setText(content.getWhere());

      } else {
        // When the years differ, both ends are formatted in full with the no-zone-shift formatter
        // and joined with a dash.
        String dateTime = DateUtils.formatPatternNoZoneShift(content.getStartedOn(),
            "hh:mm aaa, EEE, d MMM, yyyy");
        String finalDateTime = DateUtils.formatPatternNoZoneShift(content.getEndedOn(),
            "hh:mm aaa, EEE, d MMM, yyyy");
        this.eventDateText.setText(dateTime + " - " + finalDateTime);
      }
    } else {
      this.eventLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void bindLike(Content content) {
    this.likeLayout.setVisibility(content.getLikesVisibility());
    likeText.setText(this.getContext().getResources().getString(StringResourceIds.like));
    userLikedIcon.setImageResource(DrawableRes.ic_user_liked);
    if (content.isLiked()) {
      likeIcon.setImageResource(DrawableRes.ic_liked);
    } else {
      likeIcon.setImageResource(DrawableRes.ic_like);
    }
  }

  @Override
  public void bindMedia(Content content) {
    if (content.getType() == 7) {
      this.mediaLayout.setVisibility(View.GONE);
      this.image.setVisibility(View.GONE);
      this.videoLayout.setVisibility(View.GONE);
      this.videoImage.setVisibility(View.GONE);
      this.smallPlayIcon.setVisibility(View.GONE);
      this.smallImage.setVisibility(View.GONE);
    } else {
      try {
        // Clearing the old bitmaps first keeps a reused row from showing the previous item's image
        // while the new one loads.
        this.image.setImageDrawable((Drawable) null);
        this.image.setImageBitmap((Bitmap) null);
        this.videoImage.setImageDrawable((Drawable) null);
        this.videoImage.setImageBitmap((Bitmap) null);
        this.videoImage.setBackground((Drawable) null);
        this.smallImage.setImageDrawable((Drawable) null);
        this.smallImage.setImageBitmap((Bitmap) null);
        this.smallImage.setBackground((Drawable) null);
      } catch (Exception e) {
        Utilities.Log(e);
      }

      // The small image, video layout and small play icon are always hidden for non-recognition
      // items; only image and playIcon are used.
      this.mediaLayout.setVisibility(content.getMediaVisibility());
      this.image.setVisibility(content.getImageVisibility());
      this.videoLayout.setVisibility(View.GONE);
      this.videoImage.setVisibility(View.GONE);
      this.smallPlayIcon.setVisibility(View.GONE);
      this.smallImage.setVisibility(View.GONE);
      // For media type 0 the play icon shows. The image URL is preferred; the video URL is loaded
      // into the same view only when there is no image URL.
      if (content.getMediaType() == 0) {
        this.playIcon.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(content.getImageUrl())) {
          this.image.setAspectRatio(content.getImage().getAspectRatio());
          this.resetAndLoadImage(content.getImage().getUrl(), this.image);
        } else if (this.playIcon.getVisibility() == View.VISIBLE && content
            .getVideo() != null && !TextUtils.isEmpty(content.getVideo().getUrl())) {
          this.image.setAspectRatio(content.getVideo().getAspectRatio());
          this.resetAndLoadImage(content.getVideo().getUrl(), this.image);
        }
      } else if (content.getVideoMediaType() == 0) {
        this.playIcon.setVisibility(View.VISIBLE);
        if (this.playIcon.getVisibility() == View.VISIBLE && content
            .getVideo() != null && !TextUtils.isEmpty(content.getVideo().getUrl())) {
          this.image.setAspectRatio(content.getVideo().getAspectRatio());
          this.resetAndLoadImage(content.getVideo().getUrl(), this.image);
        }
      } else if (!TextUtils.isEmpty(content.getImageUrl())) {
        this.playIcon.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(content.getImageUrl())) {
          this.image.setAspectRatio(content.getImage().getAspectRatio());
          this.resetAndLoadImage(content.getImage().getUrl(), this.image);
        }
      }

      // A tap on the media opens the video player when the presenter's content has a video, and
      // otherwise counts as an item click.
      this.mediaLayout.setOnClickListener(new ClickListenerWrapper(this));
    }
  }

  @Override
  public void bindRecognitionMedia(Content content) throws Exception {
    if (content.getType() == 7) {
      try {
        this.recognitionSingleImage.setImageDrawable((Drawable) null);
        this.recognitionSingleImage.setImageBitmap((Bitmap) null);
        this.recognitionSingleImage.setBackground((Drawable) null);
        this.recognitionImage.setImageDrawable((Drawable) null);
        this.recognitionImage.setImageBitmap((Bitmap) null);
        this.recognitionImage.setBackground((Drawable) null);
        this.recognitionVideo.setImageDrawable((Drawable) null);
        this.recognitionVideo.setImageBitmap((Bitmap) null);
        this.recognitionVideo.setBackground((Drawable) null);
        this.recognitionMediaLayout.setVisibility(View.VISIBLE);

        // Read once per bind and captured by all three targets.
        final int placeholderColor = ContextCompat.getColor(this.getContext(), ColorIds.placeholder_bg);
        // Used for the single-view case, whether the item has only an image or only a video.
        CustomTarget<Bitmap> singleTarget = new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            if (resource != null) {
              try {
                getRecognitionSingleImage(ContentView.this).setImageBitmap(BitmapUtils.prepare(resource));
                // Blurry runs asynchronously into the same view, so the sharp bitmap set just
                // above shows until the blurred version (radius 10, sampling 8) arrives.
                Blurry.with(ContentView.this.getContext())
                    .async()
                    .radius(10)
                    .sampling(8)
                    .from(BitmapUtils.prepare(resource))
                    .into(getRecognitionSingleImage(ContentView.this));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
          }

          @Override
          public void onLoadStarted(Drawable placeholderDrawable) {
            getRecognitionSingleImage(ContentView.this).setBackgroundColor(placeholderColor);
            super.onLoadStarted(placeholderDrawable);
          }

          // Nothing is removed from the view when Glide clears this request; the next bind clears
          // the images itself.
          @Override
          public void onLoadCleared(Drawable placeholder) {

          }
        };

        // Fills recognitionImage in the image-plus-video case.
        CustomTarget<Bitmap> imageTarget = new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            if (resource != null) {
              try {
                getRecognitionImage(ContentView.this).setImageBitmap(BitmapUtils.prepare(resource));
                Blurry.with(ContentView.this.getContext())
                    .async()
                    .radius(10)
                    .sampling(8)
                    .from(BitmapUtils.prepare(resource))
                    .into(getRecognitionImage(ContentView.this));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
          }

          @Override
          public void onLoadStarted(Drawable placeholderDrawable) {
            getRecognitionImage(ContentView.this).setBackgroundColor(placeholderColor);
            super.onLoadStarted(placeholderDrawable);
          }

          @Override
          public void onLoadCleared(Drawable placeholder) {
          }
        };

        // Fills recognitionVideo in the image-plus-video case, from the video URL.
        CustomTarget<Bitmap> videoTarget = new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            if (resource != null) {
              try {
                getRecognitionVideo(ContentView.this).setImageBitmap(BitmapUtils.prepare(resource));
                Blurry.with(ContentView.this.getContext())
                    .async()
                    .radius(10)
                    .sampling(8)
                    .from(BitmapUtils.prepare(resource))
                    .into(getRecognitionVideo(ContentView.this));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
          }

          @Override
          public void onLoadStarted(Drawable placeholderDrawable) {
            getRecognitionVideo(ContentView.this).setBackgroundColor(placeholderColor);
            super.onLoadStarted(placeholderDrawable);
          }

          @Override
          public void onLoadCleared(Drawable errorDrawable) {
          }
        };

        // Everything starts hidden; at most one of the four branches below turns views back on.
        this.multipleMediaLayout.setVisibility(View.GONE);
        this.recognitionVideoPlayIcon.setVisibility(View.GONE);
        this.recognitionSingleImage.setVisibility(View.GONE);
        // With both an image and a video, the two-view layout shows: the image goes to
        // recognitionImage and the video URL to recognitionVideo.
        if (!TextUtils.isEmpty(content.getImageUrl()) && content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getUrl())) {
          this.recognitionVideoPlayIcon.setVisibility(View.GONE);
          this.recognitionSingleImage.setVisibility(View.GONE);
          this.recognitionSingleImage.setAspectRatio(content.getVideo().getAspectRatio());
          this.multipleMediaLayout.setVisibility(View.VISIBLE);
          ImageLoader.getInstance().loadBitmap(this.getContext(), content.getImage().getUrl(), imageTarget);
          ImageLoader.getInstance().loadBitmap(this.getContext(), content.getVideo().getUrl(), videoTarget);
        } else if (!TextUtils.isEmpty(content.getImageUrl())) {
          this.recognitionVideoPlayIcon.setVisibility(View.GONE);
          this.multipleMediaLayout.setVisibility(View.GONE);
          this.recognitionSingleImage.setVisibility(View.VISIBLE);
          this.recognitionSingleImage.setAspectRatio(content.getImage().getAspectRatio());
          ImageLoader.getInstance().loadBitmap(this.getContext(), content.getImage().getUrl(), singleTarget);
        } else if (content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getUrl())) {
          this.multipleMediaLayout.setVisibility(View.GONE);
          this.recognitionSingleImage.setVisibility(View.VISIBLE);
          this.recognitionVideoPlayIcon.setVisibility(View.VISIBLE);
          this.recognitionSingleImage.setAspectRatio(content.getVideo().getAspectRatio());
          ImageLoader.getInstance().loadBitmap(this.getContext(), content.getVideo().getUrl(), singleTarget);
        } else {
          this.multipleMediaLayout.setVisibility(View.GONE);
          this.recognitionVideoPlayIcon.setVisibility(View.GONE);
          this.recognitionSingleImage.setVisibility(View.GONE);
        }

        // In onClick, the single view opens the video player when a video exists and the media
        // preview otherwise; recognitionImage opens the preview and recognitionVideo the player.
        this.recognitionSingleImage.setOnClickListener(new ClickListenerWrapper(this));
        this.recognitionImage.setOnClickListener(new ClickListenerWrapper(this));
        this.recognitionVideo.setOnClickListener(new ClickListenerWrapper(this));
      } catch (Exception e) {
        Utilities.Log(e);
      }
    } else {
      this.recognitionMediaLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void bindTitle(Content content) {
    if (content.getType() == 7) {
      this.titleText.setVisibility(View.GONE);
      this.recognitionTitleText.setVisibility(content.getTitleVisibility());
      this.recognitionTitleText.setText(content.getTitle());
      this.recognitionTitleText.setOnClickListener(new ClickListenerWrapper(this));
    } else {
      this.recognitionTitleText.setVisibility(View.GONE);
      this.titleText.setVisibility(content.getTitleVisibility());
      this.titleText.setText(content.getTitle());
      this.titleText.setOnClickListener(new ClickListenerWrapper(this));
    }
  }

  @Override
  public void bindExpandableText(Content content) {
    // Text is written only when the description is non-empty. An empty description keeps whatever
    // text the view already had, unless clearImages reset it.
    this.expandableText.setVisibility(content.getDescriptionVisibility());
    if (!TextUtils.isEmpty(content.getDescription())) {
      this.expandableText.setText(content.getDescription(), this.expandState, 0);
      this.expandableText.setViewMoreClickListener(this);
    }
  }

  @Override
  public void bindComment(Content content) throws Exception {
    // Only the first comment is shown inline; the rest are counted by bindCommentCount.
    if (content.getComments() != null && !content.getComments().isEmpty()) {
      this.secondDivider.setVisibility(content.getCommentsVisibility());
      this.commentSectionLayout.setVisibility(content.getCommentsVisibility());
      UserData userData = ((Comment) content.getComments().get(0)).getUser();
      this.userNameText.setText(Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
      this.commentText.setCommentAsync((Comment) content.getComments().get(0), true);
      // The comment's read-more link opens the comments and likes screen, the same as tapping the
      // comment text.
      this.commentText.setOnCommentReadMoreClickListener(new RichTextView.OnReadMoreClickListener() {
        @Override
        public void onReadMoreClick() {
          getPresenter(ContentView.this).openCommentsAndLikes();
        }
      });
      this.timeText.setText(DateUtils.formatTimeAgo(this.getContext(), ((Comment) content.getComments().get(0)).getCreatedAt()));
      this.userAvatar.setNameAndImageUrl(Utilities.getName(userData.getFirstName(), userData.getLastName()), userData.getImageUrl());

      // In onClick, the name and avatar go to notifyCommentAction and the comment text to
      // openCommentsAndLikes.
      this.userNameText.setOnClickListener(new ClickListenerWrapper(this));
      this.commentSectionLayout.setOnClickListener(new ClickListenerWrapper(this));
      this.singleCommentLayout.setOnClickListener(new ClickListenerWrapper(this));
      this.userAvatar.setOnClickListener(new ClickListenerWrapper(this));
      this.commentText.setOnClickListener(new ClickListenerWrapper(this));

    } else {
      this.commentSectionLayout.setVisibility(View.GONE);
      this.secondDivider.setVisibility(content.getCommentsVisibility());
    }

  }

  @Override
  public void bindCommentCount(Content content) {
    this.commentLayout.setVisibility(content.getCommentCountVisibility());
    int commentCount = content.getCommentCount() - 1;
    if (commentCount > 0) {
      String comments = this.getCurrentContext().getResources()
          .getQuantityString(PluralResourceIds.plurals_comments_count, commentCount,
              commentCount);
      this.seeMoreCommentsText.setVisibility(content.getCommentCountVisibility());
      this.seeMoreCommentsText.setText(comments);

    } else {
      this.seeMoreCommentsText.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  public void onClick(View view) {
    try {
      // Comment-related taps open the combined comments and likes screen.
      if (view == this.commentLayout || view == this.userLayout || view == this.seeMoreCommentsText || view == this.commentText) {
        this.presenter.openCommentsAndLikes();

      } else if (view == this.likeSummaryLayout) {
        this.presenter.openCommentsForContent();

      } else {
        // The share tap mirrors bindShare. Logged in with internal sharing gives the dialog;
        // internal sharing alone reposts; logged in alone runs the primary action; neither does
        // nothing.
        if (view == this.shareLayout) {
          if (this.presenter.getContent().isInternalShareEnabled() && SessionManager.isLoggedIn(this.getContext())) {
            ShareDialogFragment shareDialog = ShareDialogFragment.newInstance();
            // The listener is attached after show(); the dialog reports back to this view through
            // it.
            shareDialog.show(((FragmentActivity) this.getContext()).getSupportFragmentManager(),
                ShareDialogFragment.class.getName());
            shareDialog.setListener(this);
          } else if (this.presenter.getContent().isInternalShareEnabled()) {
            this.recognizeContent();
          } else if (SessionManager.isLoggedIn(this.getContext())) {
            this.unrecognizeContent();
          }
        } else if (view == this.likeLayout) {
          // Toggles the like through the presenter; the icons and summary change only when the
          // item is rebound.
          this.presenter.toggleLike();
        } else if (view == this.nameText || view == this.userImage || view == this.postedByLayout) {
          this.presenter.notifyContentOwnerAction();
        } else if (view != this.userNameText && view != this.userAvatar) {
          if (view == this.titleText || view == this.expandableText || view == this.recognitionLayout
              || view == this.recognitionTitleText || view == this.recognitionTypeImage
              || view == this.rsvpText) {
            this.presenter.notifyItemClicked();

          } else if (view == this.calendarIcon) {
            this.presenter.notifyDeleteAction();

          } else if (view == this.mediaLayout) {
            // Same video check as the share of work in bindMedia: a content video opens the
            // player, otherwise the item opens.
            if (this.presenter.getContent().getVideo() != null) {
              this.presenter.openVideoPlayer();
            } else {
              this.presenter.notifyItemClicked();
            }

          } else if (view == this.recognitionMediaLayout) {
            this.presenter.notifyItemClicked();

          } else if (view == this.recognitionImage) {
            this.presenter.openMediaPreview(this.recognitionImage, this.presenter.getContent().getImageUrl());

          } else if (view == this.recognitionVideo) {
            this.presenter.openVideoPlayer();
          } else if (view == this.recognitionSingleImage) {
            if (this.presenter.getContent().getVideo() != null) {
              this.presenter.openVideoPlayer();
            } else {
              this.presenter.openMediaPreview(this.recognitionImage, this.presenter.getContent().getImageUrl());
            }
          }
        } else {
          this.presenter.notifyCommentAction();
        }
      }
    } catch (Exception e) {
      Utilities.Log(e);
    }

  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  public void onPageChanged(int layoutPosition) {
  }

  @Override
  public void bindDate(Content content) {
    if (content.getType() == 7) {
      this.dateText.setVisibility(View.GONE);
      this.recognitionDateText.setVisibility(content.getDateVisibility());
      this.recognitionDateText.setText(content.getFormattedDate());
    } else {
      this.recognitionDateText.setVisibility(View.GONE);
      this.dateText.setVisibility(content.getDateVisibility());
      this.dateText.setText(content.getFormattedDate());
    }
  }

  @Override
  public void bindLikeSummary(Content content) throws Exception {
    try {
      // Observable.just evaluates formatLikeSummary right here, on the calling thread; the
      // schedulers only decide where the value is delivered, and delivery is posted to the main
      // thread after this method returns.
      Observable<String> likeSummaryFlow = Observable.just(SessionManager.formatLikeSummary(content));
      // Without a like change the summary is built from the content as it stands.
      if (content.isLikeChanged()) {
        // A liked content with a like change is shown from an unliked copy with one fewer like;
        // for example, 5 likes become 4.
        if (content.isLiked()) {
          Content copyContent = new Content();
          copyContent.setLiked(false);
          copyContent.setLikeCount(content.getLikeCount() - 1);
          copyContent.setRecognizedUsers(content.getRecognizedUsers());
          this.bindApplaud(copyContent);
          // The copy's liked-user list is filled from the content only when it starts out null.
          if (copyContent.getLikedUsers() == null) {
            copyContent.setLikedUsers(new ArrayList<>());
            copyContent.getLikedUsers().addAll(content.getLikedUsers());
          }

          // Only lists of one or two users are pruned. [me] becomes empty and [A, me] becomes [A];
          // longer lists keep the current user.
          if (!copyContent.getLikedUsers().isEmpty()) {
            if (copyContent.getLikedUsers().size() == 1 && ((UserData) copyContent.getLikedUsers().get(0))
                .getUserId().intValue() == AppPreferences.getCurrentUserId()) {
              copyContent.getLikedUsers().remove(0);
            } else if (copyContent.getLikedUsers().size() == 2) {
              if (((UserData) copyContent.getLikedUsers().get(0)).getUserId().intValue() == AppPreferences.getCurrentUserId()) {
                copyContent.getLikedUsers().remove(0);
              } else if (((UserData) copyContent.getLikedUsers().get(1)).getUserId().intValue() == AppPreferences.getCurrentUserId()) {
                copyContent.getLikedUsers().remove(1);
              }
            }
          }

          // The summary built from the pruned copy replaces the one built from the content.
          likeSummaryFlow = Observable.just(SessionManager.formatLikeSummary(copyContent));
        } else {
          // An unliked content with a like change is shown from a liked copy with one more like
          // and the current user placed first; for example, 2 likes and [A, B] become 3 and [me,
          // A, B].
          Content copyContent = new Content();
          copyContent.setLiked(true);
          copyContent.setLikeCount(content.getLikeCount() + 1);
          if (copyContent.getLikedUsers() == null) {
            copyContent.setLikedUsers(new ArrayList<>());
            copyContent.getLikedUsers().addAll(content.getLikedUsers());
          }
          copyContent.setRecognizedUsers(content.getRecognizedUsers());
          this.bindApplaud(copyContent);
          // Added after bindApplaud has already used the copy, so the icon and the list both
          // reflect the liked state.
          copyContent.getLikedUsers().add(0, AppPreferences.getCurrentUser(this.getContext()));
          likeSummaryFlow = Observable.just(SessionManager.formatLikeSummary(copyContent));
        }
      }

      // The observer shows a non-empty summary using the original content's likes visibility,
      // hides the row for an empty one, and then adjusts the dividers.
      likeSummaryFlow.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String summary) {

              if (!TextUtils.isEmpty(summary)) {

                getLikeUserSummaryText(ContentView.this).setText(summary);
                // Visibility comes from the original content, not the copy, even when a copy was
                // built above.
                getLikeSummaryLayout(ContentView.this).setVisibility(content.getLikesVisibility());

              } else {
                getLikeSummaryLayout(ContentView.this).setVisibility(View.GONE);
              }

              // Dividers depend on whether the like row ended up visible, so they are set only
              // after it is shown or hidden.
              updateCommentDivider();

            }

            @Override
            public void onError(Throwable e) {
              Utilities.Log(e);
            }

            @Override
            public void onComplete() {
            }
          });
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  /**
   * Divider layout depends on the presenter's content, not the content passed to the bind methods,
   * which is why bindContent updates the presenter first.
   */
  public void updateCommentDivider() {
    // For type 7 the top divider follows the like-summary row's visibility and the second divider
    // is always hidden.
    if (this.presenter.getContent() != null && this.presenter.getContent().getType() == 7) {
      if (this.likeSummaryLayout.getVisibility() == View.VISIBLE) {
        this.divider.setVisibility(View.VISIBLE);
      } else {
        this.divider.setVisibility(View.GONE);
      }

      this.secondDivider.setVisibility(View.GONE);
    } else {
      // For other types the second divider follows the comments visibility, and is hidden when the
      // presenter has no content.
      if (this.presenter.getContent() != null) {
        this.secondDivider.setVisibility(this.presenter.getContent().getCommentsVisibility());
      } else {
        this.secondDivider.setVisibility(View.GONE);
      }

      // Non-recognition items always show the top divider and give userLayout the comment-bubble
      // background.
      this.divider.setVisibility(View.VISIBLE);

      this.userLayout.setBackground(ContextCompat.getDrawable(this.getCurrentContext(),
          DrawableRes.left_bubble_comment));
    }

  }

  @Override
  public void bindLikeUsers(Content content) {
    try {
      // As in bindLikeSummary, the formatting happens now on the calling thread; only delivery
      // moves to the main thread.
      Observable<String> likeSummaryFlow = Observable.just(SessionManager.formatLikeSummary(this.getCurrentContext(), content));
      if (content.isLikeChanged()) {
        if (content.isLiked()) {
          Content copyContent = new Content();
          copyContent.setLiked(false);
          copyContent.setLikeCount(content.getLikeCount() - 1);
          this.bindLike(copyContent);
          if (copyContent.getLikedUsers() == null) {
            copyContent.setLikedUsers(new ArrayList<>());
            copyContent.getLikedUsers().addAll(content.getLikedUsers());
          }

          if (!copyContent.getLikedUsers().isEmpty()) {
            // User ids are compared with Objects.equals against the current user's id, so null ids
            // compare without throwing; bindLikeSummary instead compares int values against the
            // stored current user id.
            if (copyContent.getLikedUsers().size() == 1 && Objects.equals(((UserData) copyContent.getLikedUsers().get(0))
                .getUserId(), AppPreferences.getCurrentUser(this.getContext()).getUserId())) {
              copyContent.getLikedUsers().remove(0);
            } else if (copyContent.getLikedUsers().size() == 2) {
              if (Objects.equals(((UserData) copyContent.getLikedUsers().get(0)).getUserId(), AppPreferences.getCurrentUser(this.getContext()).getUserId())) {
                copyContent.getLikedUsers().remove(0);
              } else if (Objects.equals(((UserData) copyContent.getLikedUsers().get(1)).getUserId(), AppPreferences.getCurrentUser(this.getContext()).getUserId())) {
                copyContent.getLikedUsers().remove(1);
              }
            }
          }

          likeSummaryFlow = Observable.just(SessionManager.formatLikeSummary(this.getCurrentContext(), copyContent));
        } else {
          Content copyContent = new Content();
          copyContent.setLiked(true);
          copyContent.setLikeCount(content.getLikeCount() + 1);
          if (copyContent.getLikedUsers() == null) {
            copyContent.setLikedUsers(new ArrayList<>());
            copyContent.getLikedUsers().addAll(content.getLikedUsers());
          }

          this.bindLike(copyContent);
          // The current user goes first in the copy after bindLike has set the liked icon from it;
          // for example, [A] becomes [me, A].
          copyContent.getLikedUsers().add(0, AppPreferences.getCurrentUser(this.getContext()));
          likeSummaryFlow = Observable.just(SessionManager.formatLikeSummary(this.getCurrentContext(), copyContent));
        }
      }

      likeSummaryFlow.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String summary) {
              if (!TextUtils.isEmpty(summary)) {
                getLikeUserSummaryText(ContentView.this).setText(summary);
                getLikeSummaryLayout(ContentView.this).setVisibility(content.getLikesVisibility());
              } else {
                getLikeSummaryLayout(ContentView.this).setVisibility(View.GONE);
              }

              updateCommentDivider();
            }

            @Override
            public void onError(Throwable e) {
              Utilities.Log(e);
            }

            @Override
            public void onComplete() {
            }
          });
    } catch (Exception e) {
      Utilities.Log(e);
    }

  }

  @Override
  public void unrecognizeContent() {
    try {
      this.presenter.notifyPrimaryAction();
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

  @Override
  public void bindDescription(Content content) {
    this.captionText.setVisibility(content.getCaptionVisibility());
    this.captionText.setText(content.getCaption());
  }

  @Override
  public void setBackground(Drawable background) {
    this.card.setBackground(background);
  }

  @Override
  public void bindPoints(Content content) throws Exception {
    if (content.getType() == 7) {
      if (content.getPoints() != 0) {
        String points = this.getContext().getResources().getQuantityString(PluralResourceIds.plurals_points, content.getPoints(), content.getPoints());
        this.pointValueText.setVisibility(View.VISIBLE);
        this.pointValueText.setText(points);
      } else {
        this.pointValueText.setVisibility(View.GONE);
      }

      // Anonymous or creator-less recognitions hide the whole creator row, while the points line
      // still follows the points value.
      if (content.getCreatedBy() != null && !content.isPostedAnonymously()) {
        this.userImage.setVisibility(View.VISIBLE);
        this.userNameParentLayout.setVisibility(View.VISIBLE);
        this.postedByText.setText(this.getCurrentContext().getResources().getString(StringResourceIds.recognized_by));
        this.nameText.setText(Utilities.getNameWithLastInitials(content.getCreatedBy().getFirstName(), content.getCreatedBy().getLastName()));
        this.userImage.setNameAndImageUrl(Utilities.getName(content.getCreatedBy().getFirstName(), content.getCreatedBy().getLastName()), content.getCreatedBy().getImageUrl());
        this.userImage.setOnClickListener(new ClickListenerWrapper(this));
        this.nameText.setOnClickListener(new ClickListenerWrapper(this));
      } else {
        this.userNameParentLayout.setVisibility(View.GONE);
      }
    } else {
      // Non-recognition items hide points and creator views and drop the listeners so taps on them
      // do nothing.
      this.pointValueText.setVisibility(View.GONE);
      this.userImage.setVisibility(View.GONE);
      this.userNameParentLayout.setVisibility(View.GONE);
      this.userNameLayout.setOnClickListener((OnClickListener) null);
      this.userImage.setOnClickListener((OnClickListener) null);
    }

  }

  @Override
  public void bindCardStyle(Content content) {
    // isHighlighted returns a Boolean, so a null value is checked first and counts as not
    // highlighted.
    if (content.isHighlighted() != null && content.isHighlighted()) {
      // Padding values are raw pixels, not density-scaled.
      this.innerLayout.setPadding(20, 20, 20, 20);
      this.upperCard.setCardElevation(0.0F);
      this.innerLayout.setBackgroundColor(ThemeHelper.getButtonBackgroundColor(this.getCurrentContext()));
    } else {
      this.upperCard.setCardElevation(0.0F);
      this.innerLayout.setPadding(0, 0, 0, 0);
      this.innerLayout.setBackgroundColor(ContextCompat.getColor(this.getCurrentContext(), ColorIds.white));
    }

  }

  @Override
  public void bindRecognizedUsers(Content content) {
    if (content.getType() == 7) {
      if (content.getRecognizedUsers() != null && !content.getRecognizedUsers().isEmpty()) {
        this.recognitionLayout.setVisibility(View.VISIBLE);
        this.userListView.setVisibility(View.VISIBLE);
        int color = this.getContext().getResources().getColor(ColorIds.show_more_recognition);
        this.userListView.setUpList(color, RecognizedUserView.ListType.RECOGNITION, this, content.getRecognizedUsers(), content.getRecognizedUserCount());
      } else {
        this.userListView.setVisibility(View.GONE);
        this.recognitionLayout.setVisibility(View.GONE);
      }
    } else {
      this.recognitionLayout.setVisibility(View.GONE);
    }

  }

  @Override
  public void recognizeContent() {
    try {
      this.presenter.notifyRepostAction();
    } catch (Exception e) {
      Utilities.Log(e);
    }

  }

  /**
   * Clears the target image and loads the given URL into it.
   * @param imageUrl URL of image to load
   * @param imageView Target image view
   */
  public final void resetAndLoadImage(String imageUrl, AspectRatioImageWithMaxHeight imageView) {
    // A null view skips the clearing but is still passed to loadImage, whose catch logs any
    // failure.
    if (imageView != null) {
      try {
        imageView.setImageDrawable((Drawable) null);
        imageView.setImageBitmap((Bitmap) null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    this.loadImage(this.getCurrentContext(), imageUrl, imageView);
  }

  /**
   * Loads an image.
   * @param context The context
   * @param imageUrl URL of image to load
   * @param imageView Target image view
   */
  public void loadImage(Context context, String imageUrl,
      final AspectRatioImageWithMaxHeight imageView) {
    // Exceptions from starting the load are logged, so a bad URL or view leaves the image empty
    // rather than crashing the bind.
    try {
      new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
          if (resource != null && imageView != null) {
            imageView.setImageBitmap(resource);
          }

        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
          try {
            if (errorDrawable != null) {
              imageView.setImageDrawable(errorDrawable);
            } else {
              imageView.setVisibility(View.GONE);
            }
          } catch (Exception e) {
            Utilities.Log(e);
          }
          super.onLoadFailed(errorDrawable);
        }

        @Override
        public void onLoadStarted(Drawable placeholderDrawable) {
          super.onLoadStarted(placeholderDrawable);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
      };

      // The actual load goes through the shared ImageLoader straight into imageView.
      ImageLoader.getInstance().loadImage(context, imageUrl, imageView);
    } catch (Exception e) {
      Utilities.Log(e);
    }
  }

}
