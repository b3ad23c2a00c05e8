/*
 * An interface for a view that shows one content item, with one bind method per part of the item;
 * each takes the same Content and may throw any checked exception. Two more methods give the
 * host's current activity and context. The binds cover text, media, recognition, author, dates,
 * card style, attachments, sharing, points and reactions.
 */
package binding;

import android.app.Activity;
import android.content.Context;

import com.cybenex.content.new_models.Content;

/**
 * A view that shows one content item part by part; ContentActions calls the binds in order and
 * uses the host's activity and context to open further screens.
 */
public interface ContentBindable {

    void bindTitle(Content content) throws Exception;

    void bindExpandableText(Content content) throws Exception;

    void bindDescription(Content content) throws Exception;

    void bindComment(Content content) throws Exception;

    void bindCommentCount(Content content) throws Exception;

    void bindMedia(Content content) throws Exception;

    void bindRecognitionMedia(Content content) throws Exception;

    void bindRecognitionImage(Content content) throws Exception;

    void bindRecognitionList(Content content) throws Exception;

    void bindRecognizedUsers(Content content) throws Exception;

    void bindPostedBy(Content content) throws Exception;

    void bindDate(Content content) throws Exception;

    void bindEventDate(Content content) throws Exception;

    void bindCardStyle(Content content) throws Exception;

    void bindAttachments(Content content) throws Exception;

    void bindShare(Content content) throws Exception;

    void bindPoints(Content content) throws Exception;

    void bindLike(Content content) throws Exception;

    void bindLikeUsers(Content content) throws Exception;

    void bindApplaud(Content content) throws Exception;

    void bindLikeSummary(Content content) throws Exception;

    /**
     * Unlike every other method here, this one declares no checked exception.
     */
    Activity getCurrentActivity();

    /**
     * May throw, so callers must handle a failure to get the context just as they do a failed
     * bind.
     */
    Context getCurrentContext() throws Exception;
}
