/*
 * Backs a post-composing screen. It sends new or edited posts, loads the channels a post may go
 * to, searches users by keyword and fetches link previews, all through ApiClient with RxJava. Each
 * request runs on the io scheduler and passes its response through a validate or map method, which
 * turns bad responses into ErrorException or NoContentException. Results arrive on the main thread
 * at one of four shared observer fields, which publish them into LiveData. Post, edit and
 * user-search failures go to the inherited errorLiveData and channel failures go to errorData;
 * post and edit progress shows on the inherited loadingLiveData, while channel progress uses
 * loadingState.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.NoContentException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import api.ApiClient;

import io.reactivex.schedulers.Schedulers;

import app.res.StringResourceIds;

import io.reactivex.Observer;

public class CreatePostViewModel extends BaseViewModel {

    /**
     * Receives validated responses from both postFeed and editPost, so this value alone does not
     * tell a new post from an edit.
     */
    public MutableLiveData<BaseModel<SocialFeedDataModel>> feedData;
    /**
     * Holds the latest user search result; each search replaces the value rather than appending to
     * it.
     */
    public MutableLiveData<List<UserData>> userList;
    public MutableLiveData<UrlPreview> urlPreviewData;
    /**
     * Set true only when a non-empty channel list arrives and false when the channel load fails;
     * an empty successful list leaves it unchanged.
     */
    public MutableLiveData<Boolean> hasChannels;
    public MutableLiveData<ArrayList<SocialChannelModel>> socialChannels;
    /**
     * Progress for channel requests only; post and edit requests report on the inherited
     * loadingLiveData instead.
     */
    public MutableLiveData<LoadingState> loadingState;
    /**
     * Receives ErrorEvent objects from loadSocialChannels failures; the other requests report on
     * the inherited errorLiveData.
     */
    public MutableLiveData<Throwable> errorData;

    /**
     * Activity used to build spanned post text; held weakly and cleared in onCleared, so get() can
     * return null afterwards.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Written by mapUserList from the pagination of the last successful user search; false until
     * one succeeds.
     */
    public boolean hasMoreData;

    /**
     * Builds post text through the given activity, held weakly; string resources are read from the
     * application. Running requests are disposed when the view model is cleared.
     */
    public CreatePostViewModel(@NonNull Application application, Activity activity) {
        super(application);
        this.activityRef = new WeakReference<>(activity);
        feedData = new MutableLiveData<>();
        userList = new MutableLiveData<>();
        urlPreviewData = new MutableLiveData<>();
        hasChannels = new MutableLiveData<>();
        socialChannels = new MutableLiveData<>();
        loadingState = new MutableLiveData<>();
        errorData = new MutableLiveData<>();
    }

    /**
     * Shared by postFeed and editPost, with each subscription's disposable added to
     * compositeDisposable. Only responses that carry data are published; failures are already
     * reported upstream in onErrorReturn, so onError is empty.
     */
    public Observer<BaseModel<SocialFeedDataModel>> postFeedObserver =
            new Observer<BaseModel<SocialFeedDataModel>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(@NonNull BaseModel<SocialFeedDataModel> responseModel) {
                    if (responseModel.getData() != null) {
                        feedData.postValue(responseModel);
                    }

                }

                @Override
                public void onError(@NonNull Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            };

    /**
     * Publishes each list from searchUsers unchanged; mapUserList has already replaced a missing
     * list with an empty one.
     */
    public Observer<List<UserData>> userSearchObserver =
            new Observer<List<UserData>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(@NonNull List<UserData> raw) {
                    userList.postValue(raw);
                }

                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };
    /**
     * A non-empty list sets hasChannels to true and publishes the list, while a null or empty list
     * publishes nothing, so earlier values stay. onError sets hasChannels to false and publishes
     * an empty list.
     */
    public Observer<BaseModel<ArrayList<SocialChannelModel>>> socialChannelsObserver =
            new Observer<BaseModel<ArrayList<SocialChannelModel>>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(@NonNull BaseModel<ArrayList<SocialChannelModel>> raw) {
                    if (raw.getData() != null) {
                        if (!raw.getData().isEmpty()) {
                            hasChannels.postValue(true);
                            socialChannels.postValue(raw.getData());
                        }
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    hasChannels.postValue(false);
                    socialChannels.postValue(new ArrayList<>());
                }

                @Override
                public void onComplete() {
                }
            };

    /**
     * loadUrlPreview has no onErrorReturn step, so a failed preview, including one rejected by
     * mapUrlPreview, ends here and is only logged; urlPreviewData keeps its previous value.
     */
    public Observer<UrlPreview> urlPreviewObserver = new Observer<UrlPreview>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
            compositeDisposable.add(d);
        }

        @Override
        public void onNext(@NonNull UrlPreview urlPreviewModel) {
            urlPreviewData.postValue(urlPreviewModel);
        }

        @Override
        public void onError(@NonNull Throwable e) {
            Utilities.Log(e);
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Query for the channel list: always offset 0, with canPost set to true.
     */
    public final HashMap<String, Object> buildFeedQueryParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", 0);
        params.put("canPost", true);
        return params;
    }

    /**
     * The Disposable parameter and the throws clause let these helpers be called from the
     * doOnSubscribe and doFinally lambdas; the disposable itself is not used.
     */
    private void showPostFeedLoading(Disposable disposable) throws Exception {
        loadingLiveData.postValue(LoadingState.LOADING);
    }

    private void hidePostFeedLoading() throws Exception {
        loadingLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Channel requests report progress on loadingState, not loadingLiveData, so channel loading
     * and post submission show progress independently.
     */
    private void showChannelsLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideChannelsLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void showEditLoading(Disposable disposable) throws Exception {
        loadingLiveData.postValue(LoadingState.LOADING);
    }

    private void hideEditLoading() throws Exception {
        loadingLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Rejects a null response, an unsuccessful one, or one without data with the same
     * something_went_wrong alert, so callers cannot tell these cases apart. A response that passes
     * has its text built in place against the weakly held activity and is returned as the same
     * object.
     */
    public final BaseModel<SocialFeedDataModel> validateFeedPost(BaseModel<SocialFeedDataModel> rawModel) throws Exception {
        if (rawModel == null) {
            throw new ErrorException(getContext().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_ALERT);
        }
        if (!rawModel.isSuccess()) {
            throw new ErrorException(getContext().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_ALERT);
        }
        if (rawModel.getData() == null) {
            throw new ErrorException(getContext().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_ALERT);
        }
        // Passes whatever the weak reference holds, which is null once onCleared has run.
        rawModel.getData().buildRawSpannedText(activityRef.get(), false);
        return rawModel;
    }

    /**
     * A null or unsuccessful response becomes a toast-type NoContentException with the
     * no_user_matched text. On success, hasMoreData is refreshed from the pagination before the
     * data is checked. Null data is replaced by an empty list stored back into the model, so a
     * successful search never delivers null.
     */
    public final List<UserData> mapUserList(BaseModel<List<UserData>> rawModel) throws Exception {
        if (rawModel == null) {
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.no_user_matched), ErrorType.ERROR_TOAST);
        } else {
            if (!rawModel.isSuccess()) {

                throw new NoContentException(getContext().getResources().getString(StringResourceIds.no_user_matched), ErrorType.ERROR_TOAST);
            } else {
                hasMoreData = rawModel.getPagination().hasMore();
                if (rawModel.getData() != null) {

                    return rawModel.getData();
                } else {
                    rawModel.setData(new ArrayList<>());
                    return rawModel.getData();
                }
            }
        }
    }

    /**
     * Passes the preview through on success; otherwise throws with the server's message and no
     * ErrorType, which urlPreviewObserver only logs.
     */
    public final UrlPreview mapUrlPreview(BaseModel<UrlPreview> urlPreviewBaseModel) throws Exception {
        Utilities.e("Url", "mapping run");
        if (urlPreviewBaseModel.isSuccess()) {
            return urlPreviewBaseModel.getData();
        } else {
            throw new ErrorException(urlPreviewBaseModel.getMessage());
        }
    }

    /**
     * Builds the empty_message text with the social_channels label and throws it as an ERROR_NONE
     * NoContentException for a null, unsuccessful or data-less response. A list that is present
     * but empty passes through unchanged, and socialChannelsObserver then publishes nothing for
     * it.
     */
    public final BaseModel<ArrayList<SocialChannelModel>> validateChannels(BaseModel<ArrayList<SocialChannelModel>> rawModel) throws Exception {
        String socialChannelText = getContext().getResources().getString(StringResourceIds.social_channels);


        if (rawModel == null) {
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_message, socialChannelText), ErrorType.ERROR_NONE);
        } else if (!rawModel.isSuccess()) {
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_message, socialChannelText), ErrorType.ERROR_NONE);
        } else if (rawModel.getData() == null) {
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_message, socialChannelText), ErrorType.ERROR_NONE);
        } else {

            return rawModel;
        }
    }

    /**
     * Inherited error channel used for post, edit and user-search failures.
     */
    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public LiveData<BaseModel<SocialFeedDataModel>> getFeedLiveData() {
        return feedData;
    }

    public LiveData<UrlPreview> getUrlPreviewLiveData() {
        return urlPreviewData;
    }

    public LiveData<LoadingState> getLoadingStateLiveData() {
        return loadingState;
    }

    public LiveData<Boolean> getHasChannelsLiveData() {
        return hasChannels;
    }

    public MutableLiveData<ArrayList<SocialChannelModel>> getSocialChannelsLiveData() {
        return socialChannels;
    }

    public MutableLiveData<Throwable> getChannelErrorLiveData() {
        return errorData;
    }

    public MutableLiveData<LoadingState> getLoadingLiveData() {
        return loadingLiveData;
    }

    public LiveData<List<UserData>> getUserListLiveData() {
        return userList;
    }

    /**
     * Loading is shown when the subscription reaches the request and hidden in doFinally on
     * success or failure. validateFeedPost runs before observeOn, so resource lookups and text
     * building happen on the io side of the chain. Any failure is wrapped as an ERROR_ALERT
     * ErrorEvent on errorLiveData.
     */
    public void postFeed(PostFeedRequestModel postFeedRequestModel) {
        ApiClient.getInstance().postFeed(postFeedRequestModel)
                .doOnSubscribe((Disposable d) -> {
                    showPostFeedLoading(d);
                })
                .doFinally(() -> {
                    hidePostFeedLoading();
                })
                .subscribeOn(Schedulers.io())
                .map(res -> validateFeedPost(res))
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(@NonNull Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        errorLiveData.postValue(event);
                        return null;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postFeedObserver);
    }

    /**
     * Fetches channels using buildFeedQueryParams. Failures, including a NoContentException from
     * validateChannels, are posted as ERROR_NONE events on errorData, and hasChannels and
     * socialChannels are reset to false and an empty list.
     */
    public void loadSocialChannels() {
        ApiClient.getInstance().getSocialChannels(buildFeedQueryParams())
                .doOnSubscribe((Disposable d) -> {
                    showChannelsLoading(d);
                })
                .doFinally(() -> {
                    hideChannelsLoading();
                })
                .subscribeOn(Schedulers.io())
                .map(raw -> validateChannels(raw))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<SocialChannelModel>>>() {
                    @Override
                    public BaseModel<ArrayList<SocialChannelModel>> apply(@NonNull Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_NONE);
                        errorData.postValue(event);
                        hasChannels.postValue(false);
                        socialChannels.postValue(new ArrayList<>());
                        return null;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(socialChannelsObserver);
    }

    /**
     * Same pipeline as postFeed but sends the changes for postId; results reach feedData through
     * the shared postFeedObserver, and progress shows on loadingLiveData.
     */
    public void editPost(int postId, PostFeedRequestModel postFeedRequestModel) {
        ApiClient.getInstance().updateSocialFeed(postId, postFeedRequestModel)
                .doOnSubscribe((Disposable d) -> {
                    showEditLoading(d);
                })
                .doFinally(() -> {
                    hideEditLoading();
                })
                .subscribeOn(Schedulers.io())
                .map(res -> validateFeedPost(res))
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(@NonNull Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        errorLiveData.postValue(event);
                        return null;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postFeedObserver);
    }

    /**
     * Previews show no loading state and post no ErrorEvent; results and failures go only to
     * urlPreviewObserver.
     */
    public void loadUrlPreview(String urlKey) {
        ApiClient.getInstance().getUrlPreview(urlKey)
                .subscribeOn(Schedulers.io())
                .map(urlPreviewBaseModel -> mapUrlPreview(urlPreviewBaseModel))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(urlPreviewObserver);
    }

    /**
     * Fetches one page of users matching s, with pageNumber passed straight to the API. The start
     * and finish hooks are static and empty, and failures become ERROR_TOAST events on
     * errorLiveData.
     */
    public void searchUsers(String s, int pageNumber) {
        ApiClient.getInstance().getUsersByKeyword(s, pageNumber)
                .doOnSubscribe((Disposable disposable) -> {
                    onSearchStarted(disposable);
                })
                .doFinally(() -> {
                    onSearchFinished();
                })
                .subscribeOn(Schedulers.io())
                .map(raw -> mapUserList(raw))
                .onErrorReturn(new Function<Throwable, List<UserData>>() {
                    @Override
                    public List<UserData> apply(@NonNull Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errorLiveData.postValue(event);
                        return null;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userSearchObserver);
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    @Override
    protected void onCleared() {
        activityRef.clear();
        super.onCleared();
    }

    /**
     * Empty hooks whose signatures fit doOnSubscribe and doFinally; searchUsers reports no
     * progress through them.
     */
    public static void onSearchStarted(Disposable d) throws Exception {

    }

    public static void onSearchFinished() throws Exception {

    }
}
