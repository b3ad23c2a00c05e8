/*
 * Drives a single social feed item. It binds the item's model into a FeedItemView and runs flag,
 * delete, like and translate requests through ApiClient on the io scheduler, with results observed
 * on the main thread. It also launches the media, comments, likes and profile screens for the
 * item. Flag and delete progress flows through the feedEvents LiveData, which the constructor
 * observes so that each posted event reaches applyFeedEvent and toggles the view's progress
 * indicator, while delete, like and translate failures are posted to errorData and shown as a
 * toast. The view, item and position given at construction are shared by every method, and actions
 * a host list must handle are forwarded to an optional ContentListProvider as numeric codes.
 */
package app.socialfeed.presenters;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissListActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.view.AsymmetricView;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import feed.FeedItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import api.ApiClient;
import api.GsonHolder;

import preferences.AppPreferences;

import com.cybenex.content.new_models.Request.LikeRequest;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.res.ViewIds;

import callbacks.ContentListProvider;

import j9.ResultWrapper;

import androidx.lifecycle.MutableLiveData;

public class FeedItemPresenter {

    /**
     * Progress states of the flag and delete requests; applyFeedEvent maps each START value to
     * showing progress and every other value to hiding it.
     */
    public enum FeedEvent {
        START_FLAG_FEED,
        COMPLETED_FLAG_FEED,
        UPDATE_FLAG_DATA_FEED,
        START_DELETE_FEED,
        COMPLETED_DELETE_FEED,
        UPDATE_DELETE_DATA
    }

    public FeedItemView view;
    public SocialFeedDataModel feedItem;
    public int position;
    /**
     * Written with postValue from background threads, so values arrive on the main thread;
     * LiveData keeps only the latest pending value, so two quick posts such as
     * UPDATE_FLAG_DATA_FEED then COMPLETED_FLAG_FEED may reach the observer as one, which has the
     * same effect here since both hide progress.
     */
    public MutableLiveData<FeedEvent> feedEvents = new MutableLiveData<>();
    /**
     * Holds the ErrorEvent posted by a failed delete, like or translate request; observeErrors
     * turns each into a toast.
     */
    public MutableLiveData<Throwable> errorData = new MutableLiveData<>();
    public ContentListProvider actionListener;

    /**
     * Must run on the main thread, because LiveData.observe is called here;
     * view.getActivityContext() is the lifecycle owner, so both observers stop when that owner is
     * destroyed.
     */
    public FeedItemPresenter(FeedItemView view, SocialFeedDataModel feedItem, int position) {
        this.view = view;
        this.feedItem = feedItem;
        this.position = position;
        observeFeedEvents();
        observeErrors();
    }

