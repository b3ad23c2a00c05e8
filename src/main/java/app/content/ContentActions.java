/*
 * Handles the user actions on one content item shown at a fixed list position. It pushes every
 * part of the item into a ContentBindable host, opens the comments, media and video screens, and
 * reports clicks to a ContentListProvider as an integer code, a payload and the position. Liking
 * runs as an RxJava chain: toggleLike marks the content pinned, builds a LikeRequest on an io
 * thread, sends it through ApiClient, unwraps the BaseModel response and hands the result to
 * contentObserver on the main thread. toggleLike does nothing while the current content is pinned,
 * and in this class only contentObserver's onError clears that flag. setContent lets the owner
 * swap in a newer Content, which later calls and the observer read through the content field.
 */
package app.content;

import android.os.Bundle;
import android.widget.ImageView;

import com.cybenex.base.BaseModel;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import binding.ContentBindable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import api.ApiClient;
import api.GsonHolder;

import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import callbacks.ContentListProvider;

public class ContentActions {

    /**
     * The constructor sets all four fields; only content can be replaced later, through
     * setContent, and position is reported unchanged with every listener callback.
     */
    public ContentBindable host;
    public Content content;
    public ContentListProvider listener;
    public int position;
    /**
     * Receives the result of toggleLike's request on the main thread. It reads getContent() when
     * each callback runs, so it sees any Content set through setContent after the request started.
     */
    public Observer<Content> contentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            // The server's Content gets the description of the current local content copied in,
            // then goes to the listener with code 1 at this row's position; a failure in either
            // step is only logged.
            try {
                content.setDescription(getContent().getDescription());
                listener.onItemClick(1, content, position);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Clears the pinned flag that toggleLike set, so another like can start, and re-sends
            // the unchanged local content with code 1.
            try {
                getContent().setPinned(false);
                listener.onItemClick(1, getContent(), position);
            } catch (Exception e1) {
                Utilities.Log(e1);
            }
        }

