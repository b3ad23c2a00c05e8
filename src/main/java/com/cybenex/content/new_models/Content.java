/*
 * Holds one feed item as Gson parses it from the server, plus the screen state that list rows bind
 * to, and carries both between Android components as a Parcelable. The @Expose fields mirror the
 * JSON keys. The public fields below them are display values: View visibility constants, a
 * formatted date, a share link and a subtitle. refresh() runs eight update methods that read the
 * server fields, the type code and the ContentPermission flags, and write the visibility fields,
 * so it must run after parsing, or after any change to those fields, before a row is bound.
 * writeToParcel and the Parcel constructor must list the same fields in the same order, because a
 * Parcel is read back by position.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.StickyHeader;
import com.cybenex.network.processapi.Refreshable;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.socialfeed.models.FeedImageItem;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Identity is the server id alone. equals and hashCode compare contentId, so two copies of an item
 * with different like or comment state still count as the same element in lists and sets.
 */
public class Content implements Parcelable, Refreshable {

    /**
     * Starts at -1, so an item parsed without an id, or built with the no-arg constructor, keeps
     * that marker value. All such items are equal to each other under equals.
     */
    @SerializedName("id")
    @Expose
    private int contentId = -1;

    @SerializedName("milestoneType")
    @Expose
    private int milestoneType;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("caption")
    @Expose
    private String caption;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("image")
    @Expose
    private FeedImageItem image;

    @SerializedName("video")
    @Expose
    private FeedVideoItem video;

    @SerializedName("commentCount")
    @Expose
    private int commentCount;

    @SerializedName("publishedOn")
    @Expose
    private String publishedOn;

    @SerializedName("expiryOn")
    @Expose
    private String expiryOn;

    @SerializedName("startedOn")
    @Expose
    private String startedOn;

    @SerializedName("endedOn")
    @Expose
    private String endedOn;

    @SerializedName("createdBy")
    @Expose
    private UserData createdBy;

    /**
     * A Boolean rather than a boolean, so a missing key stays null. The Parcel code keeps that
     * third state with a 0/1/2 byte, and isFeatured can hand null to callers that unbox it.
     */
    @SerializedName("featured")
    @Expose
    private Boolean featured;

    @SerializedName("canShareExternally")
    @Expose
    private boolean canShareExternally;

    @SerializedName("viewed")
    @Expose
    private boolean viewed;

    @SerializedName("liked")
    @Expose
    private boolean liked;

    @SerializedName("canDownloadAttachment")
    @Expose
    private boolean canDownloadAttachment;

    @SerializedName("parentProblem")
    @Expose
    private int parentProblem;

    @SerializedName("isImplemented")
    @Expose
    private boolean implemented;

    @SerializedName("ideasCount")
    @Expose
    private int ideasCount;

    @SerializedName("price")
    @Expose
    private double price;

    @SerializedName("where")
    @Expose
    private String where;

    /**
     * Null when the JSON has no attachments key. writeTypedList and createTypedArrayList carry
     * that null through a Parcel rather than turning it into an empty list.
     */
    @SerializedName("attachments")
    @Expose
    private ArrayList<Attachment> attachments = null;

    /**
     * Which object is stored depends on the setter: setComments(ArrayList) keeps the caller's
     * list, while setComments(List) keeps a copy. updateCommentVisibility looks only at the first
     * element.
     */
    @SerializedName("comments")
    @Expose
    private ArrayList<Comment> comments = null;

    /**
     * Integer code that steers refresh. updateDateVisibility treats 1 and 2 apart from the rest,
     * updateMediaVisibility treats 7 apart, and updateActionVisibility consults permissions only
     * for 2, 3, 4, 7 and 13.
     */
    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("points")
    @Expose
    private int points;

    @SerializedName("acknowledged")
    @Expose
    private boolean acknowledged;

    @SerializedName("shouldAcknowledged")
    @Expose
    private boolean shouldAcknowledged;

    @SerializedName("likeCount")
    @Expose
    private int likeCount;

    @SerializedName("likedUsers")
    @Expose
    private List<UserData> likedUsers = null;

    @SerializedName("recognizedUsers")
    @Expose
    private List<UserData> recognizedUsers = null;

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("flagged")
    @Expose
    private boolean flagged;

    @SerializedName("sku")
    @Expose
    private String sku;

    @SerializedName("rewardClaim")
    @Expose
    private RewardClaim rewardClaim;

    @SerializedName("recognitionType")
    @Expose
    private RecognitionTemplet recognitionType;

    /**
     * May be null. Every update method that reads it checks for null first and then hides the view
     * it gates.
     */
    @SerializedName("permissions")
    @Expose
    private ContentPermission permissions;

    @SerializedName("shareText")
    @Expose
    private String shareText;

