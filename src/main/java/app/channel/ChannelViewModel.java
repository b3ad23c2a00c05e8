/*
 * Holds the state of a channel and feed screen and runs its network calls: the channel list, one
 * channel's details, joining, leaving or subscribing to a channel, and a page of the unified feed.
 * Each call is an RxJava chain from ApiClient that subscribes on the io scheduler, posts start and
 * finish states to LiveData, maps the raw response through extractChannel or parseFeed, and
 * delivers results on the main thread to an observer field. Those observers write back into shared
 * fields such as channel, subscribed, joinPosition and feedItems, then post to LiveData the screen
 * observes. Disposables registered with ApiCallTracker are cleared in onCleared.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.newmodels.menumodels.AppMenuOptions;
import com.cybenex.network.LoadingState;
import com.cybenex.network.ActionLoadingState;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.socialfeed.models.SocialChannelJoinModel;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import core.R;
import app.util.StatusResponse;
import api.ApiClient;
import tracking.ApiCallTracker;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class ChannelViewModel extends BaseViewModel {

    /**
     * Set from the response's paging by parseFeed; a response without paging leaves the previous
     * value in place.
     */
    public boolean hasMore;
    /**
     * True from subscription until doFinally of the detail, join, leave and feed calls; the flag
     * is shared by all four.
     */
    public boolean isLoading;

    /**
     * The channel being shown, or null for the global feed; parseFeed and the join and leave
     * observers compare item ids against it.
     */
    public SocialChannelModel channel;
    public String label;
    /**
     * Raw posted-on value of the first item on the first page of the global feed, set by parseFeed
     * or by callers through setNextCursor.
     */
    public String nextCursor;
    /**
     * Post id of that same first item, set alongside nextCursor.
     */
    public int lastItemId;
    public Sort sort;
    /**
     * Not assigned in this class; callers set it, and emitRefresh posts its current value.
     */
    public boolean shouldRefresh;
    /**
     * Becomes true only when subscribeChannel gets back a response carrying data; nothing here
     * sets it back to false.
     */
    public boolean subscribed;
    /**
     * Stored for callers only; no request built in this class reads it.
     */
    public int page = 0;

    /**
     * Held weakly so the view model does not keep the activity alive; parseFeed passes
     * activityRef.get(), which is null once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Posted LOADING and LOADING_COMPLETED by showLoading and hideLoading around loadChannels.
     */
    public MutableLiveData<LoadingState> fetchState = new MutableLiveData<>();
    /**
     * Carries the started and completed states of the detail, join, leave and subscribe calls.
     */
    public MutableLiveData<ActionLoadingState> channelState = new MutableLiveData<>();

    public MutableLiveData<List<SocialFeedDataModel>> feedItems = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadingFlag = new MutableLiveData<>(), refreshSignal = new MutableLiveData<>();
    /**
     * List position posted after a join or leave succeeds, so a row in a list can be updated.
     */
    public MutableLiveData<Integer> joinPositionLive = new MutableLiveData<>();
    /**
     * Written only by joinChannel, so a leave reports the position stored by the most recent join.
     */
    public int joinPosition;
    public final String hashtag;
    public MutableLiveData<ArrayList<SocialChannelModel>> channels = new MutableLiveData<>();

    /**
     * Reads the screen arguments from the bundle; channel, label and hashtag are null when their
     * keys are absent, and hashtag cannot change afterwards. A non-null channel gets refresh()
     * here, as setChannel does.
     */
    public ChannelViewModel(Application application, Activity activity, Bundle args) {
        super(application);
        int userId = args.getInt("extra_user_id", -1);
        channel = args.getParcelable("extra_social_channel");
        label = args.getString("extra_label");
        boolean isChannelSegmented = args.getBoolean("SEGMENTED", false);
        boolean includeSocialChannel = args.getBoolean("IS_INCLUDE_SOCIAL_CHANNEL", false);
        AppMenuOptions options = args.getParcelable("Options");
        hashtag = args.getString("HASHTAG");
        this.activityRef = new WeakReference<>(activity);
        if (channel != null) {
            channel.refresh();
        }
    }

    /**
     * Uses postValue so it can run on whatever thread the subscription happens on.
     */
    private void showLoading(Disposable disposable) throws Exception {
        fetchState.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        fetchState.postValue(LoadingState.LOADING_COMPLETED);
    }

    public String getLabel() {
        return label;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * Unwraps a channel response: success returns its data, which may be null, while an error or
     * an empty response throws NoContentException with ERROR_ALERT. The exception reaches the
     * calling chain's onErrorReturn, which posts an ErrorEvent to errorLive.
     */
    public final SocialChannelModel extractChannel(BaseModel<SocialChannelModel> model) throws Exception {
        if (model.isSuccess()) {
            return model.getData();
        } else if (model.hasError()) {
            // The message comes from the response itself.
            throw new NoContentException(model.getMessage(), ErrorType.ERROR_ALERT);
        } else {
            // A response with neither success nor error is treated as empty, and the message comes
            // from the application's resources.
            throw new NoContentException(getApplication().getResources().getString(R.string.empty_data), ErrorType.ERROR_ALERT);
        }
    }


    public final BaseModel<ArrayList<SocialChannelModel>> validateChannels(BaseModel<ArrayList<SocialChannelModel>> channelsResponse) throws Exception {
        if (channelsResponse != null) {
            if (channelsResponse.isSuccess()) {
                channelsResponse.getData();
            }
        }

        return channelsResponse;
    }

    /**
     * Post ids of at most the first ten items of the global feed's first page; cleared whenever a
     * response has no data.
     */
    public ArrayList<Integer> firstPageIds = new ArrayList<>();
    /**
     * Turns a feed page into feed items by running each entry's data through a Gson JSON tree and
     * back. Runs inside fetchFeed's map on the io thread, so a NoContentException thrown here
     * becomes an ERROR_VIEW event and an empty list. Entries that fail to convert are reported and
     * skipped, so the result can be shorter than the page.
     */
    public final ArrayList<SocialFeedDataModel> parseFeed(BaseModel<ArrayList<UnifiedFeed>> feedResponse) throws Exception {
        // A new Gson is built per page, with PostProcessingEnabler registered as a type adapter
        // factory so conversions go through it.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        // A page with null data clears the first-page ids before throwing, so later readers do not
        // see ids from an earlier page.
        if (feedResponse.getData() == null) {
            firstPageIds.clear();
            throw new NoContentException(getApplication().getResources().getString(R.string.empty_message_comman, getApplication().getResources().getString(R.string.posts)), ErrorType.ERROR_VIEW);
        } else {
            if (feedResponse.getPaging() != null) {
                hasMore = feedResponse.getPaging().hasMore();
            }

            // An empty list is rejected the same way as null data, for example data [] throws with
            // the empty posts message.
            if (feedResponse.getData() == null || feedResponse.getData().isEmpty()) {
                firstPageIds.clear();
                throw new NoContentException(getApplication().getResources().getString(R.string.empty_message_comman, getApplication().getResources().getString(R.string.posts)), ErrorType.ERROR_VIEW);
            }

            if (feedResponse.getPaging() != null) {
                hasMore = feedResponse.getPaging().hasMore();
            }
        }

        ArrayList<SocialFeedDataModel> feedDataModels = new ArrayList<>();
        // Each entry has its own try, so one bad entry does not discard the rest of the page.
        for (UnifiedFeed unifiedFeed : feedResponse.getData()) {
            try {
                // Null entries and entries without data are skipped without a report.
                if (unifiedFeed != null && unifiedFeed.getData() != null) {
                    JsonElement unifiedElement = gson.toJsonTree(unifiedFeed.getData());
                    if (unifiedElement != null) {
                        try {
                            SocialFeedDataModel socialDataModel = null;
                            // Only JSON objects are converted into feed items
                            if (unifiedElement != null && unifiedElement.isJsonObject()) {
                                socialDataModel = gson.fromJson(unifiedElement, SocialFeedDataModel.class);
                                // The spanned text is built with the screen's activity while
                                // still on the worker thread; the view model keeps it weakly.
                                socialDataModel.buildRawSpannedText(activityRef.get(), true);
                                // Items from the channel being shown hide their channel label;
                                // with no channel set, as on the global feed, every item keeps it.
                                if (socialDataModel.getChannel() != null && getChannel() != null && socialDataModel.getChannel().getId() == getChannel().getId()) {
                                    socialDataModel.setChannelVisibility(View.GONE);
                                }
                                feedDataModels.add(socialDataModel);
                            }
                        } catch (JsonSyntaxException e) {
                            // A JSON mismatch for one entry is reported and the entry is left out.
                            reportError(e);
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure for one entry, such as building the spanned text, is also
                // reported and skipped.
                reportError(e);
            }
        }

        // Only the first page (offset 0) of the global feed, with no channel, sets the cursor; a
        // page without paging sets none.
        if (feedDataModels.size() > 0 && feedResponse.getPaging() != null && feedResponse.getPaging().getOffset() == 0 && getChannel() == null) {
            // Example: a global first page of 25 items takes its cursor and id from item 0 and
            // stores 10 ids; a page of 4 items stores 4 ids.
            nextCursor = feedDataModels.get(0).getRawPostedOn();
            lastItemId = feedDataModels.get(0).getPostId();
            try {
                firstPageIds.clear();
                // The end index is the smaller of the list size and 10, so subList never goes past
                // the end.
                List<SocialFeedDataModel> socialFeedDataModelList = feedDataModels.subList(0, feedDataModels.size() < 10 ? feedDataModels.size() : 10);
                if (socialFeedDataModelList != null && socialFeedDataModelList.size() > 0) {
                    for (int index = 0; index < socialFeedDataModelList.size(); index++) {
                        firstPageIds.add(socialFeedDataModelList.get(index).getPostId());
                    }
                }
            } catch (Exception e) {
                // A failure while collecting ids only prints the trace; the parsed items are still
                // returned.
                e.printStackTrace();
            }
        }

        return feedDataModels;
    }

    /**
     * Requests the channel list with an empty parameter map, showing and hiding fetchState around
     * the call, and hands the result to channelsSubscriber.
     */
    public void loadChannels() {
        HashMap<String, Object> map = new HashMap<>();
        ApiClient.getInstance().getSocialChannels(map)
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(() -> hideLoading())
                .subscribeOn(Schedulers.io())
                .map(channelsResponse -> validateChannels(channelsResponse))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<SocialChannelModel>>>() {
                    @Override
                    public BaseModel<ArrayList<SocialChannelModel>> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_NONE);
                        // On a failed request the channel list is posted empty from this handler.
                        channels.postValue(new ArrayList<>());
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelsSubscriber);
    }

    /**
     * Posts the received list, or an empty list when the data is empty; a response with null data
     * posts nothing.
     */
    public Observer<BaseModel<ArrayList<SocialChannelModel>>> channelsSubscriber = new Observer<BaseModel<ArrayList<SocialChannelModel>>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseModel<ArrayList<SocialChannelModel>> baseModelData) {
            if (baseModelData.getData() != null) {
                if (!baseModelData.getData().isEmpty()) {
                    channels.postValue(baseModelData.getData());
                } else {
                    channels.postValue(new ArrayList<>());
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            // Also clears loadingFlag, so a spinner bound to it stops.
            loadingFlag.postValue(false);
            channels.postValue(new ArrayList<>());
        }

        @Override
        public void onComplete() {

        }

    };

    public void setPage(int page) {
        this.page = page;
    }

    public void setChannel(SocialChannelModel channel) {
        this.channel = channel;
        if (channel != null) {
            channel.refresh();
        }
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setLastItemId(int lastItemId) {
        this.lastItemId = lastItemId;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    /**
     * Inserts the item at index 0 of the list currently held, changing that list in place, and
     * posts the same list again; with no list yet, a new one is started.
     */
    public void prependFeedItem(SocialFeedDataModel madeFeed) {
        try {
            List<SocialFeedDataModel> socialFeedDataModelList = feedItems.getValue();
            if (socialFeedDataModelList == null) {
                socialFeedDataModelList = new ArrayList<>();
            }
            socialFeedDataModelList.add(0, madeFeed);
            feedItems.postValue(socialFeedDataModelList);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Sends a status of true for the given channel id and tracks the call in channelState. On a
     * response with data it sets subscribed and posts LOADING_COMPLETED_SUBSCRIBE_CHANNEL, which
     * doFinally also posts, so observers can receive that state twice.
     */
    public void subscribeChannel(int id) throws Exception {
        StatusResponse statusResponse = new StatusResponse();
        statusResponse.setStatus(true);
        ApiClient.getInstance().updateSocialChannel(id, statusResponse)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        channelState.postValue(ActionLoadingState.LOADING_STARTED_SUBSCRIBE_CHANNEL);
                    }
                }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                channelState.postValue(ActionLoadingState.LOADING_COMPLETED_SUBSCRIBE_CHANNEL);
            }
        }).onErrorReturn(new Function<Throwable, BaseModel<SocialChannelModel>>() {
            @Override
            public BaseModel<SocialChannelModel> apply(Throwable throwable) throws Exception {
                // Subscription failures are shown as a toast-type error.
                ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                errorLive.postValue(errorEvent);
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<SocialChannelModel>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        ApiCallTracker.track(disposable);
                    }

                    @Override
                    public void onNext(BaseModel<SocialChannelModel> response) {
                        if (response != null && response.getData() != null) {
                            subscribed = true;
                            channelState.postValue(ActionLoadingState.LOADING_COMPLETED_SUBSCRIBE_CHANNEL);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Posts whatever shouldRefresh currently holds; the channel detail, join and leave observers
     * call this after they change the channel.
     */
    public final void emitRefresh() {
        refreshSignal.postValue(shouldRefresh);
    }

    /*-------------------------------------- Getters and Setters ----------------------------------*/

    public MutableLiveData<ActionLoadingState> getChannelState() {
        return channelState;
    }

    /**
     * Returns the firstPageIds list itself, so callers see later changes made by parseFeed.
     */
    public ArrayList<Integer> getFeedDataModelArrayList() {
        return firstPageIds;
    }

    public MutableLiveData<Throwable> getErrorLive() {
        return errorLive;
    }

    public String getHashtag() {
        return hashtag;
    }

    public int getPage() {
        return page;
    }

    /*------------------- Channel Details Operations --------------------------------------------*/

    public Observer<SocialChannelModel> channelDetailSubscriber = new Observer<SocialChannelModel>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            ApiCallTracker.track(disposable);
        }

        @Override
        public void onNext(SocialChannelModel channelModel) {

            // Replaces the shown channel with the fetched one, then signals a refresh; a null
            // model leaves the current channel unchanged.
            if (channelModel != null) {
                channel = channelModel;
                emitRefresh();
                channelState.postValue(ActionLoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            reportError(throwable);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Requests details only when a channel is set and its id is positive or exactly -1; for
     * example an id of 0 or -5 sends no request. The result goes to channelDetailSubscriber, which
     * replaces the channel.
     */
    public void loadChannelDetails() {
        if (channel != null && (channel.getId() > 0 || channel.getId() == -1)) {
            ApiClient.getInstance().getSocialChannel(channel.getId())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            isLoading = true;
                            channelState.postValue(ActionLoadingState.LOADING_STARTED_GET_CHANNEL_DETAILS);
                        }
                    }).doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    isLoading = false;
                    channelState.postValue(ActionLoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
                }
            }).map(channelModelBaseModel -> extractChannel(channelModelBaseModel)
            ).onErrorReturn(new Function<Throwable, SocialChannelModel>() {
                @Override
                public SocialChannelModel apply(Throwable throwable) throws Exception {
                    ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                    errorLive.postValue(errorEvent);
                    return null;
                }
            }).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
                    (channelDetailSubscriber);
        }
    }

    /*------------------- Channel subscribe/unsubscribe -----------------------------------------*/

    public void joinChannel(SocialChannelModel channelModel, int position) {
        // Stored before the null check, so even a null model updates the position that the join
        // and leave observers post.
        joinPosition = position;
        if (channelModel != null) {
            SocialChannelJoinModel joinModel = new SocialChannelJoinModel();
            joinModel.setJoined(true);
            // Uses the GET_CHANNEL_DETAILS started and completed states, the same ones
            // loadChannelDetails posts.
            ApiClient.getInstance().joinSocialChannel(channelModel.getId(), joinModel)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            isLoading = true;
                            channelState.postValue(ActionLoadingState.LOADING_STARTED_GET_CHANNEL_DETAILS);
                        }
                    }).doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    isLoading = false;
                    channelState.postValue(ActionLoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
                }
            }).map(channelModelBaseModel -> extractChannel(channelModelBaseModel)
            ).onErrorReturn(new Function<Throwable, SocialChannelModel>() {
                @Override
                public SocialChannelModel apply(Throwable throwable) throws Exception {
                    ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                    errorLive.postValue(errorEvent);
                    return null;
                }
            }).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
                    (joinSubscriber);
        }
    }

    public Observer<SocialChannelModel> joinSubscriber = new Observer<SocialChannelModel>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            ApiCallTracker.track(disposable);
        }

        @Override
        public void onNext(SocialChannelModel channelModel) {
            // Acts only on a model with a positive id; a position of -1 or less is not posted, and
            // the shown channel's flags change only when its id matches the returned one.
            if (channelModel != null && channelModel.getId() > 0) {
                if (joinPosition > -1) {
                    joinPositionLive.postValue(joinPosition);
                }
                if (getChannel() != null && channelModel.getId() == getChannel().getId()) {
                    // Sets both subscribed and joined before notifyChanged, so listeners see the
                    // new state when emitRefresh fires.
                    getChannel().setSubscribed(true);
                    getChannel().setJoined(true);
                    getChannel().notifyChanged();
                    emitRefresh();
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            reportError(throwable);
        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<Integer> getJoinPositionLive() {
        return joinPositionLive;
    }

    /**
     * Calls the leave endpoint for the given channel and hands the result to leaveSubscriber; it
     * posts the same channelState values as joinChannel and loadChannelDetails.
     */
    public void leaveChannel(SocialChannelModel channelModel) {
        if (channelModel != null) {
            SocialChannelJoinModel joinModel = new SocialChannelJoinModel();
            joinModel.setJoined(true);
            ApiClient.getInstance().leaveSocialChannel(channelModel.getId(), joinModel)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            isLoading = true;
                            channelState.postValue(ActionLoadingState.LOADING_STARTED_GET_CHANNEL_DETAILS);
                        }
                    }).doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    isLoading = false;
                    channelState.postValue(ActionLoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
                }
            }).map(channelModelBaseModel -> extractChannel(channelModelBaseModel)
            ).onErrorReturn(new Function<Throwable, SocialChannelModel>() {
                @Override
                public SocialChannelModel apply(Throwable throwable) throws Exception {
                    ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                    errorLive.postValue(errorEvent);
                    return null;
                }
            }).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
                    (leaveSubscriber);
        }
    }

    public Observer<SocialChannelModel> leaveSubscriber = new Observer<SocialChannelModel>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            ApiCallTracker.track(disposable);
        }

        @Override
        public void onNext(SocialChannelModel channelModel) {
            // The position posted here is the one stored by the last joinChannel call.
            if (channelModel != null && channelModel.getId() > 0) {
                if (joinPosition > -1) {
                    joinPositionLive.postValue(joinPosition);
                }
                if (getChannel() != null && channelModel.getId() == getChannel().getId()) {
                    // Clears the subscribed, member and joined flags (notifyChanged derives joined
                    // from the first two).
                    getChannel().setSubscribed(false);
                    getChannel().setMember(false);
                    getChannel().setJoined(false);
                    getChannel().notifyChanged();
                    emitRefresh();
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            reportError(throwable);
        }

        @Override
        public void onComplete() {

        }
    };

    public SocialChannelModel getChannel() {
        return channel;
    }

    public MutableLiveData<ArrayList<SocialChannelModel>> getChannels() {
        return channels;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Clears the calls registered with ApiCallTracker when the view model is destroyed.
        ApiCallTracker.clear();
        Utilities.d("Clear",
                "API call cleared");
    }

    public MutableLiveData<List<SocialFeedDataModel>> getFeedItems() {
        return feedItems;
    }

    /**
     * Delivers parsed feed pages to feedItems on the main thread.
     */
    public Observer<List<SocialFeedDataModel>> feedSubscriber = new Observer<List<SocialFeedDataModel>>() {
        @Override
        public void onSubscribe(Disposable d) {
            ApiCallTracker.track(d);
        }

        @Override
        public void onNext(List<SocialFeedDataModel> feedItemList) {
            // An empty list is not posted, so the empty list returned on error keeps whatever
            // items are already shown.
            if (!feedItemList.isEmpty()) {
                feedItems.postValue(feedItemList);
            }
        }

        @Override
        public void onError(Throwable error) {
            reportError(error);
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Sends the given options as the feed query and posts loadingState, not fetchState, around the
     * call. Items reach feedSubscriber after parseFeed, and errors become an ERROR_VIEW event.
     */
    public void fetchFeed(Map<String, String> options) {
        ApiClient.getInstance().getUnifiedFeeds(options)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        isLoading = true;
                        loadingState.postValue(LoadingState.LOADING);
                    }
                }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                isLoading = false;
                loadingState.postValue(LoadingState.LOADING_COMPLETED);
            }
        }).map(feedItemList -> parseFeed(feedItemList)
        ).onErrorReturn(new Function<Throwable, ArrayList<SocialFeedDataModel>>() {
            @Override
            public ArrayList<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                ErrorEvent error = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                errorLive.postValue(error);
                // Returning an empty list keeps the stream ending normally, so feedSubscriber's
                // onError is not reached for request or parse failures.
                return new ArrayList<>();
            }
        }).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
                (feedSubscriber);
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public int getLastItemId() {
        return lastItemId;
    }

    public Sort getSort() {
        return sort;
    }

    /**
     * Returns loadingState, the LiveData that fetchFeed posts to, not the fetchState field that
     * loadChannels posts to.
     */
    public MutableLiveData<LoadingState> getFetchState() {
        return loadingState;
    }

    public MutableLiveData<Boolean> getRefreshSignal() {
        return refreshSignal;
    }

    public boolean getShouldRefresh() {
        return shouldRefresh;
    }

    public boolean getSubscribed() {
        return subscribed;
    }
}
