/*
 * Drives a screen that lists who liked or applauded an item and lets the current user toggle their
 * own like or applause. The launch Bundle fixes the content type, milestone type, target id and
 * target user once, at construction. Each request is an RxJava chain that calls ApiClient on the
 * io scheduler, unwraps the BaseModel envelope in a map step, and turns failures into ErrorEvent
 * values on errorEvents. A field Observer then posts the result into LiveData on the main thread.
 * All three chains share the inherited loadingState LiveData and post LOADING_COMPLETED when they
 * end.
 */
package app.content3;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.MilestoneError;
import errors.PostLikesError;
import errors.RecognitionError;

import api.ApiClient;
import api.GsonHolder;

import app.res.StringResourceIds;

import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class ContentLikesViewModel extends BaseViewModel {

    /**
     * Holds the latest non-empty page of likers; empty pages are never posted, so observers keep
     * the previous list.
     */
    public MutableLiveData<List<UserData>> likers = new MutableLiveData<>();
    /**
     * Total count taken from the pagination block of each successful likers response.
     */
    public MutableLiveData<Integer> likeCount = new MutableLiveData<>();
    public MutableLiveData<Content> likedContent = new MutableLiveData<>();
    public MutableLiveData<SocialFeedDataModel> socialFeedDetails = new MutableLiveData<>();
    /**
     * Launch arguments read once in the constructor; contentType 7 and milestoneType 1 or 2 change
     * the empty-state wording in extractLikers and handleLoadError.
     */
    public int contentType;
    public boolean canLike;
    public int milestoneType;
    /**
     * The toggle methods always request the opposite of this value, and only the bundle or
     * setInitiallyLiked change it.
     */
    public boolean initiallyLiked;
    public UserData targetUser;
    /**
     * Id used by both toggle requests; loadLikers takes its own contentId instead.
     */
    public int targetId;
    /**
     * Set by extractLikers to the pagination hasMore flag of the latest successful likers
     * response.
     */
    public boolean liked;

    /**
     * A null bundle is accepted and leaves every argument at its Java default (0, false or null);
     * missing keys likewise read as 0, false or null.
     */
    public ContentLikesViewModel(@NonNull Application application, Bundle bundle) {
        super(application);
        if (bundle != null) {
            contentType = bundle.getInt("CONTENT_TYPE");
            milestoneType = bundle.getInt("extra_milestone_type");
            canLike = bundle.getBoolean("extra_can_like");
            initiallyLiked = bundle.getBoolean("extra_is_liked");
            targetUser = bundle.getParcelable("extra_user");
            targetId = bundle.getInt("argument_id");
        }
    }

    public MutableLiveData<Content> getLikedContent() {
        return likedContent;
    }

    public MutableLiveData<Throwable> getErrorEvents() {
        return errorEvents;
    }

    public MutableLiveData<Integer> getLikeCount() {
        return likeCount;
    }

    public MutableLiveData<List<UserData>> getLikers() {
        return likers;
    }

    /**
     * Fetches one page of likers for contentId. The network call and extractLikers run on io, and
     * the result reaches likersObserver on the main thread. Failures, including the empty-state
     * errors thrown by extractLikers, are turned into an ErrorEvent by handleLoadError and
     * replaced with an empty list, which likersObserver ignores.
     */
    public void loadLikers(int contentId, int page) {
        ApiClient.getInstance().getContentLikers(contentId, page)
                .doOnSubscribe(d -> {
                    // Only the first page shows the full loading state, so later pages leave the
                    // list visible; doFinally still posts LOADING_COMPLETED for every page.
                    if (page == 0)
                        loadingState.postValue(LoadingState.LOADING);
                })
                .doFinally(this::hideLoadingLikers)
                .map(this::extractLikers)
                .onErrorReturn(this::handleLoadError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(likersObserver);
    }

    public MutableLiveData<SocialFeedDataModel> getSocialFeedDetails() {
        return socialFeedDetails;
    }

    /**
     * Runs on the io thread, hence postValue. A 409 for a birthday or anniversary list
     * (milestoneType 1 or 2) becomes a ready-made message; any other failure is passed on
     * unchanged, and every event uses ERROR_VIEW. Example: a 409 with milestoneType 2 posts
     * empty_message filled with the lower-cased celebrations text.
     */
    private List handleLoadError(Throwable throwable) throws Exception {
        ErrorEvent errorEvent;
        if (throwable instanceof HttpException) {
            if (((HttpException) throwable).code() == 409 && (milestoneType == 1 || milestoneType == 2)) {
                String celebrating = getApplication().getResources().getString(StringResourceIds.celebrations).toLowerCase();
                ErrorException errorException = new ErrorException(getApplication().getResources().getString(StringResourceIds.empty_message, celebrating), ErrorType.ERROR_VIEW);
                errorEvent = new ErrorEvent(errorException, ErrorType.ERROR_VIEW);
            } else {
                errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
            }
        } else {
            errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
        }
        errorEvents.postValue(errorEvent);
        // Returning an empty list keeps the stream from failing and leaves likers untouched.
        return new ArrayList<>();
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public UserData getTargetUser() {
        return targetUser;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * The Disposable parameter only lets this method match the doOnSubscribe consumer shape.
     */
    private void showLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void showLoadingForApplause(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLoadingForApplause() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    public boolean getLiked() {
        return liked;
    }

    /**
     * Social feed like endpoint, reached through toggleApplause.
     */
    private ObservableSource<BaseModel<SocialFeedDataModel>> postLikeAlternate(LikeRequest likeRequest) throws Exception {
        return ApiClient.getInstance().likeSocialFeed(targetId, likeRequest);
    }

    /**
     * Content item like endpoint, reached through toggleLike.
     */
    private ObservableSource<BaseModel<Content>> postLike(LikeRequest likeRequest) throws Exception {
        return ApiClient.getInstance().likeContentItem(targetId, likeRequest);
    }

    /**
     * Sends the opposite of initiallyLiked to the social feed endpoint for targetId and posts the
     * returned SocialFeedDataModel. Building the request, the call and unwrapping all run on io.
     */
    public void toggleApplause() {

        // fromCallable defers building the request until subscription, so the JSON and Gson work
        // also run on the io scheduler chosen below.
        Observable.fromCallable(createLikeRequest(!initiallyLiked))
                .flatMap(this::postLikeAlternate)
                .doOnSubscribe(this::showLoadingForApplause)
                .doFinally(this::hideLoadingForApplause)
                .map(this::extractSocialFeed)
                .onErrorReturn(new Function<Throwable, SocialFeedDataModel>() {
                    @Override
                    public SocialFeedDataModel apply(Throwable throwable) throws Exception {
                        // Toggle failures, both network errors and unsuccessful envelopes, are
                        // reported as ERROR_TOAST, unlike the ERROR_VIEW used for the likers list.
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errorEvents.postValue(errorEvent);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(socialFeedObserver);
    }

    /**
     * Same flow as toggleApplause, but against the content like endpoint; the returned Content
     * goes to likedContent through likedContentObserver.
     */
    public void toggleLike() {
        Observable.fromCallable(createLikeRequest(!initiallyLiked))
                .flatMap(this::postLike)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::extractLikedContent)
                .onErrorReturn(new Function<Throwable, Content>() {
                    @Override
                    public Content apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errorEvents.postValue(errorEvent);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(likedContentObserver);
    }

    /**
     * Returns a deferred factory rather than a request so that fromCallable can run it lazily. The
     * JSONObject is created here and captured, so each run of the callable writes the same like
     * key again and overwrites the previous value.
     */
    public final Callable<LikeRequest> createLikeRequest(boolean doLike) {
        JSONObject likeJson = new JSONObject();
        return () -> buildLikeRequest(likeJson, doLike);
    }

    /**
     * Writes the like flag into the given object, which is modified, and lets Gson map the JSON
     * text onto LikeRequest; for example, doLike true produces {"like":true} before conversion.
     */
    public static LikeRequest buildLikeRequest(JSONObject likeJson, boolean doLike) throws Exception {
        likeJson.put("like", doLike);
        return GsonHolder.getGson().fromJson(likeJson.toString(), LikeRequest.class);
    }

    /**
     * A successful envelope yields its data. Otherwise the envelope's error is thrown as an
     * ERROR_ALERT ErrorException, which the toggle chain's onErrorReturn reports as a toast.
     */
    public final Content extractLikedContent(BaseModel<Content> listBaseModel)
            throws Exception {
        if (listBaseModel.isSuccess()) {
            return listBaseModel.getData();
        } else
            throw new ErrorException(listBaseModel.getError(), ErrorType.ERROR_ALERT);
    }

    /**
     * Same unwrapping as extractLikedContent, for social feed responses.
     */
    public final SocialFeedDataModel extractSocialFeed(BaseModel<SocialFeedDataModel> listBaseModel)
            throws Exception {
        if (listBaseModel.isSuccess()) {
            return listBaseModel.getData();
        } else
            throw new ErrorException(listBaseModel.getError(), ErrorType.ERROR_ALERT);
    }

    private void hideLoadingLikers() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Receives each likers page on the main thread; onError only sees failures that escape
     * handleLoadError, and hands them to the shared handleError.
     */
    public Observer<List<UserData>> likersObserver = new Observer<List<UserData>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<UserData> likersList) {
            // Empty lists come from handleLoadError or from an empty page and are skipped, so the
            // current list stays.
            if (!likersList.isEmpty()) {
                likers.postValue(likersList);
            }
        }

        @Override
        public void onError(Throwable e) {
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Publishes each toggleLike result into likedContent.
     */
    public Observer<Content> likedContentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content newPage) {
            likedContent.postValue(newPage);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Publishes each toggleApplause result into socialFeedDetails.
     */
    public Observer<SocialFeedDataModel> socialFeedObserver = new Observer<SocialFeedDataModel>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(SocialFeedDataModel newPage) {
            socialFeedDetails.postValue(newPage);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * Unwraps a likers page. On success it stores the pagination hasMore flag in liked, posts the
     * total count and returns the users. An unsuccessful envelope is treated as an empty list and
     * thrown as a typed error carrying the text to show: RecognitionError for content type 7,
     * PostLikesError for other content, MilestoneError for milestone types 1 and 2. The first
     * constructor argument is true when the text invites the user to be first, which happens only
     * when canLike is set.
     */
    public final List<UserData> extractLikers(BaseModel<List<UserData>> listBaseModel)
            throws Exception {

        if (listBaseModel.isSuccess()) {
            liked = listBaseModel.getPagination().hasMore();
            likeCount.postValue(listBaseModel.getPagination().getTotalCount());
            return listBaseModel.getData();
        } else {

            // Outside milestones the text depends on contentType and canLike; for example,
            // contentType 7 with canLike false yields empty_message filled with the lower-cased
            // applauses text.
            if ((milestoneType != 1 && milestoneType != 2)) {

                // Content type 7 is a recognition, which is applauded rather than liked
                if (contentType == 7 && canLike) {
                    String content = getApplication().getResources().getString(StringResourceIds.be_first_applaud);
                    throw new RecognitionError(true, content, ErrorType.ERROR_VIEW);
                } else if (contentType == 7 && !canLike) {
                    String message = getApplication().getResources().getString(StringResourceIds.applauses);
                    String content = getApplication().getResources().getString(StringResourceIds.empty_message, message.toLowerCase());
                    throw new RecognitionError(false, content, ErrorType.ERROR_VIEW);

                } else if (canLike) {
                    String content = getApplication().getResources().getString(StringResourceIds.be_first_like);
                    throw new PostLikesError(true, content, ErrorType.ERROR_VIEW);
                } else {
                    String message = getApplication().getResources().getString(StringResourceIds.likes);
                    String content = getApplication().getResources().getString(StringResourceIds.empty_message, message.toLowerCase());
                    throw new PostLikesError(false, content, ErrorType.ERROR_VIEW);
                }
            } else {
                // Invites celebrating only when the user may like and the milestone belongs to
                // someone other than the logged-in user. The message names the target and uses the
                // birthday text for milestoneType 1 and the anniversary text otherwise.
                if (canLike && targetUser != null && targetUser.getUserId().intValue() != AppPreferences.getLoggedInUserId()) {
                    String content = getApplication().getResources().getString(StringResourceIds.be_first_celebrate, Utilities.getUserName(targetUser.getName(), ""), milestoneType == 1 ? getApplication().getResources().getString(StringResourceIds.birthday).toLowerCase() : getApplication().getResources().getString(StringResourceIds.anniversary).toLowerCase());
                    throw new MilestoneError(true, content, ErrorType.ERROR_VIEW);
                } else {

                    // The user's own milestone, no permission or no target user all fall back to
                    // the generic empty-celebrations text.
                    String message = getApplication().getResources().getString(StringResourceIds.celebrations);
                    String content = getApplication().getResources().getString(StringResourceIds.empty_message, message.toLowerCase());
                    throw new MilestoneError(false, content, ErrorType.ERROR_VIEW);
                }
            }
        }


    }

    /**
     * The only shown way to change the value the toggles invert; until it is called, repeated
     * toggles keep sending the same like value.
     */
    public void setInitiallyLiked(boolean initiallyLiked) {
        this.initiallyLiked = initiallyLiked;
    }

}