    @SerializedName("canRsvp")
    @Expose
    private boolean canRsvp;

    @SerializedName("showRsvp")
    @Expose
    private boolean showRsvp;

    /**
     * Starts at -1, and keeps that value when the key is missing, because Gson fills the object
     * created by the no-arg constructor.
     */
    @SerializedName("rsvpStatus")
    @Expose
    private int rsvpStatus = -1;

    @SerializedName("rsvpCount")
    @Expose
    private int rsvpCount;

    @SerializedName("rewardType")
    @Expose
    private int rewardType;

    @SerializedName("maxAttendees")
    @Expose
    private int maxAttendees;

    @SerializedName("isAdminSubmitted")
    @Expose
    private boolean adminSubmitted;

    @SerializedName("threadId")
    @Expose
    private String threadId;

    @SerializedName("users")
    @Expose
    private List<UserData> users = null;

    @SerializedName("category")
    @Expose
    private String category;

    @SerializedName("count")
    @Expose
    private int count = 0;

    @SerializedName("recognizedDate")
    @Expose
    private String recognizedDate;

    @SerializedName("featuredList")
    @Expose
    private ArrayList<HEFeaturedItem> featuredList;

    @SerializedName("media")
    @Expose
    private ArrayList<MediaData> media;

    @SerializedName("htmlContent")
    @Expose
    private String htmlContent;

    @SerializedName("likeDetails")
    @Expose
    private String likeDetails;

    @SerializedName("likeStatus")
    @Expose
    private int likeStatus;

    @SerializedName("origin")
    @Expose
    private String origin;

    @SerializedName("originTermId")
    @Expose
    private String originTermId;

    @SerializedName("anonymous")
    @Expose
    private boolean anonymous;

    @SerializedName("recognizedByHidden")
    @Expose
    private boolean recognizedByHidden;

    /**
     * Same tri-state Boolean as featured, with the same 0/1/2 byte in the Parcel.
     */
    @SerializedName("highlighted")
    @Expose
    private Boolean highlighted;

    @SerializedName("canShareInternally")
    @Expose
    private boolean internalShareEnabled;

    @SerializedName("wishType")
    @Expose
    private int wishType;

    @SerializedName("recognizedUserCount")
    @Expose
    private int recognizedUserCount;

    /** Kind of the main media and of the video (0 = playable video); -1 when the item has none. */
    @SerializedName("mediaType")
    @Expose
    private int mediaType = -1;

    @SerializedName("videoMediaType")
    @Expose
    private int videoMediaType = -1;

    /** For an item reached from a notification: the notification's action ("c-com", "c-like", "m-com", "m-like") and id. */
    @SerializedName("actionType")
    @Expose
    private String actionType;

    @SerializedName("notificationId")
    @Expose
    private String notificationId;

    /** Id of the current user's like, copied along with the like state when an item is updated. */
    @SerializedName("likeId")
    @Expose
    private int likeId;

    /** The newest comment shown under the item. */
    @SerializedName("recentComment")
    @Expose
    private Comment recentComment;

    /** Where the item was opened from (an activity type or tracking value), sent with tracking events. */
    public String source;

    /** Screen state: a like request is running / the like state changed since the last bind. */
    public boolean likeInProgress;
    public boolean likeChanged;

    /**
     * rewardText, shareLink and subtitle come only from their setters. All three are written to
     * the Parcel, so they survive a hand-off between components.
     */
    public String rewardText;
    /**
     * Overwritten with publishedOn by every updateDateVisibility call, so a value set here by hand
     * does not outlive refresh.
     */
    public String publishedDisplay;
    public String shareLink;
    public String subtitle;
    /**
     * Read through isPinnedState. It is set through setPinned, or directly, since the field is
     * public.
     */
    public boolean pinned;
    /**
     * Written only by updateDateVisibility: the formatted start or publish date, or an empty
     * string when the date line is hidden.
     */
    public String formattedDate;
    /**
     * Visibility constants for the row's parts. They start as GONE and stay so until refresh or a
     * setter raises them, so an item bound before refresh shows none of these parts.
     */
    public int titleVisibility = View.GONE;
    public int captionVisibility = View.GONE;
    public int dateVisibility = View.GONE;
    public int descriptionVisibility = View.GONE;
    public int imageVisibility = View.GONE;
    public int videoVisibility = View.GONE;
    public int mediaVisibility = View.GONE;
    public int videoLinkVisibility = View.GONE;
    public int imageLinkVisibility = View.GONE;
    public int actionVisibility = View.GONE;
    public int commentsVisibility = View.GONE;
    public int commentCountVisibility = View.GONE;
    public int likesVisibility = View.GONE;
    /**
     * The only part that starts VISIBLE. updatePermissionVisibility lowers it when the permissions
     * do not allow viewing likes.
     */
    public int permissionVisibility = View.VISIBLE;

