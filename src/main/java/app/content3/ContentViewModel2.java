/*
 * Runs a content screen's network actions through ApiClient as RxJava chains: loading content by
 * ids or by a typed request, liking, flagging, RSVPing to an event and fetching an external share
 * link. Each chain runs on the io scheduler and brackets the call with loadingState posts. It
 * unwraps the BaseModel envelope with one of the require* methods and hands the payload to its own
 * Observer field, which posts it to a separate LiveData. Failures reach the inherited error
 * LiveData as an ErrorEvent typed as alert, toast or view. Like and flag bodies are built as a
 * JSONObject and converted to request classes through Gson.
 */
package app.content3;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.GsonHolder;

import app.res.StringResourceIds;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.content.new_models.Request.RsvpRequest;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.NoContentException;

import preferences.AppPreferences;

import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ContentViewModel2 extends BaseViewModel {
    public MutableLiveData<Content> content = new MutableLiveData<>();
    public MutableLiveData<Content> loadedContent = new MutableLiveData<>();
    public MutableLiveData<Content> likeResult = new MutableLiveData<>();
    public MutableLiveData<Content> flagResult = new MutableLiveData<>();
    public MutableLiveData<Attendee> attendee = new MutableLiveData<>();
    public MutableLiveData<ExternalShare> externalShare = new MutableLiveData<>();
    /**
     * Written by likeContent before each like request and read back by likeObserver.onError, so it
     * always holds the item from the most recent likeContent call.
     */
    public Content currentContent;

    public ContentViewModel2(@NonNull Application application) {
        super(application);
        // Runs on every construction, passing the application and its AppPreferences to
        // ActionHelper.
        ActionHelper.init(application, AppPreferences.getPreferences(application));
    }

    public MutableLiveData<Content> getFlagResult() {
        return flagResult;
    }

    public Observer<ExternalShare> shareObserver = new Observer<ExternalShare>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ExternalShare externalShare) {
            // A share whose id is 0 is dropped, so externalShare only ever receives shares with a
            // non-zero id.
            if(externalShare.getId() != 0){
                ContentViewModel2.this.externalShare.postValue(externalShare);
            }
        }

        // In fetchExternalShare's chain, errors are turned into a value by onErrorReturn before
        // reaching this observer.
        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    private void showCircularLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.CIRCULAR_LOADING);
    }

    private void hideCircularLoading() throws Exception {
        loadingState.postValue(LoadingState.CIRCULAR_LOADING_COMPLETED);
    }

    /**
     * Posts the circular loading states rather than LOADING, and only onto the shared
     * loadingState. An unsuccessful envelope becomes an ErrorException in requireSuccessfulShare.
     * The throws clause lets callers such as fetchShareLink catch anything raised while the chain
     * is assembled.
     */
    public void fetchExternalShare(int resultId) throws Exception {
        ApiClient.getInstance().getExternalShare(resultId)
                .doOnSubscribe(this::showCircularLoading)
                .doFinally(this::hideCircularLoading)
                .map(this::requireSuccessfulShare)
                .onErrorReturn(new Function<Throwable, ExternalShare>() {
                    @Override
                    public ExternalShare apply(Throwable throwable) throws Exception {
                        // Reports the failure as an alert, then lets the stream continue with a
                        // fresh ExternalShare so shareObserver.onNext still runs and decides from
                        // its id whether to post it.
                        error.postValue(new ErrorEvent(throwable, ErrorType.ERROR_ALERT));
                        return new ExternalShare();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shareObserver);
    }

    public Observer<Attendee> attendeeObserver = new Observer<Attendee>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override public void onNext(Attendee attendee) {
            ContentViewModel2.this.attendee.postValue(attendee);
        }

        @Override public void onError(Throwable e) {
            error.postValue(new ErrorEvent(e, ErrorType.ERROR_ALERT));
        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<Attendee> getAttendee() {
        return attendee;
    }

    public MutableLiveData<Content> getLoadedContent() {
        return loadedContent;
    }

    public MutableLiveData<Content> getContent() {
        return content;
    }

    public MutableLiveData<Content> getLikeResult() {
        return likeResult;
    }

    public MutableLiveData<Throwable> getError() {
        return error;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    /** The same loading stream (its circular states come from the share request). */
    public MutableLiveData<LoadingState> getLoadingLiveData() {
        return loadingState;
    }

    /**
     * All three loading getters return the same loadingState, so each observer sees both the
     * circular and the plain loading states.
     */
    public MutableLiveData<LoadingState> getCircularLoadingState() {
        return loadingState;
    }

    /** Fetches the external share link of a post; the result arrives on getExternalShare(). */
    public void fetchShareLink(int postId) {
        try {
            fetchExternalShare(postId);
        } catch (Exception e) {
            // Only exceptions raised synchronously while building the chain land here; they are
            // posted as the raw exception, not wrapped in an ErrorEvent.
            error.postValue(e);
        }
    }

    public MutableLiveData<ExternalShare> getExternalShare() {
        return externalShare;
    }

    private void showFlagLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideFlagLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * The request body is built lazily through fromCallable, so the JSON work and the Gson
     * conversion run on the io thread; flatMap then subscribes to the API call. There is no
     * onErrorReturn here, so failures reach flagObserver.onError as an alert.
     */
    public void flagContent(final int eventId, final String comment, final int type) {
        final Callable<FlagRequest> callable = buildFlagCallable(comment, type);

        Observable.fromCallable(callable)
                .flatMap(request -> sendFlag(eventId, request))
                .doOnSubscribe(this::showFlagLoading)
                .doFinally(this::hideFlagLoading)
                .map(this::requireSuccessfulContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flagObserver);
    }

    public Observer<Content> flagObserver = new Observer<Content>() {
        @Override public void onSubscribe(Disposable d) {

        }

        @Override public void onNext(Content content) {
            flagResult.postValue(content);
        }

        @Override public void onError(Throwable e) {
            error.postValue(new ErrorEvent(e, ErrorType.ERROR_ALERT));
        }

        @Override public void onComplete() {

        }
    };

    /**
     * The JSONObject is created now but filled only when the callable runs; running the callable
     * twice reuses and overwrites the same object.
     */
    @NonNull public final Callable<FlagRequest> buildFlagCallable(String comment, int type) {
        final JSONObject requestBody = new JSONObject();

        return () -> buildFlagRequest(comment, requestBody, type);
    }

    private void showLikeLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLikeLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Sends the inverse of the item's current state: for example, isLiked() true gives a request
     * with "like": false. On failure, onErrorReturn posts a toast error and emits the unchanged
     * content, so likeResult receives the original item.
     */
    public void likeContent(final Content content) {
        // Kept so likeObserver.onError can post back the item that was being liked.
        this.currentContent = content;
        final boolean inverseLikeAction = !content.isLiked();
        final Callable<LikeRequest> fr = buildLikeCallable(inverseLikeAction);

        Observable.fromCallable(fr)
                .flatMap(request -> sendLike(content, request))
                .doOnSubscribe(this::showLikeLoading)
                .doFinally(this::hideLikeLoading)
                .map(this::requireSuccessfulContent)
                .onErrorReturn(new Function<Throwable, Content>() {
                    @Override
                    public Content apply(Throwable throwable) throws Exception {
                        error.postValue(new ErrorEvent(throwable, ErrorType.ERROR_TOAST));
                        return content;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(likeObserver);
    }

    public Observer<Content> likeObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Content content) {
            likeResult.postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            // Reposts the item from the last likeContent call before raising the toast.
            likeResult.postValue(currentContent);
            error.postValue(new ErrorEvent(e, ErrorType.ERROR_TOAST));
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * The same deferral as buildFlagCallable: the body is filled when the callable runs, not when
     * it is built.
     */
    @NonNull public final Callable<LikeRequest> buildLikeCallable(boolean like) {
        final JSONObject requestBody = new JSONObject();
        return () -> buildLikeRequest(requestBody, like);
    }

    private void showRequestLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideRequestLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }


    /**
     * Unlike submitRequest, the result goes to loadedContent, not content. A failed or empty
     * envelope becomes a NoContentException of type ERROR_VIEW.
     */
    public void fetchContent(final String id, String idKey) {
        ApiClient.getInstance().getContentByIds(id, idKey)
                .doOnSubscribe(this::showContentLoading)
                .doFinally(this::hideContentLoading)
                .map(this::requireContentNotNull)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(contentObserver);
    }


    private void showContentLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideContentLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    public Observer<Content> contentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Content payload) {
            loadedContent.postValue(payload);
        }

        @Override
        public void onError(Throwable e) {
            // View-type errors, as for submitRequest, rather than the alerts used by flag and
            // RSVP.
            error.postValue(new ErrorEvent(e, ErrorType.ERROR_VIEW));
        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a blank comment omits the key;
     * flagged is always true. For example, comment "spam" and type 2 give comment "spam", flagged
     * true and type 2, which Gson then maps onto FlagRequest.
     */
    public static FlagRequest buildFlagRequest(String comment, JSONObject requestBody, int type) throws Exception {
        if (!TextUtils.isEmpty(comment)) {
            requestBody.put("comment", comment);
        }
        requestBody.put("flagged", true);
        requestBody.put("type", type);

        final String bodyString = requestBody.toString();
        final FlagRequest request = GsonHolder.getGson().fromJson(bodyString, FlagRequest.class);
        return request;
    }

    /**
     * For example, like true produces a body whose only key is like, set to true, which Gson maps
     * onto LikeRequest.
     */
    public static LikeRequest buildLikeRequest(JSONObject requestBody, boolean like) throws Exception {
        requestBody.put("like", like);

        final String bodyString = requestBody.toString();
        final LikeRequest request = GsonHolder.getGson().fromJson(bodyString, LikeRequest.class);
        return request;
    }

    /**
     * Returns the API observable without subscribing; flatMap in flagContent subscribes to it.
     */
    public static ObservableSource<BaseModel<Content>> sendFlag(int eventId, FlagRequest request) throws Exception {
        return ApiClient.getInstance().flagContent(eventId, request);
    }

    public static ObservableSource<BaseModel<Content>> sendLike(Content content, LikeRequest request) throws Exception {
        // The item is addressed by content.getId(), so the content passed in must not be null.
        return ApiClient.getInstance().likeContentItem(content.getId(), request);
    }

    /**
     * Unlike flag and like, the RsvpRequest is built eagerly on the caller's thread. The envelope
     * is unwrapped by requireSuccessfulAttendee, and errors reach attendeeObserver as alerts.
     */
    public void rsvpToEvent(int eventId, int rsvpType) {
        ApiClient.getInstance()
                .rsvpAttendee(eventId, createRsvpRequest(rsvpType))
                .doOnSubscribe(this::showAttendeeLoading)
                .doFinally(this::hideAttendeeLoading)
                .map(this::requireSuccessfulAttendee)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendeeObserver);
    }

    private void showAttendeeLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideAttendeeLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    public final RsvpRequest createRsvpRequest(int rsvpType) {
        final RsvpRequest request = new RsvpRequest();
        // The rsvpType is passed through unchecked as the request status.
        request.setStatus(rsvpType);
        return request;
    }


    /**
     * The switch picks the endpoint by requestType: 3 calls getContent and 7 calls
     * getContentByCode. Types 1, 2 and 4 call getContentByUrl, the same call made before the
     * switch. For example, requestType 7 with a url sends getContentByCode(url, queryMap). The
     * payload ends up in content through requestObserver.
     */
    public void submitRequest(int requestType, final String url, Map<String, String> queryMap) {
        Observable<BaseModel<Content>> flowable = ApiClient.getInstance().getContentByUrl(url, queryMap);
        // The request type picks the endpoint; other types keep the default one
        switch (requestType) {
            case 1:
                flowable = ApiClient.getInstance().getContentByUrl(url, queryMap);
                break;
            case 3:
                flowable = ApiClient.getInstance().getContent(url, queryMap);
                break;
            case 2:
                flowable = ApiClient.getInstance().getContentByUrl(url, queryMap);
                break;
            case 7:
                flowable = ApiClient.getInstance().getContentByCode(url, queryMap);
                break;
            case 4:
                flowable = ApiClient.getInstance().getContentByUrl(url, queryMap);
                break;
            default:
        }
        flowable.doOnSubscribe(this::showRequestLoading)
                .doFinally(this::hideRequestLoading)
                .map(this::requireContentOrEmptyView)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requestObserver);
    }

    public Observer<Content> requestObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            ContentViewModel2.this.content.postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            error.postValue(new ErrorEvent(e, ErrorType.ERROR_VIEW));
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Both a failed envelope and a successful one with null data throw the same
     * NoContentException, with the empty_data string and ERROR_VIEW.
     */
    public final Content requireContentOrEmptyView(BaseModel<Content> contentBaseModel) throws Exception {
        if (!contentBaseModel.isSuccess()) {
            throw new NoContentException(getApplication().getString(StringResourceIds.empty_data), ErrorType.ERROR_VIEW);
        }
        if (contentBaseModel.getData() == null) {
            throw new NoContentException(getApplication().getString(StringResourceIds.empty_data), ErrorType.ERROR_VIEW);
        } else {
            return contentBaseModel.getData();
        }
    }

    /**
     * The same checks as requireContentOrEmptyView, used for fetchContent's chain.
     */
    public final Content requireContentNotNull(BaseModel<Content> contentBaseModel) throws Exception {
        if (!contentBaseModel.isSuccess()) {
            throw new NoContentException(getApplication().getString(StringResourceIds.empty_data), ErrorType.ERROR_VIEW);
        }
        if (contentBaseModel.getData() == null) {
            throw new NoContentException(getApplication().getString(StringResourceIds.empty_data), ErrorType.ERROR_VIEW);
        } else {
            return contentBaseModel.getData();
        }
    }

    /**
     * The server's message becomes the ErrorException text. On success the data is returned as is;
     * a null there makes map signal a NullPointerException, since RxJava 2 rejects null values.
     */
    public final Content requireSuccessfulContent(BaseModel<Content> contentBaseModel) throws Exception {
        if (!contentBaseModel.isSuccess()) {
            throw new ErrorException(contentBaseModel.getMessage(), ErrorType.ERROR_ALERT);
        }

        final Content payload = contentBaseModel.getData();
        return payload;
    }

    /**
     * On failure it prefers the server message and falls back to the empty_data string when that
     * message is null or empty; both cases throw an alert ErrorException.
     */
    public final Attendee requireSuccessfulAttendee(BaseModel<Attendee> attendeeBaseModel) throws Exception {
        if (attendeeBaseModel.isSuccess()) {
            final Attendee payload = attendeeBaseModel.getData();
            return payload;
        } else {
            if (!TextUtils.isEmpty(attendeeBaseModel.getMessage())) {
                throw new ErrorException(attendeeBaseModel.getMessage(), ErrorType.ERROR_ALERT);
            } else {
                throw new ErrorException(getApplication().getResources().getString(StringResourceIds.empty_data), ErrorType.ERROR_ALERT);
            }
        }
    }

    /**
     * As with requireSuccessfulContent, only isSuccess is checked; the data is returned without a
     * null check.
     */
    public final ExternalShare requireSuccessfulShare(final BaseModel<ExternalShare> shareBaseModel) throws Exception {
        if (!shareBaseModel.isSuccess()) {
            throw new ErrorException(shareBaseModel.getMessage(), ErrorType.ERROR_ALERT);
        }

        final ExternalShare externalShare = shareBaseModel.getData();
        return externalShare;
    }

}