    /**
     * Receives the flag result on the main thread; since flagFeed has no onErrorReturn, a failed
     * flag reaches onError below, which only logs and shows no toast.
     */
    public Observer<BaseModel<SocialFeedDataModel>> flagObserver = new Observer<BaseModel<SocialFeedDataModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) {
            // Posted before the null check, so progress is hidden even when the response carries
            // no data.
            feedEvents.postValue(FeedEvent.UPDATE_FLAG_DATA_FEED);
            if (socialFeedDataModelBaseModel != null && socialFeedDataModelBaseModel.getData() != null)
                view.onFlagSuccess(socialFeedDataModelBaseModel);

        }

        @Override
        public void onError(Throwable e) {
            Utilities.Log(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Because deleteFeed replaces errors with an empty BaseModel, a failed delete reaches onNext
     * here rather than onError.
     */
    public Observer<BaseModel<SocialFeedDataModel>> deleteObserver = new Observer<BaseModel<SocialFeedDataModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) {
            feedEvents.postValue(FeedEvent.UPDATE_DELETE_DATA);
            // onDeleteSuccess runs only when the response has data; the empty model from a failed
            // call only triggers the event posted above.
            if (socialFeedDataModelBaseModel != null && socialFeedDataModelBaseModel.getData() != null)
                view.onDeleteSuccess(socialFeedDataModelBaseModel);

        }

        @Override
        public void onError(Throwable e) {
            Utilities.Log(e);
        }

        @Override
        public void onComplete() {

        }
    };


    public void flagFeed(String comment) {
        // The callable builds the request body on the io thread, flatMap posts it to this item's
        // flag endpoint, and checkFeedResponse passes the reply on; START_FLAG_FEED is posted on
        // subscription and COMPLETED_FLAG_FEED however the stream ends, including on error.
        Observable.fromCallable(createFlagCallable(comment))
                .flatMap(request -> postFlag(request))
                .doOnSubscribe(disposable -> onFlagStarted(disposable))
                .doFinally(() -> onFlagCompleted())
                .map(response -> checkFeedResponse(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flagObserver);
    }

    /**
     * A single video opens the video player with its URL; any other non-empty media list is copied
     * into new MediaData objects and opened in the drag-to-dismiss viewer with the given position
     * and item view.
     */
    public void openMedia(final int position, final View itemView) {
        try {
            if (feedItem.getMedia() != null && feedItem.getMedia().size() == 1) {
                if (feedItem.getMedia().get(0).isVideo()) {
                    String length = "";
                    if (feedItem.getMedia().get(0).getDuration() > 0)
                        length = Integer.toString(feedItem.getMedia().get(0).getDuration());
                    VideoPlayerActivity.start(view.getActivityContext(), feedItem.getMedia().get(0).getUrl());
                } else {
                    // For a one-image post this list holds exactly one entry, so the plain start
                    // call below is the one taken.
                    ArrayList<MediaData> list = new ArrayList<>();

                    for (int i = 0; i < feedItem.getMedia().size(); i++) {
                        // Only duration, thumbnail and video flag are copied; the media URL is set
                        // only for videos, so image entries carry just their thumbnail URL.
                        MediaData item = new MediaData();
                        item.setDuration(feedItem.getMedia().get(i).getDuration());
                        item.setThumbnailUrl(feedItem.getMedia().get(i).getThumbnailUrl());
                        if (feedItem.getMedia().get(i).isVideo()) {
                            item.setVideo(true);
                            item.setUrl(feedItem.getMedia().get(i).getUrl());
                        }
                        list.add(item);
                    }
                    if (list.size() > 1) {
                        DragToDismissActivity
                                .startWithTransition(view.getActivityContext(), list, feedItem.getPostId(), position, itemView.findViewById(ViewIds.mImageView),
                                        itemView.findViewById(ViewIds.rlFirst));
                    } else {
                        DragToDismissActivity
                                .start(view.getActivityContext(), list, feedItem.getPostId(), position, itemView);
                    }
                }
            } else if (feedItem.getMedia() != null && !feedItem.getMedia().isEmpty()) {
                // Reached when there are two or more items; each is copied the same way as in the
                // single-item branch.
                ArrayList<MediaData> list = new ArrayList<>();
                for (int i = 0; i < feedItem.getMedia().size(); i++) {
                    MediaData item = new MediaData();
                    item.setDuration(feedItem.getMedia().get(i).getDuration());
                    item.setThumbnailUrl(feedItem.getMedia().get(i).getThumbnailUrl());
                    if (feedItem.getMedia().get(i).isVideo()) {
                        item.setVideo(true);
                        item.setUrl(feedItem.getMedia().get(i).getUrl());
                    }
                    list.add(item);
                }

                // With more than one item the viewer opens with a transition from the image view
                // and first-cell view looked up in itemView.
                if (list.size() > 1) {
                    DragToDismissActivity
                            .startWithTransition(view.getActivityContext(), list, feedItem.getPostId(), position, itemView.findViewById(ViewIds.mImageView), itemView.findViewById(ViewIds.rlFirst));
                } else {
                    DragToDismissActivity
                            .start(view.getActivityContext(), list, feedItem.getPostId(), position, itemView);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so a failed launch leaves the screen
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Opens the list viewer only for posts with more than one media item, passing the creator's
     * display name; posts with zero or one item are ignored here.
     */
    public void openMediaList(final int position, final AsymmetricView itemView) {
        try {
            if (feedItem.getMedia() != null && feedItem.getMedia().size() > 1) {
                ArrayList<MediaData> list = new ArrayList<>();
                for (int i = 0; i < feedItem.getMedia().size(); i++) {
                    MediaData item = new MediaData();
                    item.setDuration(feedItem.getMedia().get(i).getDuration());
                    item.setThumbnailUrl(feedItem.getMedia().get(i).getThumbnailUrl());
                    if (feedItem.getMedia().get(i).isVideo()) {
                        item.setVideo(true);
                        item.setUrl(feedItem.getMedia().get(i).getUrl());
                    }
                    list.add(item);
                }
                DragToDismissListActivity
                        .start(view.getActivityContext(), list, feedItem.getPostId(), feedItem.getCreatedBy().getDisplayName(), position, itemView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the flag body as JSON and parses it with Gson into FlagRequest; e.g. reason "spam"
     * gives comment "spam", flagged true and type 1, while a null or empty reason leaves comment
     * out. The throws clause covers the checked JSONException from put.
     */
    public static FlagRequest createFlagRequest(final String reason, JSONObject jsonObject) throws Exception {
        if (!TextUtils.isEmpty(reason)) {
            jsonObject.put("comment", reason);
        }
        jsonObject.put("flagged", true);
        jsonObject.put("type", 1);

        return GsonHolder.getGson().fromJson(jsonObject.toString(), FlagRequest.class);
    }

    /**
     * Returns the API observable for flagging this item's post id; flagFeed subscribes to it
     * inside flatMap on the io thread.
     */
    private ObservableSource<BaseModel<SocialFeedDataModel>> postFlag(FlagRequest request) throws Exception {
        return ApiClient.getInstance().flagSocialFeed(feedItem.getPostId(), request);
    }

    /**
     * The disposable is not kept; only the START event is posted.
     */
    private void onFlagStarted(Disposable disposable) throws Exception {
        feedEvents.postValue(FeedEvent.START_FLAG_FEED);
    }

    private void onFlagCompleted() throws Exception {
        feedEvents.postValue(FeedEvent.COMPLETED_FLAG_FEED);
    }

    /**
     * Same progress pattern as flagFeed, but a failure is posted to errorData as a toast and
     * replaced by an empty BaseModel, so deleteObserver receives onNext for it.
     */
    public void deleteFeed() {
        ApiClient.getInstance()
                .deleteSocialFeed(feedItem.getPostId())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        feedEvents.postValue(FeedEvent.START_DELETE_FEED);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        feedEvents.postValue(FeedEvent.COMPLETED_DELETE_FEED);
                    }
                })
                .map(response -> checkFeedResponse(response))
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errorData.postValue(errorEvent);
                        // The empty model lets the stream complete normally instead of reaching
                        // deleteObserver.onError.
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleteObserver);
    }


    // The request body is built when the stream is subscribed.
    public final Callable<FlagRequest> createFlagCallable(final String reason) {
        // Created per call and captured by the lambda, so each flag request fills its own object
        // when the stream is subscribed.
        JSONObject jsonObject = new JSONObject();
        return () -> createFlagRequest(reason, jsonObject);
    }

    /**
     * Called by the feedEvents observer on the main thread; e.g. the sequence START_DELETE_FEED,
     * UPDATE_DELETE_DATA, COMPLETED_DELETE_FEED shows progress once and ends with it hidden.
     */
    public final void applyFeedEvent(FeedEvent feedEvent) throws Exception {
        switch (feedEvent) {
            case START_FLAG_FEED:
                view.showProgress();
                break;
            case UPDATE_FLAG_DATA_FEED:
                view.hideProgress();
                break;
            case COMPLETED_FLAG_FEED:
                view.hideProgress();
                break;
            case START_DELETE_FEED:
                view.showProgress();
                break;
            case UPDATE_DELETE_DATA:
                view.hideProgress();
                break;
            case COMPLETED_DELETE_FEED:
                view.hideProgress();
                break;
        }
    }

    // Fills a result wrapper from the response; the response itself is passed on unchanged.
    public final BaseModel<SocialFeedDataModel> checkFeedResponse(BaseModel<SocialFeedDataModel> response) throws Exception {
        ResultWrapper result = new ResultWrapper();
        try {
            // A null response throws a NullPointerException here, which the JsonSyntaxException catch does not
            // handle.
            if (response.getData() != null) {
                result.put("extra_param_result_key", response.getData());
                result.setSuccess(true);
                result.setMessage("");
            } else {
                result.setSuccess(false);
                result.setMessage("Unable to load data. Please try again!");
            }
        } catch (JsonSyntaxException exception) {
            result.setSuccess(false);
            result.setMessage(exception.getMessage());

        }

        return response;
    }

    /**
     * Pushes every part of the item into the view in a fixed order; resetViews runs after the link
     * preview and before permissions and tags, so those two updates are applied after the reset.
     */
    public void bindView() {
        view.updateLikes(feedItem);
        view.updateComments(feedItem);
        view.updateText(feedItem);
        view.updateMedia(feedItem);
        view.updateTranslation(feedItem);
        view.updateShare(feedItem);
        view.updateHeader(feedItem);
        view.updateVisibility(feedItem);
        view.updateFooter(feedItem);
        view.updateLinkPreview(feedItem);
        view.resetViews();
        view.updatePermissions(feedItem);
        view.updateTags(feedItem);

    }


    /**
     * Sends the like state to the details endpoint and shows like progress on subscription; a
     * failure is toasted and replaced by an empty BaseModel, so onNext still runs and its data
     * check chooses between onLikeSuccess and onLikeError.
     */
    public void setLiked(boolean isLiked) {

        LikeRequest likeRequest = new LikeRequest();
        likeRequest.setLiked(isLiked);

        ApiClient
                .getInstance()
                .getSocialFeedDetails(feedItem.getPostId(), likeRequest)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showLikeProgress();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .map(response -> checkFeedResponse(response))
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        BaseModel<SocialFeedDataModel> errorResult = new BaseModel<SocialFeedDataModel>();
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errorData.postValue(errorEvent);
                        return errorResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) {
                        // A response without data, including the empty model from onErrorReturn,
                        // goes to onLikeError with the requested like state and position.
                        if(socialFeedDataModelBaseModel.getData() != null)
                            view.onLikeSuccess(socialFeedDataModelBaseModel, isLiked, feedItem.getPostId(), position);
                        else
                            view.onLikeError(socialFeedDataModelBaseModel, isLiked, position);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Requests a translation of this post into the language held in AppPreferences;
     * checkTranslationResponse turns an unsuccessful reply into an ErrorException, which
     * onErrorReturn reports as a toast.
     */
    public void translateFeed() {
        ApiClient
                .getInstance()
                .getTranslation(feedItem.getPostId(), buildTranslationParams())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Subscription happens off the main thread, so the view is updated via the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.showTranslationProgress();
                            }
                        });

                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .map(translation -> checkTranslationResponse(translation))
                .onErrorReturn(new Function<Throwable, BaseModel<Translation>>() {
                    @Override
                    public BaseModel<Translation> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errorData.postValue(errorEvent);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<Translation>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseModel<Translation> translation) {
                        // Runs on the main thread; onError below passes to showTranslationError
                        // any failure that gets past onErrorReturn.
                        view.showTranslation(translation);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showTranslationError(e);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Makes a well-formed but unsuccessful reply fail the stream with the reply's error message,
     * so it never reaches showTranslation.
     */
    public final BaseModel<Translation> checkTranslationResponse(BaseModel<Translation> translation) throws Exception {
        if (!translation.isSuccessful()) {
            throw new ErrorException(translation.getErrorMessage());
        }
        return translation;
    }

    /**
     * Returns a new map each call, e.g. post id 42 with language "en" gives id=42 and lang=en; the
     * static language is read at call time, so a change applies to the next translation.
     */
    public final Map<String, String> buildTranslationParams() {
        Map<String, String> body = new HashMap<>();
        body.put("id", String.valueOf(feedItem.getPostId()));
        body.put("lang", AppPreferences.language);

        return body;
    }


    /**
     * Without permissions the screen opens with liking off and the comment flags unset.
     */
    public void openComments() {
        try {
            Bundle b = new Bundle();
            b.putParcelable("extra_social_feed", feedItem);
            b.putInt("extra_id", feedItem.getPostId());
            b.putBoolean("extra_is_for_comment", true);
            b.putBoolean("extra_can_like", feedItem.getPermissions() != null && feedItem.getPermissions().canLike());
            b.putBoolean("extra_is_liked", feedItem.isLiked());
            b.putString("extra_from", CommentsAndLikesActivity.OpenSource.FEED.name());
            b.putInt("CONTENT_TYPE", DeepLinkHelper.ModuleType.SOCIAL.getValue());
            if (feedItem.getPermissions() != null) {
                b.putBoolean("extra_can_comment", feedItem.getPermissions().canComment());
                b.putBoolean("extra_can_view_comment", feedItem.getPermissions().canViewComment());

            }
            b.putString("extra_label", feedItem.getRawText());
            CommentsAndLikesActivity.start(view.getActivityContext(), b);
        } catch (Exception e) {
            // A failure while building the bundle or launching is only logged, so no screen opens.
            Utilities.Log(e);
        }
    }


    /**
     * Builds the same bundle as openComments except that extra_is_for_comment is false.
     */
    public void openLikes() {
        try {
            Bundle b = new Bundle();
            b.putParcelable("extra_social_feed", feedItem);
            b.putInt("extra_id", feedItem.getPostId());
            b.putBoolean("extra_is_for_comment", false);
            b.putBoolean("extra_can_like", feedItem.getPermissions() != null && feedItem.getPermissions().canLike());
            b.putBoolean("extra_is_liked", feedItem.isLiked());
            b.putString("extra_from", CommentsAndLikesActivity.OpenSource.FEED.name());
            b.putInt("CONTENT_TYPE", DeepLinkHelper.ModuleType.SOCIAL.getValue());
            if (feedItem.getPermissions() != null) {
                b.putBoolean("extra_can_comment", feedItem.getPermissions().canComment());
                b.putBoolean("extra_can_view_comment", feedItem.getPermissions().canViewComment());

            }
            b.putString("extra_label", feedItem.getRawText());
            CommentsAndLikesActivity.start(view.getActivityContext(), b);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * Builds the same bundle as openComments, with extra_is_for_comment true.
     */
    public void openCommentsScreen() {
        try {
            Bundle b = new Bundle();
            b.putParcelable("extra_social_feed", feedItem);
            b.putInt("extra_id", feedItem.getPostId());
            b.putBoolean("extra_is_for_comment", true);
            b.putBoolean("extra_can_like", feedItem.getPermissions() != null && feedItem.getPermissions().canLike());
            b.putBoolean("extra_is_liked", feedItem.isLiked());
            b.putString("extra_from", CommentsAndLikesActivity.OpenSource.FEED.name());
            b.putInt("CONTENT_TYPE", DeepLinkHelper.ModuleType.SOCIAL.getValue());

            if (feedItem.getPermissions() != null) {
                b.putBoolean("extra_can_comment", feedItem.getPermissions().canComment());
                b.putBoolean("extra_can_view_comment", feedItem.getPermissions().canViewComment());

            }
            b.putString("extra_label", feedItem.getRawText());
            CommentsAndLikesActivity.start(view.getActivityContext(), b);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    public void setActionListener(ContentListProvider actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * Forwards action code 8 with the item and its position; nothing happens when no listener is
     * set, and a listener exception is printed.
     */
    public void notifyAction8() {
        try {
            if (actionListener != null) {
                actionListener.onItemClick(8, feedItem, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards code 22 the same way, but a listener exception is logged with Utilities.Log.
     */
    public void notifyAction22() {
        try {
            if (actionListener != null) {
                actionListener.onItemClick(22, feedItem, position);

            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * Inside DashboardActivity the profile is left to the listener through code 16 with the
     * author's user id, and nothing happens without a listener; elsewhere the profile screen opens
     * directly.
     */
    public void openAuthorProfile() {
        try {
            if (view.getCurrentActivity() instanceof DashboardActivity) {
                if (actionListener != null) {
                    actionListener.onItemClick(16, feedItem.getCreatedBy().getUserId(), position);
                }
            } else {
                ActionHelper.openProfile(view.getActivityContext(), feedItem.getCreatedBy().getUserId(), feedItem.getCreatedBy().getUserName(), true);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * Registered once from the constructor; each main-thread delivery goes to applyFeedEvent, and
     * any exception from the view is logged.
     */
    public final void observeFeedEvents() {
        feedEvents.observe(view.getActivityContext(), new androidx.lifecycle.Observer<FeedEvent>() {
            @Override
            public void onChanged(FeedEvent contentEvent) {
                try {
                    applyFeedEvent(contentEvent);
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }

    /**
     * The toast text comes from the posted event's cause; indexes 0 and 1 of the array from
     * getErrorStrings are joined on two lines, and a shorter array throws, which is caught and
     * logged so no toast appears.
     */
    public final void observeErrors() {
        errorData.observe(view.getActivityContext(), new androidx.lifecycle.Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    String[] errorStrings = ActionHelper.getErrorStrings(view.getActivityContext(), throwable.getCause());
                    Toast.makeText(view.getActivityContext(), errorStrings[0] + "\n" + errorStrings[1], Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Utilities.Log(ex);
                }
            }
        });
    }

    /**
     * Unlike notifyAction8 and notifyAction22, an exception from the listener is not caught here
     * or in notifyAction23.
     */
    public void notifyAction19() {
        if (actionListener != null) {
            actionListener.onItemClick(19, feedItem, position);
        }
    }

    public void notifyAction23() {
        if (actionListener != null) {
            actionListener.onItemClick(23, feedItem, position);
        }
    }

    /**
     * Uses only the first comment and does nothing when the list is null or empty; in
     * DashboardActivity the commenter's id goes to the listener as code 16, otherwise the profile
     * opens with the commenter's id and the post author's user name.
     */
    public void openCommentAuthor() {
        try {
            if (feedItem.getComments() != null && !feedItem.getComments().isEmpty() && feedItem.getComments().get(0) != null) {
                if (view.getCurrentActivity() instanceof DashboardActivity) {
                    if (actionListener != null) {
                        actionListener.onItemClick(16, feedItem.getComments().get(0).getCommentedBy().getUserId(), position);
                    }
                } else {
                    ActionHelper.openProfile(view.getActivityContext(), feedItem.getComments().get(0).getCommentedBy().getUserId(), feedItem.getCreatedBy().getUserName(), true);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }
}
