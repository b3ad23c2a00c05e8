/*
 * Holds one social feed post, parsed from JSON by Gson and passed between screens as a Parcelable.
 * refresh() works out the View visibility ints for the post's card from its data and permissions,
 * and formats the posted time once. buildRawSpannedText and buildTranslatedSpannedText both call
 * applyLinks, which parses the rich text into the shared spannedText builder and adds mention,
 * hashtag, email, phone and URL spans; each caller then copies the result into its own builder.
 * Each span keeps this model or its text and an activity. On a tap it queues work on AppExecutors
 * that opens a profile or link, sends an email, dials, or notifies the activity.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Comment;
import com.cybenex.dashboard.newmodels.RichTextModelClass;
import com.cybenex.network.processapi.Refreshable;
import com.cybenex.socialfeed.mentions.Mentionable;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.view.CustomSpannableStringBuilder;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import com.google.gson.annotations.SerializedName;

import app.links.LinkPatterns2;
import app.links.PressableSpan;

import preferences.AppPreferences;

import app.util.AppExecutors;

import app.res.ColorIds;
import app.res.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class SocialFeedDataModel implements Parcelable, Refreshable {

    /**
     * Read once, when the class loads, from AppPreferences.appContext, so that context must be set
     * before the class is first used. It colours every mention, hashtag, email, phone and URL span
     * built here.
     */
    public static final int usernameColor = androidx.core.content.ContextCompat.getColor(AppPreferences.appContext, ColorIds.contentCommentUsernameColor);

    /**
     * Passed as the second colour to every URL and link span; it is parcelled, so a value set on
     * one instance survives the trip to another screen.
     */
    public int defaultLinkColor = -3355444;
    /**
     * Set once processPostedOn has turned postedOn into relative text, so a later refresh does not
     * format the already formatted value a second time.
     */
    public boolean textProcessed;
    @SerializedName("id")
    private int postId;
    @com.google.gson.annotations.Expose
    @SerializedName("threadId")
    private String threadId;
    @SerializedName("channel")
    private SocialChannelModel channel;
    @SerializedName("media")
    private ArrayList<MediaData> media;
    @SerializedName("likeCount")
    private int likeCount;
    @SerializedName("comments")
    private ArrayList<Comment> comments;
    @SerializedName("createdBy")
    private UserData createdBy;
    @SerializedName("postedOn")
    private String postedOn;
    /**
     * The server value of postedOn, saved before processPostedOn overwrites postedOn with relative
     * text.
     */
    public String rawPostedOn;

    public int getLikeVisibility() {
        return likeVisibility;
    }

    @SerializedName("postText")
    private String postText = "";
    @SerializedName("rawText")
    private String rawText = "";
    @SerializedName("likedUsers")
    private ArrayList<UserData> likedUsers;
    @SerializedName("taggedUsers")
    private ArrayList<UserData> taggedUsers;
    @SerializedName("liked")
    private boolean liked;
    @SerializedName("commentCount")
    private int commentCount;
    @SerializedName("permissions")
    private SocialFeedPermissions permissions;
    @SerializedName("flagged")
    private boolean flagged;
    @SerializedName("langCode")
    private String langCode;
    public boolean pinned;
    public boolean locked;
    @SerializedName("translatedText")
    private String translatedText;
    @SerializedName("urlPreview")
    private String urlPreview;
    @SerializedName("url")
    private String url;
    @SerializedName("uniqueId")
    private String uniqueId;
    @SerializedName("label")
    private String label;
    @SerializedName("origin")
    private String origin;
    @SerializedName("originTermId")
    private String originTermId;
    @SerializedName("title")
    private String title;
    /** The event page a post links to, opened in a web view. */
    @SerializedName("eventUrl")
    private String eventUrl;
    /** For a post reached from a notification: the notification's action ("c-com", "c-like") and id. */
    @SerializedName("actionType")
    private String actionType;
    @SerializedName("notificationId")
    private String notificationId;
    /** Where the post was opened from and its detail, sent with tracking events. */
    public String source;
    public String sourceDetail;
    public String cachedText;
    public String editedText;
    public String draftText;
    public boolean expanded = false;
    public boolean collapsed = false;
    public boolean hidden;
    /**
     * Working builder that every applyLinks call replaces; the build methods copy it into
     * rawSpannedText or translatedSpannedText straight after, because the next call overwrites it.
     */
    public CustomSpannableStringBuilder spannedText;
    public CustomSpannableStringBuilder rawSpannedText;
    public CustomSpannableStringBuilder translatedSpannedText;

    public RichTextModelClass richText;

    /**
     * The visibility fields hold View constants for the card's views. They start as GONE except
     * shareVisibility and postedOnVisibility, which defaults to 0, the value of View.VISIBLE.
     */
    public int postedOnVisibility;
    public int channelVisibility = View.GONE;
    public int channelNameVisibility = View.GONE;
    public int mediaVisibility = View.GONE;
    public int textVisibility = View.GONE;
    public int translateVisibility = View.GONE;
    public int commentCountVisibility = View.GONE;
    public int permissionVisibility = View.GONE;
    public int viewCommentsVisibility = View.GONE;
    public int readMoreVisibility = View.GONE;
    public int likeVisibility = View.GONE;
    public int shareVisibility = View.VISIBLE;

    /**
     * Runs the visibility rules in one pass; processPostedOn goes first and formats the date only
     * on its first successful call. The permission step also sets the comment count and
     * view-comments flags.
     */
    @Override
    public void refresh() {
        processPostedOn();
        updateChannelVisibility();
        updateMediaVisibility();
        updateTextVisibility();
        updateTranslateVisibility();
        updatePermissionVisibility();
        updateLikeVisibility();
        updateShareVisibility();
    }

    public int getShareVisibility() {
        return shareVisibility;
    }

    public void setShareVisibility(int shareVisibility) {
        this.shareVisibility = shareVisibility;
    }

    public void setPermissionVisibility(int permissionVisibility) {
        this.permissionVisibility = permissionVisibility;
    }

    /**
     * Text shows only when postText is neither null nor empty.
     */
    public final void updateTextVisibility() {
        if (!TextUtils.isEmpty(postText)) {
            setTextVisibility(View.VISIBLE);
        } else {
            setTextVisibility(View.GONE);
        }
    }

    public ArrayList<UserData> getLikedUsers() {
        return likedUsers;
    }

    /**
     * Media shows only for a non-null, non-empty list.
     */
    public final void updateMediaVisibility() {
        if (media == null || media.isEmpty()) {
            setMediaVisibility(View.GONE);
        } else {
            setMediaVisibility(View.VISIBLE);
        }
    }

    public ArrayList<MediaData> getMedia() {
        return media;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getMediaVisibility() {
        return mediaVisibility;
    }

    /**
     * The count shows for any nonzero commentCount, negative values included.
     */
    public final void updateCommentCountVisibility() {
        if (commentCount != 0) {
            setCommentCountVisibility(View.VISIBLE);
        } else {
            setCommentCountVisibility(View.GONE);
        }
    }

    public void setCommentCountVisibility(int commentCountVisibility) {
        this.commentCountVisibility = commentCountVisibility;
    }

    public int getCommentCountVisibility() {
        return commentCountVisibility;
    }

    public int getViewCommentsVisibility() {
        return viewCommentsVisibility;
    }

    /**
     * With comment permission, the count and view-comments flags follow commentCount: for example,
     * commentCount 1 shows the count but hides view comments, which needs more than one. Without
     * permission, or with null permissions, all three are hidden whatever the count.
     */
    public final void updatePermissionVisibility() {
        if (permissions != null && permissions.canComment()) {
            setPermissionVisibility(View.VISIBLE);
            updateCommentCountVisibility();
            updateViewCommentsVisibility();
        } else {
            setPermissionVisibility(View.GONE);
            setCommentCountVisibility(View.GONE);
            setViewCommentsVisibility(View.GONE);
        }
    }

    public final void updateViewCommentsVisibility() {
        if (commentCount > 1) {
            setViewCommentsVisibility(View.VISIBLE);
        } else {
            setViewCommentsVisibility(View.GONE);
        }
    }

    public String getEditedText() {
        return editedText;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public SocialFeedPermissions getPermissions() {
        return permissions;
    }

    /**
     * Formats postedOn into relative text through DateUtils.formatTimeAgo, after saving the
     * original in rawPostedOn. A null postedOn becomes an empty string and hides the date.
     */
    public final void processPostedOn() {
        if (!textProcessed) {
            if (postedOn != null) {
                rawPostedOn = postedOn;
                postedOn = DateUtils.formatTimeAgo(AppPreferences.appContext, postedOn);
                textProcessed = true;
                setPostedOnVisibility(View.VISIBLE);
            } else {
                postedOn = "";
                setPostedOnVisibility(View.GONE);
            }
        }
    }

    public String getRawPostedOn() {
        return rawPostedOn;
    }

    public void setPostedOnVisibility(int postedOnVisibility) {
        this.postedOnVisibility = postedOnVisibility;
    }

    public void setTextVisibility(int textVisibility) {
        this.textVisibility = textVisibility;
    }

    public String getPostedOn() {
        return postedOn;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getPostText() {
        return postText;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getRawText() {
        return rawText;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public SpannableStringBuilder getRawSpannedText() {
        return rawSpannedText;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public SocialChannelModel getChannel() {
        return channel;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getChannelVisibility() {
        return channelVisibility;
    }

    public int getTranslateVisibility() {
        return translateVisibility;
    }

    public ArrayList<UserData> getTaggedUsers() {
        return taggedUsers;
    }

    /**
     * A channel id of -1 hides the channel. The name shows only when channel details exist with
     * type 0. With a null channel only channelVisibility is set, so channelNameVisibility keeps
     * its previous value.
     */
    public final void updateChannelVisibility() {
        if (channel != null) {
            if (channel.getChannelId() == -1) {
                setChannelVisibility(View.GONE);
            } else {
                setChannelVisibility(View.VISIBLE);
            }

            if (channel.getChannelDetails() != null && channel.getChannelDetails().getType() == 0) {
                setChannelNameVisibility(View.VISIBLE);
            } else {
                setChannelNameVisibility(View.GONE);
            }
        } else {
            setChannelVisibility(View.GONE);
        }
    }

    /**
     * Likes show only when the permissions allow liking and likeCount is nonzero; null permissions
     * hide them.
     */
    public final void updateLikeVisibility() {
        if (permissions != null && permissions.canLike()) {
            if (likeCount != 0) {
                setLikeVisibility(View.VISIBLE);
            } else {
                setLikeVisibility(View.GONE);
            }
        } else {
            setLikeVisibility(View.GONE);
        }
    }

    public String getThreadId() {
        return threadId;
    }

    public void setLikeVisibility(int likeVisibility) {
        this.likeVisibility = likeVisibility;
    }

    /**
     * Works on a copy of postText, so the field is left unchanged. In a list, every run of two or
     * more newlines becomes one, so "a\n\n\nb" gives "a\nb". On any exception, such as a null
     * postText, the stack trace is printed and rawSpannedText keeps its old value.
     */
    public void buildRawSpannedText(Activity activity, boolean isList) {
        try {
            String text = new String(postText);
            if (isList) {
                text = text.replaceAll("\\n{2,}", "\n");
            }
            applyLinks(activity, text);
            // A fresh builder is needed because the next applyLinks call, for example a
            // translation build, replaces spannedText.
            rawSpannedText = new CustomSpannableStringBuilder();
            rawSpannedText.append(spannedText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SpannableStringBuilder getTranslatedSpannedText() {
        return translatedSpannedText;
    }

    /**
     * Unlike the raw build, the list case rewrites the translatedText field itself, turning each
     * newline into a space: "Hi\nthere" becomes "Hi there". getTranslatedText then returns the
     * flattened text.
     */
    public void buildTranslatedSpannedText(Activity activity, boolean isList) {
        try {
            if (isList && !TextUtils.isEmpty(translatedText)) {
                translatedText = translatedText.replaceAll("\\n", " ");
            }
            applyLinks(activity, translatedText);
            translatedSpannedText = new CustomSpannableStringBuilder();
            translatedSpannedText.append(spannedText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public String getCachedText() {
        return cachedText;
    }

    /**
     * Rebuilds richText and spannedText from the given text. Both fields are shared with the other
     * build method, and UrlTask reads richText at tap time. A null parse result leaves spannedText
     * as an earlier call left it.
     */
    public final void applyLinks(Activity activity, String postText) {
        richText = LinkPatterns2.parseRichText(postText);
        if (richText != null) {
            spannedText = new CustomSpannableStringBuilder();
            // The parsed text gets one trailing space. All offsets found below refer to this
            // builder, not to postText.
            spannedText.append(richText.getText() + " ");
            // Only tagged users of type 0 go into the id map, and a repeated id keeps the last
            // user. With no tagged users the map stays null and linkifyMentions does nothing.
            Map<Integer, UserData> map = null;
            if (taggedUsers != null && !taggedUsers.isEmpty()) {
                map = new HashMap<>();
                for (UserData tUser : taggedUsers) {
                    if (tUser.getUserType() == 0)
                        map.put(tUser.getUserId(), tUser);
                }
            }

            // Modes run in LinkMode's declaration order. Only mention, hashtag, email and phone
            // are handled in this loop; URLs are added below from the rich text's link list.
            LinkMode[] modes = LinkMode.values();
            for (LinkMode mode : modes) {
                if (mode == LinkMode.MODE_MENTION) {
                    linkifyMentions(map, activity);
                } else if (mode == LinkMode.MODE_HASHTAG) {
                    linkifyHashtags(mode, activity);
                } else if (mode == LinkMode.MODE_EMAIL) {
                    linkifyEmails(mode, activity);
                } else if (mode == LinkMode.MODE_PHONE) {
                    linkifyPhones(mode, activity);
                }
            }

            // Attach a URL span to each rich-text link that starts at a word boundary
            int prevIndex = 0;
            try {
                // Each link text is searched for from just past the previous link's end, so
                // repeated texts map to successive occurrences. For example, with links "site" and
                // "docs" in "see site and docs ", "site" is found at 4 and prevIndex becomes 8;
                // "docs" is then searched for from 9 and found at 13.
                for (int current = 0; current < richText.getLinkTexts().size(); current++) {
                    int start = 0;
                    if (prevIndex > 0) {
                        String richTxt = spannedText.toString();
                        String text = richText.getLinkTexts().get(current);
                        start = richTxt.indexOf(text, ++prevIndex);
                    } else {
                        start = spannedText.toString().indexOf(richText.getLinkTexts().get(current));
                    }
                    // The character before the link decides the word boundary; at start 0 nothing
                    // precedes the link, and the start == 0 test accepts it. A text that is not
                    // found gives -1, so charAt throws, and the outer catch logs it, leaving that
                    // link and every later one without a span.
                    int plus1 = start == 0 ? 0 : start - 1;
                    char charTocheck = spannedText.toString().charAt(plus1);
                    if (Character.isSpaceChar(charTocheck) || charTocheck == '\n' || start == 0 || charTocheck == '\u200B') {
                        Matcher matcher = LinkPatterns2.hashtagMatcher(spannedText);
                        // The removal runs once, and again for every hashtag found, over a range
                        // that does not depend on the matcher. Any pressable spans already over
                        // the link range are dropped before the URL span goes on.
                        do {
                            PressableSpan[] existingSpans = spannedText.getSpans(start, start + richText.getLinkTexts().get(current).length(), PressableSpan.class);
                            if (existingSpans != null && existingSpans.length > 0) {
                                for (int i = 0; i < existingSpans.length; i++) {
                                    spannedText.removeSpan(existingSpans[i]);
                                }
                            }
                        } while (matcher.find());
                        // The URL span gets the link's position in the list, which UrlTask uses to
                        // fetch the matching entry of getLinkUrls().
                        PressableSpan urlActionSpan = createUrlSpan(LinkMode.MODE_URL, usernameColor, richText.getLinkTexts().get(current), activity, current);
                        // 33 is the value of Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, the flag
                        // replaceMention names, so text inserted at either edge stays outside the
                        // span.
                        spannedText.setSpan(urlActionSpan, start, start + richText.getLinkTexts().get(current).length(), 33);
                    }
                    // Set even when the boundary check failed, so the next search still starts
                    // past this link.
                    prevIndex = start + richText.getLinkTexts().get(current).length();
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Share follows the like permission: it shows only when permissions exist and allow liking,
     * and null permissions hide it.
     */
    public final void updateShareVisibility() {
        if (permissions != null && permissions.canLike()) {
            setShareVisibility(View.VISIBLE);
        } else {
            setShareVisibility(View.GONE);
        }
    }

    /**
     * Shown only when the post has text and a language code that differs, ignoring case, from
     * AppPreferences.languageCode; a null langCode hides it.
     */
    public final void updateTranslateVisibility() {
        if (!TextUtils.isEmpty(postText) && langCode != null && !langCode.equalsIgnoreCase(AppPreferences.languageCode)) {
            setReadMoreVisibility(View.VISIBLE);
        } else {
            setReadMoreVisibility(View.GONE);
        }
    }

    public void setViewCommentsVisibility(int viewCommentsVisibility) {
        this.viewCommentsVisibility = viewCommentsVisibility;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setEditedText(String editedText) {
        this.editedText = editedText;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getPermissionVisibility() {
        return permissionVisibility;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getPostedOnVisibility() {
        return postedOnVisibility;
    }

    public boolean isLocked() {
        return locked;
    }

    /** Set on a post whose card only needs its counters refreshed (a partial rebind), not a full bind; not sent or stored. */
    public transient boolean updateOnly;

    public boolean isUpdateOnly() {
        return updateOnly;
    }

    public int getPostId() {
        return postId;
    }

    /** The post id (the name callers use for an item's id). */
    public int getId() {
        return postId;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public int getTextVisibility() {
        return textVisibility;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Collapsing hides the read-more control and expanding shows it, overriding what refresh()
     * last set.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        if (collapsed) {
            setReadMoreVisibility(View.GONE);
        } else {
            setReadMoreVisibility(View.VISIBLE);
        }
    }

    public int getReadMoreVisibility() {
        return readMoreVisibility;
    }

    public void setReadMoreVisibility(int readMoreVisibility) {
        this.readMoreVisibility = readMoreVisibility;
    }

    public void setChannelNameVisibility(int channelNameVisibility) {
        this.channelNameVisibility = channelNameVisibility;
    }

    public void setChannelVisibility(int channelVisibility) {
        this.channelVisibility = channelVisibility;
    }

    public void setCachedText(String cachedText) {
        this.cachedText = cachedText;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setMediaVisibility(int mediaVisibility) {
        this.mediaVisibility = mediaVisibility;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikedUsers(ArrayList<UserData> likedUsers) {
        this.likedUsers = likedUsers;
    }

    /**
     * The mention id becomes the span's index and the user name its text; ActionLinkTask passes
     * both to ActionHelper.openUserProfile.
     */
    public final PressableSpan createActionSpan(int activeColor, int index, String text, Activity activity) {
        PressableSpan actionSpan = new ActionLinkSpan(this, activeColor, activeColor, false, activity, index, text);
        return actionSpan;
    }

    /**
     * activeColor is passed first and defaultLinkColor second. The boolean flag is true only for
     * MODE_URL, which is the mode applyLinks passes.
     */
    public final PressableSpan createUrlSpan(LinkMode linkMode, int activeColor, String actionTxt, Activity mActivity, int index) {
        PressableSpan urlSpan = new UrlSpan(this, activeColor, defaultLinkColor, linkMode == LinkMode.MODE_URL, linkMode, actionTxt, index, mActivity);
        return urlSpan;
    }

    public final PressableSpan createLinkSpan(LinkMode linkMode, int activeColor, String actionTxt, Activity mActivity) {
        PressableSpan urlSpan = new PressableSpan(activeColor, defaultLinkColor, linkMode == LinkMode.MODE_URL) {
            @Override
            public void onClick(View widget) {
                AppExecutors.getInstance().execute(() -> {
                    if (linkMode == LinkMode.MODE_URL) {
                        if (!TextUtils.isEmpty(actionTxt)) {
                            SessionManager.openLink(mActivity, (!actionTxt.toLowerCase().startsWith("http://") && !actionTxt.toLowerCase().startsWith("https://") ? "http://" + actionTxt : actionTxt), "", false, false);
                        }
                    } else if (linkMode == LinkMode.MODE_EMAIL) {
                        ActionHelper.sendEmail(mActivity, actionTxt);
                    } else if (linkMode == LinkMode.MODE_PHONE) {
                        ActionHelper.dialPhone(mActivity, actionTxt);
                    }
                });
            }
        };
        return urlSpan;
    }

    public final PressableSpan createHashtagSpan(LinkMode linkMode, int activeColor, String actionTxt, boolean simpleModel, Activity mActivity) {
        PressableSpan urlSpan = new HashtagSpan(this, activeColor, activeColor, linkMode == LinkMode.MODE_URL, simpleModel, linkMode, mActivity, actionTxt);
        return urlSpan;
    }

    /**
     * Each match's id sits between its first two characters and its last one: a match spanning 5
     * to 12 yields the substring from 7 to 11. A non-numeric id makes Integer.valueOf throw, which
     * ends the whole applyLinks call. Ids that are not in the map stay as plain text.
     */
    public final void linkifyMentions(Map<Integer, UserData> map, Activity mActivity) {
        if (map != null && !map.isEmpty()) {
            Matcher matcher = LinkPatterns2.mentionMatcher(spannedText);
            while (matcher.find()) {
                String tempTag = spannedText.toString().substring(matcher.start() + 2, matcher.end() - 1);
                if (tempTag != null && (tempTag).length() > 0) {
                    UserData user = map.get(Integer.valueOf(tempTag));
                    if (user != null) {
                        Person person = new Person(user.getDisplayName(), user.getUserName(), user.getUserId(), user.getProfileUrl());
                        replaceMention(person, matcher.start(), matcher.end(), mActivity);
                        // replaceMention changes the text's length, so the old matcher's offsets
                        // no longer fit. A new matcher scans the edited text from its start.
                        matcher = LinkPatterns2.mentionMatcher(spannedText);
                    }
                }
            }
        }
    }

    /**
     * The span covers the full match, while its text is the match trimmed of surrounding
     * whitespace.
     */
    public final void linkifyHashtags(LinkMode mode, Activity mActivity) {
        Matcher matcher = LinkPatterns2.hashtagMatcher(spannedText);
        while (matcher.find()) {
            PressableSpan span = createHashtagSpan(mode, usernameColor, matcher.group().trim(), true, mActivity);
            spannedText.setSpan(span, matcher.start(), matcher.end(), 33);
        }
    }

    /**
     * Each email match gets a link span whose tap calls ActionHelper.sendEmail with the matched
     * text.
     */
    public final void linkifyEmails(LinkMode mode, Activity mActivity) {
        Matcher matcher = LinkPatterns2.emailMatcher(spannedText);
        while (matcher.find()) {
            PressableSpan span = createLinkSpan(mode, usernameColor, matcher.group(), mActivity);
            spannedText.setSpan(span, matcher.start(), matcher.end(), 33);
        }
    }

    /**
     * Each phone match gets a link span whose tap calls ActionHelper.dialPhone with the matched
     * text.
     */
    public final void linkifyPhones(LinkMode mode, Activity mActivity) {
        Matcher matcher = LinkPatterns2.phoneMatcher(spannedText);
        while (matcher.find()) {
            PressableSpan span = createLinkSpan(mode, usernameColor, matcher.group(), mActivity);
            spannedText.setSpan(span, matcher.start(), matcher.end(), 33);
        }
    }

    /**
     * Replaces the mention markup with the display text, and the span covers exactly the new text;
     * offsets after endIndex shift by the change in length. The cast accepts only Person
     * mentionables, and any other type throws ClassCastException.
     */
    public final void replaceMention(Mentionable mentionable, int startIndex, int endIndex, Activity mActivity) {
        String displayText = mentionable.getDisplayText();
        String userName = ((Person) mentionable).getUserName();
        spannedText.replace(startIndex, endIndex, displayText);
        int index = startIndex;
        int endIndex1 = index + displayText.length();
        spannedText.setSpan(createActionSpan(usernameColor, mentionable.getMentionId(Mentionable.DisplayMode.FULL), userName, mActivity), index, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public UserData getCreatedBy() {
        return createdBy;
    }

    public boolean isPinned() {
        return pinned;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Gson uses this no-arg constructor when it is present, so field initialisers such as postText
     * "" and the visibility defaults apply to parsed posts.
     */
    public SocialFeedDataModel() {
    }

    public ArrayList<String> mentionNames;
    public ArrayList<String> hashtagNames;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written by position, so this order must match the Parcel constructor exactly; a
     * new field goes at the same place in both. Booleans are written as single bytes of 1 or 0.
     * updateOnly is not written and comes back false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.textProcessed ? 1 : 0));
        dest.writeInt(this.defaultLinkColor);
        dest.writeInt(this.commentCount);
        dest.writeByte((byte) (this.flagged ? 1 : 0));
        dest.writeInt(this.postId);
        dest.writeString(this.langCode);
        dest.writeInt(this.likeCount);
        dest.writeByte((byte) (this.liked ? 1 : 0));
        dest.writeString(this.postText);
        dest.writeString(this.rawText);
        dest.writeString(this.postedOn);
        dest.writeString(this.rawPostedOn);
        dest.writeString(this.translatedText);
        dest.writeTypedList(this.comments);
        dest.writeParcelable(this.createdBy, flags);
        dest.writeTypedList(this.likedUsers);
        dest.writeTypedList(this.taggedUsers);
        dest.writeTypedList(this.media);
        dest.writeParcelable(this.channel, flags);
        dest.writeParcelable(this.permissions, flags);
        dest.writeString(this.urlPreview);
        dest.writeString(this.url);
        dest.writeString(this.uniqueId);
        dest.writeString(this.threadId);
        dest.writeString(this.cachedText);
        dest.writeString(this.editedText);
        dest.writeString(this.draftText);
        dest.writeByte((byte) (this.hidden ? 1 : 0));
        dest.writeByte((byte) (this.pinned ? 1 : 0));
        dest.writeByte((byte) (this.locked ? 1 : 0));
        dest.writeByte((byte) (this.expanded ? 1 : 0));
        dest.writeByte((byte) (this.collapsed ? 1 : 0));
        dest.writeParcelable(this.spannedText, flags);
        dest.writeParcelable(this.rawSpannedText, flags);
        dest.writeParcelable(this.translatedSpannedText, flags);
        dest.writeParcelable(this.richText, flags);
        dest.writeInt(this.postedOnVisibility);
        dest.writeInt(this.channelVisibility);
        dest.writeInt(this.channelNameVisibility);
        dest.writeInt(this.mediaVisibility);
        dest.writeInt(this.textVisibility);
        dest.writeInt(this.translateVisibility);
        dest.writeInt(this.commentCountVisibility);
        dest.writeInt(this.permissionVisibility);
        dest.writeInt(this.viewCommentsVisibility);
        dest.writeInt(this.readMoreVisibility);
        dest.writeInt(this.likeVisibility);
        dest.writeInt(this.shareVisibility);
        dest.writeStringList(this.mentionNames);
        dest.writeStringList(this.hashtagNames);
        dest.writeString(this.label);
        dest.writeString(this.origin);
        dest.writeString(this.originTermId);
        dest.writeString(this.source);
        dest.writeString(this.sourceDetail);
        dest.writeString(this.title);
        dest.writeString(this.eventUrl);
        dest.writeString(this.actionType);
        dest.writeString(this.notificationId);
    }

    /**
     * Reads in the write order. Typed lists come back as new ArrayLists, and a list written as
     * null reads back as null.
     */
    public SocialFeedDataModel(Parcel in) {
        this.textProcessed = in.readByte() != 0;
        this.defaultLinkColor = in.readInt();
        this.commentCount = in.readInt();
        this.flagged = in.readByte() != 0;
        this.postId = in.readInt();
        this.langCode = in.readString();
        this.likeCount = in.readInt();
        this.liked = in.readByte() != 0;
        this.postText = in.readString();
        this.rawText = in.readString();
        this.postedOn = in.readString();
        this.rawPostedOn = in.readString();
        this.translatedText = in.readString();
        this.comments = in.createTypedArrayList(Comment.CREATOR);
        this.createdBy = in.readParcelable(UserData.class.getClassLoader());
        this.likedUsers = in.createTypedArrayList(UserData.CREATOR);
        this.taggedUsers = in.createTypedArrayList(UserData.CREATOR);
        this.media = in.createTypedArrayList(MediaData.CREATOR);
        this.channel = in.readParcelable(SocialChannelModel.class.getClassLoader());
        this.permissions = in.readParcelable(SocialFeedPermissions.class.getClassLoader());
        this.urlPreview = in.readString();
        this.url = in.readString();
        this.uniqueId = in.readString();
        this.threadId = in.readString();
        this.cachedText = in.readString();
        this.editedText = in.readString();
        this.draftText = in.readString();
        this.hidden = in.readByte() != 0;
        this.pinned = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.expanded = in.readByte() != 0;
        this.collapsed = in.readByte() != 0;
        this.spannedText = in.readParcelable(CustomSpannableStringBuilder.class.getClassLoader());
        this.rawSpannedText = in.readParcelable(CustomSpannableStringBuilder.class.getClassLoader());
        this.translatedSpannedText = in.readParcelable(CustomSpannableStringBuilder.class.getClassLoader());
        this.richText = in.readParcelable(RichTextModelClass.class.getClassLoader());
        this.postedOnVisibility = in.readInt();
        this.channelVisibility = in.readInt();
        this.channelNameVisibility = in.readInt();
        this.mediaVisibility = in.readInt();
        this.textVisibility = in.readInt();
        this.translateVisibility = in.readInt();
        this.commentCountVisibility = in.readInt();
        this.permissionVisibility = in.readInt();
        this.viewCommentsVisibility = in.readInt();
        this.readMoreVisibility = in.readInt();
        this.likeVisibility = in.readInt();
        this.shareVisibility = in.readInt();
        this.mentionNames = in.createStringArrayList();
        this.hashtagNames = in.createStringArrayList();
        this.label = in.readString();
        this.origin = in.readString();
        this.originTermId = in.readString();
        this.source = in.readString();
        this.sourceDetail = in.readString();
        this.title = in.readString();
        this.eventUrl = in.readString();
        this.actionType = in.readString();
        this.notificationId = in.readString();
    }

    /**
     * Parcelable requires this; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<SocialFeedDataModel> CREATOR = new Creator<SocialFeedDataModel>() {
        @Override
        public SocialFeedDataModel createFromParcel(Parcel source) {
            return new SocialFeedDataModel(source);
        }

        @Override
        public SocialFeedDataModel[] newArray(int size) {
            return new SocialFeedDataModel[size];
        }
    };

    /**
     * Static accessor for UrlTask; it returns richText as the latest applyLinks call left it,
     * possibly null.
     */
    public static RichTextModelClass getRichText(SocialFeedDataModel model) {
        return model.richText;
    }

    public String getUrlPreview() {
        return urlPreview;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOriginTermId() {
        return originTermId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** A numeric source (an activity type value) is kept as its text. */
    public void setSource(int source) {
        // For example, 3 is stored as "3".
        this.source = String.valueOf(source);
    }

    public void setSourceDetail(String sourceDetail) {
        this.sourceDetail = sourceDetail;
    }

    public String getTitle() {
        return title;
    }

    public String getEventUrl() {
        return eventUrl;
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

    /** The tagged-users line shows only when the post has tagged users. */
    public int getTaggedUsersVisibility() {
        // Computed on each call rather than stored, so neither refresh() nor the parcel carries
        // it.
        return taggedUsers != null && !taggedUsers.isEmpty() ? View.VISIBLE : View.GONE;
    }

}