        @Override
        public void onComplete() {

        }
    };

    public ContentActions(ContentListProvider listener, ContentBindable host, Content content, int position) {
        this.host = host;
        this.content = content;
        this.listener = listener;
        this.position = position;
    }

    /**
     * Pushes every part of the content into the host's views. All calls share one try block, so an
     * exception in any bind call is logged and skips every call after it.
     */
    public void bindActionButtons() {
        try {
            host.bindTitle(content);
            host.bindExpandableText(content);
            host.bindLikeUsers(content);
            host.bindDescription(content);
            host.bindComment(content);
            host.bindMedia(content);
            host.bindPostedBy(content);
            host.bindCommentCount(content);
            host.bindRecognitionMedia(content);
            host.bindDate(content);
            host.bindCardStyle(content);
            host.bindRecognitionImage(content);
            // Type 7 (recognition) gets its media list and points; all other types get the event
            // date and the like state.
            if (content.getType() == 7) {
                host.bindRecognitionList(content);
            } else {
                host.bindEventDate(content);
            }
            host.bindAttachments(content);
            host.bindShare(content);
            host.bindRecognizedUsers(content);
            host.bindCommentCount(content);
            if (content.getType() == 7) {
                host.bindPoints(content);
            } else {
                host.bindLike(content);
            }
            host.bindShare(content);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public Content getContent() {
        return content;
    }

    /**
     * The JSONObject is created now but only filled when the callable runs, which in toggleLike is
     * on the io scheduler; each call gets its own object.
     */
    public final Callable<LikeRequest> createLikeCallable(boolean isLiked) {
        JSONObject likeRequest = new JSONObject();
        return () -> buildLikeRequest(likeRequest, isLiked);
    }

    /**
     * Puts the flag under the key like and lets Gson map the JSON text onto LikeRequest; for true
     * the text is {"like":true}. A failing put or parse throws to the caller.
     */
    public static LikeRequest buildLikeRequest(JSONObject jsonObject, boolean isPinned) throws Exception {
        jsonObject.put("like", isPinned);
        return GsonHolder.getGson().fromJson(jsonObject.toString(), LikeRequest.class);
    }

    /**
     * Opens the comments and likes screen with is-for-comment true. The like, comment and
     * view-comment flags come from ActionHelper checks on this content, and the title is passed as
     * the label; any exception is only logged.
     */
    public void openCommentsAndLikes() {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_content", getContent());
            bundle.putInt("extra_id", content.getId());
            bundle.putBoolean("extra_is_for_comment", true);
            bundle.putBoolean("extra_can_like", ActionHelper.canLike(content));
            bundle.putBoolean("extra_is_liked", content.isLiked());
            bundle.putBoolean("extra_can_comment", ActionHelper.canComment(content));
            bundle.putBoolean("extra_can_view_comment", ActionHelper.canViewComment(content));
            bundle.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
            bundle.putString("extra_label", content.getTitle());
            CommentsAndLikesActivity.start(host.getCurrentActivity(), bundle);

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Same bundle as openCommentsAndLikes plus the content type under CONTENT_TYPE; exceptions are
     * logged here and do not reach the caller.
     */
    public void openCommentsAndLikesWithType() throws Exception {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_content", getContent());
            bundle.putInt("extra_id", content.getId());
            bundle.putBoolean("extra_is_for_comment", true);
            bundle.putBoolean("extra_can_like", ActionHelper.canLike(content));
            bundle.putBoolean("extra_is_liked", content.isLiked());
            bundle.putBoolean("extra_can_comment", ActionHelper.canComment(content));
            bundle.putBoolean("extra_can_view_comment", ActionHelper.canViewComment(content));
            bundle.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
            bundle.putString("extra_label", content.getTitle());
            bundle.putInt("CONTENT_TYPE", content.getType());
            CommentsAndLikesActivity.start(host.getCurrentActivity(), bundle);

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Same as openCommentsAndLikesWithType except that is-for-comment is false.
     */
    public void openCommentsForContent() {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_content", getContent());
            bundle.putInt("extra_id", content.getId());
            bundle.putBoolean("extra_is_for_comment", false);
            bundle.putBoolean("extra_can_like", ActionHelper.canLike(content));
            bundle.putBoolean("extra_is_liked", content.isLiked());
            bundle.putBoolean("extra_can_comment", ActionHelper.canComment(content));
            bundle.putBoolean("extra_can_view_comment", ActionHelper.canViewComment(content));
            bundle.putString("extra_from", CommentsAndLikesActivity.OpenSource.CONTENT.name());
            bundle.putString("extra_label", content.getTitle());
            bundle.putInt("CONTENT_TYPE", content.getType());
            CommentsAndLikesActivity.start(host.getCurrentActivity(), bundle);

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Sends code 16 with the creator's id; any exception, such as from a null creator, reaches the
     * caller.
     */
    public void notifyContentOwnerAction() throws Exception {
        listener.onItemClick(16,
                content.getCreatedBy().getId(), position);
    }

    /**
     * Sends code 16 with the id of the first comment's author, so the comments list must be
     * non-empty or get(0) throws to the caller.
     */
    public void notifyCommentAction() throws Exception {
        listener.onItemClick(16,
                content.getComments().get(0).getCommentedBy().getId(), position);
    }

    /**
     * Code 0 with the current content; unlike the other notify methods, a failure here is logged
     * instead of thrown.
     */
    public void notifyItemClicked() {
        try {
            listener.onItemClick(0, getContent(), position);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public void notifyPrimaryAction() throws Exception {
        listener.onItemClick(17, getContent(), position);
    }

    /**
     * Builds a one-item MediaData list tagged with the content id and the given url, and opens the
     * drag-to-dismiss viewer at index 0 together with the tapped ImageView.
     */
    public void openMediaPreview(ImageView targetImageView, String url) {
        ArrayList<MediaData> mediaDataArrayList = new ArrayList<>();
        MediaData mediaData = new MediaData();
        mediaData.setId(content.getId());
        mediaData.setUrl(url);
        mediaDataArrayList.add(mediaData);

        DragToDismissActivity.start(host.getCurrentActivity(), mediaDataArrayList, content.getId(), 0, targetImageView);
    }

    /**
     * The integer result is ignored; every result re-sends the item click with code 0.
     */
    public void onPostResult(Integer integer) throws Exception {
        notifyItemClicked();
    }

    /**
     * The content must carry a video; otherwise the exception from getVideo().getUrl() reaches the
     * caller.
     */
    public void openVideoPlayer() throws Exception {
        VideoPlayerActivity.start(host.getCurrentContext(), content.getVideo().getUrl());
    }

    public void notifyRepostAction() throws Exception {
        listener.onItemClick(23, content, position);
    }

    public void notifyDeleteAction() throws Exception {
        listener.onItemClick(3, content, position);
    }

    /**
     * Returns a raw ObservableSource, which is why toggleLike's map step casts each emission to
     * BaseModel<Content>.
     */
    private ObservableSource sendLikeRequest(LikeRequest likeRequest) throws Exception {
        return ApiClient.getInstance().likeContentItem(content.getId(), likeRequest);
    }

    /**
     * Unwraps a successful response; otherwise throws an ErrorException with the server message,
     * which sends the Rx chain to its onErrorReturn step.
     */
    public final Content extractContent(BaseModel<Content> response) throws Exception {
        if (response.isSuccess()) {
            return response.getData();
        } else {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_TOAST);
        }
    }

    /**
     * Pinned content is skipped, which keeps one like request in flight at a time. Marking pinned
     * and notifying with code 1 happen before the request, so the listener sees the pending state
     * at once.
     */
    public void toggleLike() {
        try {
            if (!content.isPinnedState()) {
                content.setPinned(true);
                listener.onItemClick(1, content, position);
                // The request asks for the opposite of the current state: content not yet liked
                // sends like true, liked content sends false.
                boolean isLiked = !content.isLiked();
                // The callable and the network call run on the io scheduler; results reach
                // contentObserver on the main thread.
                Observable.fromCallable(createLikeCallable(isLiked))
                        .flatMap(this::sendLikeRequest)
                        .map(baseApiResponse -> extractContent((BaseModel<Content>) baseApiResponse))
                        .onErrorReturn(new Function<Throwable, Content>() {
                            @Override
                            public Content apply(Throwable throwable) throws Exception {
                                // A failure anywhere above, including an unsuccessful response
                                // from extractContent, is reported to the listener as code 26 with
                                // an ErrorEvent of type ERROR_TOAST.
                                ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                                listener.onItemClick(26, errorEvent, position);
                                return null;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(contentObserver);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Replaces the content used by every later call and by contentObserver's callbacks; the
     * position stays unchanged.
     */
    public void setContent(Content content) {
        this.content = content;
    }
}
