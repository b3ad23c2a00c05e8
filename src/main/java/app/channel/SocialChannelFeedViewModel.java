/*
 * Drives a feed screen for one social channel. It reads the channel, label, hashtag, user id and
 * menu options from a Bundle, then loads channel details, pages of posts and subscription changes
 * through ApiClient. Each request runs on the io scheduler and maps its response through
 * mapChannelDetails or mapPosts. Failures become ErrorEvents on the inherited errorLiveData, and
 * results arrive on the main thread at observers that update channel or postsLiveData. Post
 * progress goes to loadingLiveData, detail and subscribe progress to actionStateLiveData, and
 * every request's disposable is registered with ApiCallTracker, which onCleared clears.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.dashboard.newmodels.menumodels.AppMenuOptions;
import com.cybenex.network.ActionLoadingState;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import io.reactivex.functions.Consumer;

import tracking.ApiCallTracker;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import api.ApiClient;

import app.util.StatusResponse;

import app.res.StringResourceIds;

import io.reactivex.Observer;

import preferences.AppPreferences;

public class    SocialChannelFeedViewModel extends BaseViewModel {

    /**
     * Starts as the parcelable from the bundle and is replaced by the loadChannelDetails response;
     * getLabel and mapPosts read it.
     */
    public SocialChannelModel channel;
    public AppMenuOptions menuOptions;
    /**
     * The only final field; read from the HASHTAG key and may be null.
     */
    public final String hashtag;
    public String label;
    private WeakReference<Activity> activityRef;
    /**
     * Set true only by a subscribeChannel response that carries data; nothing here sets it back to
     * false.
     */
    public boolean channelSubscribed;
    /**
     * Updated by mapPosts from the pagination of each successful page.
     */
    public boolean hasMoreData;
    /**
     * Shared by loadChannelDetails and loadPosts: each sets it on subscribe and clears it in
     * doFinally.
     */
    public boolean loadingChannelDetails;
    /**
     * Holds the page last delivered by postsObserver. It is reset to an empty list when a
     * successful page reports offset 0, and addPost prepends to it.
     */
    public MutableLiveData<List<SocialFeedDataModel>> postsLiveData = new MutableLiveData<>();
    public MutableLiveData<ActionLoadingState> actionStateLiveData = new MutableLiveData<>();
    public int userId;
    public int position = 0;
    /**
     * Copied from each mapped posts response and republished through refreshLiveData by
     * publishRefreshing.
     */
    public boolean isRefreshing;
    public MutableLiveData<Boolean> refreshLiveData = new MutableLiveData<>();
    /**
     * An empty list is not published. The error fallback in loadPosts returns an empty list, so a
     * failed load leaves postsLiveData as it was, apart from any offset-0 reset.
     */
    public Observer<List<SocialFeedDataModel>> postsObserver = new Observer<List<SocialFeedDataModel>>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
            ApiCallTracker.add(d);
        }

        @Override
        public void onNext(@NonNull List<SocialFeedDataModel> socialFeedDataModels) {

            if (!(socialFeedDataModels.isEmpty())) {
                postsLiveData.postValue(socialFeedDataModels);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Adopts the fetched channel, republishes the refreshing flag and signals that the details
     * load is complete. doFinally posts the same completion state, so observers may see it twice.
     */
    public Observer<SocialChannelModel> channelDetailsObserver = new Observer<SocialChannelModel>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
            ApiCallTracker.add(d);
        }

        @Override
        public void onNext(@NonNull SocialChannelModel responseModel) {
            if (responseModel != null) {
                channel = responseModel;
                publishRefreshing();
                actionStateLiveData.postValue(ActionLoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * The bundle must be non-null because every value is read from it directly; a channel found in
     * it has prepare() called at once.
     */
    public SocialChannelFeedViewModel(@NonNull Application application, Activity activity, Bundle bundle) {
        super(application);

        // -1 when the caller passes no user id.
        userId = bundle.getInt("extra_user_id", -1);
        channel = bundle.getParcelable("extra_social_channel");
        label = bundle.getString("extra_label");
        boolean fromSegments = bundle.getBoolean("SEGMENTED", false);
        boolean includeChannel = bundle.getBoolean("IS_INCLUDE_SOCIAL_CHANNEL", false);
        menuOptions = bundle.getParcelable("Options");
        hashtag = bundle.getString("HASHTAG");
        this.activityRef = new WeakReference<>(activity);

        if (channel != null) {
            channel.prepare();
        }

    }

    public int getUserId() {
        return userId;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public boolean isChannelSubscribed() {
        return channelSubscribed;
    }

    public MutableLiveData<Boolean> getRefreshLiveData() {
        return refreshLiveData;
    }

    public MutableLiveData<List<SocialFeedDataModel>> getPostsLiveData() {
        return postsLiveData;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<LoadingState> getLoadingLiveData() {
        return loadingLiveData;
    }

    public MutableLiveData<ActionLoadingState> getActionStateLiveData() {
        return actionStateLiveData;
    }

    /**
     * Resolves lazily and caches the result in label: a non-empty label wins, then the channel's
     * name, then the social string. For example, with no label and a channel named News, the first
     * call stores and returns News, and later calls keep returning News even if channel changes.
     */
    public String getLabel() {
        if (TextUtils.isEmpty(label)) {
            if (getChannel() != null) {
                if (!TextUtils.isEmpty(getChannel().getName())) {
                    label = getChannel().getName();
                } else {
                    label = getContext().getString(StringResourceIds.social);
                }
            } else {
                label = getContext().getString(StringResourceIds.social);
            }
        }
        return label;
    }

    public String getHashtag() {
        return hashtag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Puts the new post at the front of the list LiveData currently holds, or of a new list when
     * none is set, and republishes it. Because getValue returns the held list, the insertion
     * changes that same list object before the post is dispatched. Failures are only logged.
     */
    public void addPost(SocialFeedDataModel model) {
        try {
            List<SocialFeedDataModel> newList;
            if (postsLiveData.getValue() != null) {
                newList = postsLiveData.getValue();
            } else {
                newList = new ArrayList<>();
            }
            newList.add(0, model);
            postsLiveData.postValue(newList);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public void subscribeChannel(int id) throws Exception {
        // The request body always carries status true.
        StatusResponse body = new StatusResponse();

        body.setStatus(true);

        // Progress is reported as subscribe-channel states on actionStateLiveData, and failures
        // become ERROR_TOAST events on errorLiveData.
        ApiClient.getInstance().updateSocialChannel(id, body)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        actionStateLiveData.postValue(ActionLoadingState.LOADING_STARTED_SUBSCRIBE_CHANNEL);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        actionStateLiveData.postValue(ActionLoadingState.LOADING_COMPLETED_SUBSCRIBE_CHANNEL);
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<SocialChannelModel>>() {
                    @Override
                    public BaseModel<SocialChannelModel> apply(@NonNull Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errorLiveData.postValue(errorEvent);
                        return null;
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<SocialChannelModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        ApiCallTracker.add(d);
                    }

                    @Override
                    public void onNext(@NonNull BaseModel<SocialChannelModel> model) {
                        // Only a response that carries data marks the channel subscribed; the
                        // completed state is posted here and again by doFinally.
                        if (model != null) {
                            if (model.getData() != null) {
                                channelSubscribed = true;
                                actionStateLiveData.postValue(ActionLoadingState.LOADING_COMPLETED_SUBSCRIBE_CHANNEL);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Uses postValue, so it works both from mapPosts on the background side of the chain and from
     * the main-thread observer.
     */
    public final void publishRefreshing() {
        refreshLiveData.postValue(isRefreshing);
    }

    public void loadChannelDetails() {
        // Skips when there is no channel, or when its id is zero or negative other than -1, which
        // is still requested. For example, ids 5 and -1 load, while 0 and -3 return without a
        // request.
        if (channel == null || (channel.getId() <= 0 && channel.getId() != -1)) {
            return;
        }
        // The response goes through mapChannelDetails; an unsuccessful one becomes an alert-type
        // NoContentException, which onErrorReturn posts on errorLiveData.
        ApiClient.getInstance().getSocialChannel(channel.getId())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        loadingChannelDetails = true;
                        actionStateLiveData.postValue(ActionLoadingState.LOADING_STARTED_GET_CHANNEL_DETAILS);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loadingChannelDetails = false;
                        actionStateLiveData.postValue(ActionLoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
                    }
                })
                .map(responseModel -> mapChannelDetails(responseModel))
                .onErrorReturn(new Function<Throwable, SocialChannelModel>() {
                    @Override
                    public SocialChannelModel apply(@NonNull Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        errorLiveData.postValue(errorEvent);
                        return null;
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelDetailsObserver);
    }

    public SocialChannelModel getChannel() {
        return channel;
    }

    /**
     * params go to the API as given, so the caller controls paging through the offset. Progress
     * shows on loadingLiveData, and any failure, including an empty page rejected by mapPosts,
     * becomes an ERROR_VIEW event.
     */
    public void loadPosts(Map<String, String> params) {
        ApiClient.getInstance().getSocialFeeds(params)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        loadingChannelDetails = true;
                        loadingLiveData.postValue(LoadingState.LOADING);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loadingChannelDetails = false;
                        loadingLiveData.postValue(LoadingState.LOADING_COMPLETED);
                    }
                })
                .map(responseModel -> mapPosts(responseModel))
                .onErrorReturn(new Function<Throwable, List<SocialFeedDataModel>>() {
                    @Override
                    public List<SocialFeedDataModel> apply(@NonNull Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        errorLiveData.postValue(errorEvent);
                        return new ArrayList<>();
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postsObserver);
    }

    /**
     * Applies stored preferences through ActionHelper first, then copies the refreshing flag and
     * pagination state. Example: a successful page with offset 0 and three posts first posts an
     * empty list, builds each post's text and returns the three. The same page with no posts
     * clears the list and then throws an ERROR_VIEW NoContentException built from
     * empty_message_comman and the posts label. Unsuccessful and data-less responses throw the
     * same exception.
     */
    public final List<SocialFeedDataModel> mapPosts(BaseModel<List<SocialFeedDataModel>> rawModel) throws Exception {
        ActionHelper.apply(getContext(), AppPreferences.read(getContext()));
        if (rawModel != null) {
            isRefreshing = rawModel.isRefreshing();
            publishRefreshing();
        }
        if (rawModel.isSuccess()) {
            if (rawModel.getPagination() != null) {
                hasMoreData = rawModel.getPagination().hasMore();
                if (rawModel.getPagination().getOffset() == 0) {
                    postsLiveData.postValue(new ArrayList<>());
                }
            }
            if (rawModel.getData() != null) {
                if (!rawModel.getData().isEmpty()) {
                    for (SocialFeedDataModel feedModel : rawModel.getData()) {
                        feedModel.buildRawSpannedText(activityRef.get(), true);
                        // Posts of the channel being shown do not repeat its label
                        if (feedModel.getChannel() != null && getChannel() != null) {
                            if (feedModel.getChannel().getId() == getChannel().getId()) {
                                feedModel.setChannelVisibility(View.GONE);
                            }
                        }
                    }
                    return rawModel.getData();
                } else {
                    throw new NoContentException(
                            getContext().getResources().
                                    getString(StringResourceIds.empty_message_comman, getContext().getResources().getString(StringResourceIds.posts))
                            , ErrorType.ERROR_VIEW);
                }
            } else {
                throw new NoContentException(
                        getContext().getResources().
                                getString(StringResourceIds.empty_message_comman, getContext().getResources().getString(StringResourceIds.posts))
                        , ErrorType.ERROR_VIEW);
            }
        } else {
            throw new NoContentException(
                    getContext().getResources().
                            getString(StringResourceIds.empty_message_comman, getContext().getResources().getString(StringResourceIds.posts))
                    , ErrorType.ERROR_VIEW);
        }
    }

    /**
     * Returns the channel data on success, even when it is null. A failure throws an alert-type
     * NoContentException carrying the server's message if there is one, otherwise the empty_data
     * string.
     */
    public final SocialChannelModel mapChannelDetails(BaseModel<SocialChannelModel> responseModel) throws Exception {
        if (responseModel.isSuccess()) {
            return responseModel.getData();
        } else {
            if (responseModel.hasMessage()) {
                throw new NoContentException(responseModel.getMessage(), ErrorType.ERROR_ALERT);
            } else {
                throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_data), ErrorType.ERROR_ALERT);

            }
        }
    }

    public AppMenuOptions getMenuOptions() {
        return menuOptions;
    }

    /**
     * Reflects the pagination of the last successful posts page; false until one arrives.
     */
    public boolean hasMoreDataFlag() {
        return hasMoreData;
    }

    /**
     * Base cleanup runs first, then ApiCallTracker.clear() is called for the disposables this
     * class registered with it.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        ApiCallTracker.clear();
        Utilities.d("Clear", "API call cleared");
    }
}