    /**
     * Attached by callers through setStickyHeader and carried in the Parcel with the rest of the
     * screen state.
     */
    public StickyHeader stickyHeader;

    public int getId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public FeedImageItem getImage() {
        return image;
    }

    public FeedVideoItem getVideo() {
        return video;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /** The first attachment (the one a list row previews), or null when there is none. */
    public Attachment getAttachment() {
        return attachments != null && !attachments.isEmpty() ? attachments.get(0) : null;
    }

    /** Id of the first attachment as text, or null when there is none. */
    public String getAttachmentId() {
        Attachment attachment = getAttachment();
        return attachment != null ? String.valueOf(attachment.getId()) : null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMilestoneType() {
        return milestoneType;
    }

    public List<UserData> getLikedUsers() {
        return likedUsers;
    }

    public RewardClaim getRewardClaim() {
        return rewardClaim;
    }

    public ContentPermission getPermissions() {
        return permissions;
    }

    public String getWhere() {
        return where;
    }

    public String getStartedOn() {
        return startedOn;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public String getPublishedDisplay() {
        return publishedDisplay;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<UserData> getRecognizedUsers() {
        return recognizedUsers;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getStatus() {
        return status;
    }

    public UserData getCreatedBy() {
        return createdBy;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public boolean isCanShareExternally() {
        return canShareExternally;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean isAdminSubmitted() {
        return adminSubmitted;
    }

    public int getPoints() {
        return points;
    }

    public double getPrice() {
        return price;
    }

    public ArrayList<MediaData> getMedia() {
        return media;
    }

    public String getCategory() {
        return category;
    }

    public int getCount() {
        return count;
    }

    public boolean canRsvp() {
        return canRsvp;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isCanDownloadAttachment() {
        return canDownloadAttachment;
    }

    public RecognitionTemplet getRecognitionType() {
        return recognitionType;
    }

    public String getThreadId() {
        return threadId;
    }

    public int getRsvpStatus() {
        return rsvpStatus;
    }

    public List<UserData> getUsers() {
        return users;
    }

    public boolean isShowRsvp() {
        return showRsvp;
    }

    public int getRsvpCount() {
        return rsvpCount;
    }

    public String getRecognizedDate() {
        return recognizedDate;
    }

    public ArrayList<HEFeaturedItem> getFeaturedList() {
        return featuredList;
    }

    public String getRewardText() {
        return rewardText;
    }

    public StickyHeader getStickyHeader() {
        return stickyHeader;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    /** The HTML body is shown only when there is one. */
    public int getHtmlVisibility() {
        return !TextUtils.isEmpty(htmlContent) ? View.VISIBLE : View.GONE;
    }

    public String getLikeDetails() {
        return likeDetails;
    }

    public void setLikeDetails(String likeDetails) {
        this.likeDetails = likeDetails;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOriginTermId() {
        return originTermId;
    }

    /** Posted without the author's name; the rows then show no poster. */
    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Returns the same anonymous field as isAnonymous, so the two calls are interchangeable.
     */
    public boolean isPostedAnonymously() {
        return anonymous;
    }

    public boolean isRecognizedByHidden() {
        return recognizedByHidden;
    }

    /**
     * May return null when the key was absent. Unboxing the result without a check throws
     * NullPointerException.
     */
    public Boolean isHighlighted() {
        return highlighted;
    }

    public boolean isInternalShareEnabled() {
        return internalShareEnabled;
    }

    public int getWishType() {
        return wishType;
    }

    /** The server's total of recognized users; the list itself may hold only the first few. */
    public int getRecognizedUserCount() {
        return recognizedUserCount;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getVideoMediaType() {
        return videoMediaType;
    }

    public boolean isLikeInProgress() {
        return likeInProgress;
    }

    public void setLikeInProgress(boolean likeInProgress) {
        this.likeInProgress = likeInProgress;
    }

    public boolean isLikeChanged() {
        return likeChanged;
    }

    public void setLikeChanged(boolean likeChanged) {
        this.likeChanged = likeChanged;
    }

    /**
     * Gson builds instances through this constructor, so the field initializers (the -1 values,
     * the GONE visibilities and the VISIBLE permission part) apply to parsed items before JSON
     * values overwrite them.
     */
    public Content() {
    }

    /**
     * Set by callers to record a failed request for this item. It is not written to the Parcel.
     */
    public Throwable error;

    public void setError(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setLikedUsers(List<UserData> likedUsers) {
        this.likedUsers = likedUsers;
    }

    public void setRecognizedUsers(List<UserData> recognizedUsers) {
        this.recognizedUsers = recognizedUsers;
    }

    public void setRsvpCount(int rsvpCount) {
        this.rsvpCount = rsvpCount;
    }

    public void setRewardText(String rewardText) {
        this.rewardText = rewardText;
    }

    public void setRsvpStatus(int rsvpStatus) {
        this.rsvpStatus = rsvpStatus;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitleVisibility(int titleVisibility) {
        this.titleVisibility = titleVisibility;
    }

    public void setCaptionVisibility(int captionVisibility) {
        this.captionVisibility = captionVisibility;
    }

    public void setDateVisibility(int dateVisibility) {
        this.dateVisibility = dateVisibility;
    }

    public void setDescriptionVisibility(int descriptionVisibility) {
        this.descriptionVisibility = descriptionVisibility;
    }

    public void setImageVisibility(int imageVisibility) {
        this.imageVisibility = imageVisibility;
    }

    public void setVideoVisibility(int videoVisibility) {
        this.videoVisibility = videoVisibility;
    }

    public void setMediaVisibility(int mediaVisibility) {
        this.mediaVisibility = mediaVisibility;
    }

    public void setVideoLinkVisibility(int videoLinkVisibility) {
        this.videoLinkVisibility = videoLinkVisibility;
    }

    public void setImageLinkVisibility(int imageLinkVisibility) {
        this.imageLinkVisibility = imageLinkVisibility;
    }

    public void setActionVisibility(int actionVisibility) {
        this.actionVisibility = actionVisibility;
    }

    public void setCommentsVisibility(int commentsVisibility) {
        this.commentsVisibility = commentsVisibility;
    }

    public void setCommentCountVisibility(int commentCountVisibility) {
        this.commentCountVisibility = commentCountVisibility;
    }

    public void setLikesVisibility(int likesVisibility) {
        this.likesVisibility = likesVisibility;
    }

    public void setPermissionVisibility(int permissionVisibility) {
        this.permissionVisibility = permissionVisibility;
    }

    public int getCaptionVisibility() {
        return captionVisibility;
    }

    public int getDateVisibility() {
        return dateVisibility;
    }

    public int getDescriptionVisibility() {
        return descriptionVisibility;
    }

    public int getImageVisibility() {
        return imageVisibility;
    }

    public int getImageLinkVisibility() {
        return imageLinkVisibility;
    }

    public int getVideoVisibility() {
        return videoVisibility;
    }

    public int getMediaVisibility() {
        return mediaVisibility;
    }

    public int getTitleVisibility() {
        return titleVisibility;
    }

    public int getVideoLinkVisibility() {
        return videoLinkVisibility;
    }

    public int getActionVisibility() {
        return actionVisibility;
    }

    public int getCommentsVisibility() {
        return commentsVisibility;
    }

    public int getCommentCountVisibility() {
        return commentCountVisibility;
    }

    public int getLikesVisibility() {
        return likesVisibility;
    }

    public int getPermissionVisibility() {
        return permissionVisibility;
    }

    public boolean isPinnedState() {
        return pinned;
    }

    /**
     * Returns the boxed value, which can be null after parsing. setFeatured always stores a
     * non-null value.
     */
    public Boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setFeaturedList(ArrayList<HEFeaturedItem> featuredList) {
        this.featuredList = featuredList;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setStickyHeader(StickyHeader stickyHeader) {
        this.stickyHeader = stickyHeader;
    }

    public String getActionType() {
        return actionType;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The tracking source the item was opened from (same value as setSource). */
    public void setCachedText(String source) {
        this.source = source;
    }

    public int getLikeId() {
        return likeId;
    }

    public void setLikeId(int likeId) {
        this.likeId = likeId;
    }

    public Comment getRecentComment() {
        return recentComment;
    }

    public void setRecentComment(Comment recentComment) {
        this.recentComment = recentComment;
    }

    public void setComments(List<Comment> comments) {
        // The argument is copied into a new ArrayList, so later changes to the caller's list do
        // not reach this item, and a null stays null. An ArrayList argument, including a bare null
        // literal, binds to the other overload instead, which keeps the reference.
        this.comments = comments != null ? new ArrayList<>(comments) : null;
    }

    /** The wish's event: 1 birthday, 2 anniversary (the wish type). */
    public int getEventType() {
        return wishType;
    }

    public String getEndedOn() {
        return endedOn;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public String getDescriptionText() {
        // Flattens the description to one line: each newline becomes a space and the ends are
        // trimmed. For example, Hi\nthere \n becomes "Hi there". A null or empty description gives
        // "".
        return !TextUtils.isEmpty(description) ? description.replace("\n", " ").trim() : "";
    }


    /**
     * Removes each opening figure tag with contenteditable="false" and each closing figure tag,
     * keeping the text between them. It stores the result back into description, so later
     * getDescription calls also see the stripped text and repeated calls change nothing more. A
     * null description is returned as null.
     */
    public String getCleanDescription() {
        try {
            if (!TextUtils.isEmpty(description)) {
                description = description.replace("<figure contenteditable=\"false\">", "");
                description = description.replace("</figure>", "");
            }
        } catch (NullPointerException e) {
            // A NullPointerException is logged, and the method still returns the current
            // description.
            Utilities.Log(e);
        }
        return description;
    }

    public String getVideoUrl() {
        // Returns "" rather than null when there is no video or its URL is empty, so callers can
        // test with TextUtils.isEmpty without a null check. getImageUrl follows the same rule, and
        // updateMediaVisibility relies on both.
        if (video != null && !TextUtils.isEmpty(video.getUrl()))
            return video.getUrl();
        return "";
    }

    public String getImageUrl() {
        if (image != null && !TextUtils.isEmpty(image.getUrl()))
            return image.getUrl();
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof Content)) {
            return false;
        }
        // Compares ids only, matching hashCode, which returns the id itself. For example, two
        // parsed copies of item 42 are equal even if one is liked and the other is not.
        return ((Content) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    public final void updateCommentVisibility() {
        // Shown only when the first comment exists and has an author. A list whose first entry is
        // null or has no author hides the comment area, even if later entries are complete.
        if (comments != null && !comments.isEmpty() && comments.get(0) != null && comments.get(0).getCommentedBy() != null) {
            setCommentsVisibility(View.VISIBLE);
        } else {
            setCommentsVisibility(View.GONE);
        }
    }

    public final void updatePermissionVisibility() {
        // canViewLikes wins outright. canViewLikesIfNotRecognized is consulted only when
        // canViewLikes is false, and null permissions hide the part.
        if (permissions != null && permissions.canViewLikes()) {
            setPermissionVisibility(View.VISIBLE);
        } else if (permissions != null && permissions.canViewLikesIfNotRecognized()) {
            // hidden when the signed-in user is the first recognized user
            if (recognizedUsers != null && recognizedUsers.size() > 0 && recognizedUsers.get(0) != null && recognizedUsers.get(0).getUserId() == AppPreferences.getUserId()) {
                setPermissionVisibility(View.GONE);
            } else {
                // Also reached when recognizedUsers is null or empty, or when the signed-in user
                // is in the list but not at index 0, since only the first entry is compared.
                setPermissionVisibility(View.VISIBLE);
            }
        } else {
            setPermissionVisibility(View.GONE);
        }
    }

    public final void updateTitleVisibility() {
        if (!TextUtils.isEmpty(title)) {
            setTitleVisibility(View.VISIBLE);
        } else {
            // Replaces a null title with an empty string, so bindings that read getTitle get a
            // non-null value. This changes the stored field, and a later writeToParcel writes "".
            title = "";
            setTitleVisibility(View.GONE);
        }
    }

    public final void updateCaptionVisibility() {
        if (!TextUtils.isEmpty(caption)) {
            setCaptionVisibility(View.VISIBLE);
        } else {
            setCaptionVisibility(View.GONE);
        }
    }

    public final void updateCommentCountVisibility() {
        // Any nonzero count shows the part: for example, 3 shows it and 0 hides it.
        if (commentCount != 0) {
            setCommentCountVisibility(View.VISIBLE);
        } else {
            setCommentCountVisibility(View.GONE);
        }
    }

    public final void updateLikeVisibility() {
        // Both the permission and a nonzero likeCount are required. With canViewLikes false, a
        // count of 10 still hides the likes.
        if (permissions != null && permissions.canViewLikes()) {
            if (likeCount != 0) {
                setLikesVisibility(View.VISIBLE);
            } else {
                setLikesVisibility(View.GONE);
            }
        } else {
            setLikesVisibility(View.GONE);
        }
    }

    public final void updateDateVisibility() {
        // Copies the raw publishedOn string on every call, whatever the type.
        publishedDisplay = publishedOn;
        switch (type) {
            // Type 2 shows the start date with its clock time. If startedOn is empty, the date
            // line hides even when publishedOn is set.
            case 2:
                if (!TextUtils.isEmpty(startedOn)) {
                    dateVisibility = View.VISIBLE;
                    // DateUtils builds the display string from these patterns. This pattern puts
                    // the clock time before the weekday and date.
                    formattedDate = DateUtils.formatPatternWithWeekdayTime(startedOn, "hh:mm aaa, EEE, d MMM, yyyy");
                } else {
                    dateVisibility = View.GONE;
                    formattedDate = "";
                }
                break;
            // Type 1 never shows a date, whichever dates are present.
            case 1:
                dateVisibility = View.GONE;
                formattedDate = "";
                break;
            // Every other type formats publishedOn with a weekday-and-date pattern and no clock
            // time.
            default:
                if (!TextUtils.isEmpty(publishedOn)) {
                    dateVisibility = View.VISIBLE;
                    formattedDate = DateUtils.formatPatternWithWeekday(publishedOn, "EEE, d MMM, yyyy");
                } else {
                    dateVisibility = View.GONE;
                    formattedDate = "";
                }
                break;
        }
    }

    public final void updateDescriptionVisibility() {
        if (!TextUtils.isEmpty(description)) {
            setDescriptionVisibility(View.VISIBLE);
        } else {
            // Same normalization as the title: a null description becomes "", and that value is
            // what gets parcelled.
            description = "";
            setDescriptionVisibility(View.GONE);
        }
    }

    /**
     * Only raises parts to VISIBLE. Image, media and imageLink are never set back to GONE here,
     * and video and videoLink are lowered only in the type 7 branch. A call made after the URLs
     * are cleared therefore keeps earlier VISIBLE values for the other parts.
     */
    public final void updateMediaVisibility() {
        // For type 7 the checks run one after another, and later ones add to earlier ones. With an
        // image URL, a video URL and a recognition image all present, image, media, imageLink and
        // videoLink end VISIBLE, and the last block sets video to GONE. With only a video URL,
        // image, media and video end VISIBLE and videoLink is left untouched.
        if (type == 7) {
            if ((recognitionType != null && !TextUtils.isEmpty(recognitionType.getImageUrl()))) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
            }
            // This block needs all three: a recognition image, an image URL and a video URL.
            if ((recognitionType != null && !TextUtils.isEmpty(recognitionType.getImageUrl())) && !TextUtils.isEmpty(getImageUrl()) && video != null && !TextUtils.isEmpty(video.getUrl())) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
                setImageLinkVisibility(View.VISIBLE);
                setVideoLinkVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(getImageUrl()) && (recognitionType != null && !TextUtils.isEmpty(recognitionType.getImageUrl()))) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
                setImageLinkVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(getImageUrl())) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(getVideoUrl()) && (recognitionType != null && !TextUtils.isEmpty(recognitionType.getImageUrl()))) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
                setVideoLinkVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(getVideoUrl())) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
                setVideoVisibility(View.VISIBLE);
            } else {
                // With no video URL both video parts go to GONE, but the image parts keep whatever
                // the earlier blocks set.
                setVideoLinkVisibility(View.GONE);
                setVideoVisibility(View.GONE);
            }
            // When both URLs exist, the inline video is hidden and a video link is shown instead,
            // overriding the video VISIBLE set by the block above when there is no recognition
            // image.
            if (!TextUtils.isEmpty(getImageUrl()) && !TextUtils.isEmpty(getVideoUrl())) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
                setVideoLinkVisibility(View.VISIBLE);
                setVideoVisibility(View.GONE);
            }
        } else {
            // Types other than 7 take at most one branch. Both URLs give image, media and
            // videoLink; an image alone gives image and media; a video alone gives image, media
            // and video.
            if (image != null && !TextUtils.isEmpty(getImageUrl()) && video != null && !TextUtils.isEmpty(video.getUrl())) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
                setVideoLinkVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(getImageUrl())) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
            } else if (video != null && !TextUtils.isEmpty(video.getUrl())) {
                setImageVisibility(View.VISIBLE);
                setMediaVisibility(View.VISIBLE);
                setVideoVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateActionVisibility() {
        if (type == 4 || type == 7 || type == 2
                || type == 3 || type == 13) {
            // canComment is checked before canLike. Only the canComment path refreshes the comment
            // count and comment list, so with canLike alone those two keep their previous values,
            // which are GONE unless set earlier.
            if (permissions != null && permissions.canComment()) {
                setActionVisibility(View.VISIBLE);
                updateCommentCountVisibility();
                updateCommentVisibility();
            } else if (permissions != null && permissions.canLike()) {
                setActionVisibility(View.VISIBLE);
            } else {
                // Without comment or like permission the whole action bar hides, and the comment
                // parts stay as they were.
                setActionVisibility(View.GONE);
            }
        } else {
            // All other types show the action bar and the comment parts without any permission
            // check.
            setActionVisibility(View.VISIBLE);
            updateCommentCountVisibility();
            updateCommentVisibility();
        }
    }

    @Override
    public void refresh() {
        // None of these calls reads another's output, so their order can change. Each reads server
        // fields and writes its own visibility fields, and updateActionVisibility also refreshes
        // the comment count and comment visibility where it allows them.
        updateTitleVisibility();
        updateCaptionVisibility();
        updateDateVisibility();
        updateDescriptionVisibility();
        updateMediaVisibility();
        updateActionVisibility();
        updateLikeVisibility();
        updatePermissionVisibility();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written by position. Every write here has a partner at the same place in
        // Content(Parcel), and adding, removing or reordering one side without the other misreads
        // every later field.
        parcel.writeInt(contentId);
        parcel.writeInt(milestoneType);
        parcel.writeString(title);
        parcel.writeString(caption);
        parcel.writeString(description);
        parcel.writeParcelable(image, flags);
        parcel.writeParcelable(video, flags);
        parcel.writeInt(commentCount);
        parcel.writeString(publishedOn);
        parcel.writeString(expiryOn);
        parcel.writeString(startedOn);
        parcel.writeString(endedOn);
        parcel.writeParcelable(createdBy, flags);
        // 0 = null, 1 = true, 2 = false
        parcel.writeByte((byte) (featured == null ? 0 : featured ? 1 : 2));
        parcel.writeByte((byte) (this.canShareExternally ? 1 : 0));
        parcel.writeByte((byte) (this.viewed ? 1 : 0));
        parcel.writeByte((byte) (this.liked ? 1 : 0));
        parcel.writeByte((byte) (this.canDownloadAttachment ? 1 : 0));
        parcel.writeInt(parentProblem);
        parcel.writeByte((byte) (this.implemented ? 1 : 0));
        parcel.writeInt(ideasCount);
        parcel.writeDouble(price);
        parcel.writeString(where);
        // writeTypedList writes a marker for a null list, so null lists come back as null rather
        // than empty.
        parcel.writeTypedList(attachments);
        parcel.writeTypedList(comments);
        parcel.writeInt(type);
        parcel.writeInt(points);
        parcel.writeByte((byte) (this.acknowledged ? 1 : 0));
        parcel.writeByte((byte) (this.shouldAcknowledged ? 1 : 0));
        parcel.writeInt(likeCount);
        parcel.writeTypedList(likedUsers);
        parcel.writeTypedList(recognizedUsers);
        parcel.writeInt(status);
        parcel.writeByte((byte) (this.flagged ? 1 : 0));
        parcel.writeString(sku);
        parcel.writeParcelable(rewardClaim, flags);
        parcel.writeParcelable(recognitionType, flags);
        parcel.writeParcelable(permissions, flags);
        parcel.writeString(shareText);
        parcel.writeByte((byte) (this.canRsvp ? 1 : 0));
        parcel.writeByte((byte) (this.showRsvp ? 1 : 0));
        parcel.writeInt(rsvpStatus);
        parcel.writeInt(rsvpCount);
        parcel.writeInt(rewardType);
        parcel.writeInt(maxAttendees);
        parcel.writeByte((byte) (this.adminSubmitted ? 1 : 0));
        parcel.writeString(threadId);
        parcel.writeTypedList(users);
        parcel.writeString(category);
        parcel.writeInt(count);
        parcel.writeString(recognizedDate);
        parcel.writeTypedList(featuredList);
        parcel.writeString(rewardText);
        parcel.writeString(publishedDisplay);
        parcel.writeString(shareLink);
        parcel.writeString(subtitle);
        parcel.writeByte((byte) (this.pinned ? 1 : 0));
        // The derived screen state is written too, so a copy carries the visibilities and
        // formatted date computed before the hand-off.
        parcel.writeInt(titleVisibility);
        parcel.writeInt(captionVisibility);
        parcel.writeInt(dateVisibility);
        parcel.writeString(formattedDate);
        parcel.writeInt(descriptionVisibility);
        parcel.writeInt(imageVisibility);
        parcel.writeInt(videoVisibility);
        parcel.writeInt(mediaVisibility);
        parcel.writeInt(videoLinkVisibility);
        parcel.writeInt(imageLinkVisibility);
        parcel.writeInt(actionVisibility);
        parcel.writeInt(commentsVisibility);
        parcel.writeInt(commentCountVisibility);
        parcel.writeInt(likesVisibility);
        parcel.writeInt(permissionVisibility);
        parcel.writeParcelable(stickyHeader, flags);
        parcel.writeTypedList(media);
        parcel.writeString(htmlContent);
        parcel.writeString(likeDetails);
        parcel.writeInt(likeStatus);
        parcel.writeString(origin);
        parcel.writeString(originTermId);
        parcel.writeByte((byte) (anonymous ? 1 : 0));
        parcel.writeByte((byte) (recognizedByHidden ? 1 : 0));
        parcel.writeByte((byte) (highlighted == null ? 0 : highlighted ? 1 : 2));
        parcel.writeByte((byte) (internalShareEnabled ? 1 : 0));
        parcel.writeInt(wishType);
        parcel.writeInt(recognizedUserCount);
        parcel.writeInt(mediaType);
        parcel.writeInt(videoMediaType);
        parcel.writeString(actionType);
        parcel.writeString(notificationId);
        parcel.writeInt(likeId);
        parcel.writeParcelable(recentComment, flags);
        // The last field written. likeInProgress, likeChanged and error are not written, so a copy
        // has false, false and null for them.
        parcel.writeString(source);
    }

    /**
     * Reads the fields back in the exact order writeToParcel wrote them. Class loaders are passed
     * so that nested Parcelables of the app's own types can be rebuilt.
     */
    public Content(Parcel in) {
        contentId = in.readInt();
        milestoneType = in.readInt();
        title = in.readString();
        caption = in.readString();
        description = in.readString();
        image = in.readParcelable(FeedImageItem.class.getClassLoader());
        video = in.readParcelable(FeedVideoItem.class.getClassLoader());
        commentCount = in.readInt();
        publishedOn = in.readString();
        expiryOn = in.readString();
        startedOn = in.readString();
        endedOn = in.readString();
        createdBy = in.readParcelable(UserData.class.getClassLoader());
        byte tmpFeatured = in.readByte();
        // Decodes the tri-state byte: 0 gives null, 1 gives true, and any other value (2 is what
        // gets written) gives false.
        featured = tmpFeatured == 0 ? null : tmpFeatured == 1;
        canShareExternally = in.readByte() != 0;
        viewed = in.readByte() != 0;
        liked = in.readByte() != 0;
        canDownloadAttachment = in.readByte() != 0;
        parentProblem = in.readInt();
        implemented = in.readByte() != 0;
        ideasCount = in.readInt();
        price = in.readDouble();
        where = in.readString();
        // createTypedArrayList returns null for a list written as null, matching what Gson left
        // when the key was absent.
        attachments = in.createTypedArrayList(Attachment.CREATOR);
        comments = in.createTypedArrayList(Comment.CREATOR);
        type = in.readInt();
        points = in.readInt();
        acknowledged = in.readByte() != 0;
        shouldAcknowledged = in.readByte() != 0;
        likeCount = in.readInt();
        likedUsers = in.createTypedArrayList(UserData.CREATOR);
        recognizedUsers = in.createTypedArrayList(UserData.CREATOR);
        status = in.readInt();
        flagged = in.readByte() != 0;
        sku = in.readString();
        rewardClaim = in.readParcelable(RewardClaim.class.getClassLoader());
        recognitionType = in.readParcelable(RecognitionTemplet.class.getClassLoader());
        permissions = in.readParcelable(ContentPermission.class.getClassLoader());
        shareText = in.readString();
        canRsvp = in.readByte() != 0;
        showRsvp = in.readByte() != 0;
        rsvpStatus = in.readInt();
        rsvpCount = in.readInt();
        rewardType = in.readInt();
        maxAttendees = in.readInt();
        adminSubmitted = in.readByte() != 0;
        threadId = in.readString();
        users = in.createTypedArrayList(UserData.CREATOR);
        category = in.readString();
        count = in.readInt();
        recognizedDate = in.readString();
        featuredList = in.createTypedArrayList(HEFeaturedItem.CREATOR);
        rewardText = in.readString();
        publishedDisplay = in.readString();
        shareLink = in.readString();
        subtitle = in.readString();
        pinned = in.readByte() != 0;
        titleVisibility = in.readInt();
        captionVisibility = in.readInt();
        dateVisibility = in.readInt();
        formattedDate = in.readString();
        descriptionVisibility = in.readInt();
        imageVisibility = in.readInt();
        videoVisibility = in.readInt();
        mediaVisibility = in.readInt();
        videoLinkVisibility = in.readInt();
        imageLinkVisibility = in.readInt();
        actionVisibility = in.readInt();
        commentsVisibility = in.readInt();
        commentCountVisibility = in.readInt();
        likesVisibility = in.readInt();
        permissionVisibility = in.readInt();
        stickyHeader = in.readParcelable(StickyHeader.class.getClassLoader());
        media = in.createTypedArrayList(MediaData.CREATOR);
        htmlContent = in.readString();
        likeDetails = in.readString();
        likeStatus = in.readInt();
        origin = in.readString();
        originTermId = in.readString();
        anonymous = in.readByte() != 0;
        recognizedByHidden = in.readByte() != 0;
        byte highlightedByte = in.readByte();
        highlighted = highlightedByte == 0 ? null : highlightedByte == 1;
        internalShareEnabled = in.readByte() != 0;
        wishType = in.readInt();
        recognizedUserCount = in.readInt();
        mediaType = in.readInt();
        videoMediaType = in.readInt();
        actionType = in.readString();
        notificationId = in.readString();
        likeId = in.readInt();
        recentComment = in.readParcelable(Comment.class.getClassLoader());
        source = in.readString();
    }

    /**
     * Required by the Parcelable contract. Android calls createFromParcel to rebuild an item and
     * newArray to size arrays of them.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
