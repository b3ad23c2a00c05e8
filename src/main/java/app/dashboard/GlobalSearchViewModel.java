/*
 * Runs a global search and rebuilds each result entry into a typed UnifiedFeed before publishing
 * the list. searchFeeds stores contentType and filterType, then starts the RxJava chain.
 * filterFeeds runs in map on the io thread and re-serializes each entry's untyped data with Gson.
 * It parses that data as a social post, a survey or Content, or throws NoContentException with a
 * message picked from the stored types when nothing came back. onErrorReturn posts the failure to
 * errors, and feedObserver publishes non-empty results to feeds.
 */
package app.dashboard;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.ApiClient;

import res.AppConstants.FeedType;
import app.res.StringResourceIds;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.GlobalSearchRequestModel;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

/**
 * Runs global search and turns each generic feed entry into a typed UnifiedFeed. It holds the
 * Activity weakly, so a configuration change does not keep the destroyed one.
 */
public class GlobalSearchViewModel extends BaseViewModel {

    public MutableLiveData<ArrayList<UnifiedFeed>> feeds;
    /**
     * Updated only when a response has both data and pagination; otherwise it keeps its previous
     * value.
     */
    public boolean hasMore;
    /**
     * Set by searchFeeds and read in filterFeeds to choose the empty-result message. A value of -1
     * makes filterFeeds fall back to filterType when data is null.
     */
    public int contentType;
    public int filterType;
    /**
     * get() may return null once the Activity is collected, and that null is passed to
     * setSocialFeed as is.
     */
    private WeakReference<Activity> activityRef;


    public GlobalSearchViewModel(Application application, Activity activity) {
        super(application);
        this.activityRef = new WeakReference<>(activity);
        feeds = new MutableLiveData<>();
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    public LiveData<ArrayList<UnifiedFeed>> getFeeds() throws Exception {
        return feeds;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public Observer<BaseModel<ArrayList<UnifiedFeed>>> feedObserver = new Observer<BaseModel<ArrayList<UnifiedFeed>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<UnifiedFeed>> arrayListBaseModel) {
            // onErrorReturn returns a model with no data after an error, so data is checked here.
            if (arrayListBaseModel != null && arrayListBaseModel.getData() != null && !arrayListBaseModel.getData().isEmpty()) {
                feeds.postValue(arrayListBaseModel.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Upstream errors are turned into an empty BaseModel by onErrorReturn, so this runs
            // only if that fallback throws.
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Runs on the io thread, upstream of subscribeOn, hence postValue.
     */
    private void onLoadingStarted(Disposable d) throws Exception {
        this.loadingState.postValue(LoadingState.LOADING);
    }

    private void onLoadingCompleted() {
        this.loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Builds a fresh BaseModel carrying pagination, message and the converted list, leaving the
     * input model as it was. An entry that fails conversion is dropped rather than failing the
     * page. For example, if a three-entry page has one entry whose data converts to a JSON array,
     * the result holds two feeds. If every entry is dropped, an empty list is returned without an
     * error, and feedObserver then ignores it.
     */
    public final BaseModel<ArrayList<UnifiedFeed>> filterFeeds(BaseModel<ArrayList<UnifiedFeed>> arrayListBaseModel) throws Exception {
        getApplication().getResources().getString(StringResourceIds.posts_lowercase);
        // Registers PostProcessingEnabler on the Gson used below both to serialize and to parse
        // entries; the instance is rebuilt on every call.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        BaseModel<ArrayList<UnifiedFeed>> newModel = new BaseModel<>();
        if (arrayListBaseModel.getData() != null) {
            if (arrayListBaseModel.getPagination() != null) {
                hasMore = arrayListBaseModel.getPagination().hasMore();
                newModel.setPagination(arrayListBaseModel.getPagination());
            }
            if (arrayListBaseModel.getMessage() != null) {
                newModel.setMessage(arrayListBaseModel.getMessage());
            }
            if (arrayListBaseModel.getData() != null && !arrayListBaseModel.getData().isEmpty()) {
                ArrayList<UnifiedFeed> feedsArrayList = new ArrayList<>();
                // Each entry runs in its own try block so that one failure cannot stop the loop.
                for (UnifiedFeed feed : arrayListBaseModel.getData()) {
                    try {
                        if (feed != null) {
                            // getData holds the entry untyped. Converting it to a JSON tree and
                            // back lets the same value be read as whichever model its type name
                            // selects.
                            Object fullObject = feed.getData();
                            if (fullObject != null) {
                                /*Convert feed of any into json object*/
                                JsonElement feedObject = gson.toJsonTree(fullObject);
                                try {
                                    if (feedObject != null && feedObject.isJsonObject()) {
                                        UnifiedFeed feed1 = new UnifiedFeed();
                                        // A null type name throws NullPointerException here, which
                                        // the outer catch swallows, dropping that entry. Matching
                                        // ignores case, so "Social" and "SOCIAL" both select the
                                        // social branch.
                                        if (feed.getTypeName().equalsIgnoreCase("social")) {
                                            SocialFeedDataModel dataModel = gson.fromJson(feedObject, SocialFeedDataModel.class);
                                            // Type codes set in these branches are 8 for social, 9
                                            // for survey, and 0 for everything else, which is
                                            // parsed as Content.
                                            feed1.setType(8);
                                            feed1.setSocialFeed(activityRef.get()
                                                    , dataModel);
                                        } else if (feed.getTypeName().equalsIgnoreCase("survey")) {
                                            InteractionDetailsModel interactionDetailsModel = gson.fromJson(feedObject, InteractionDetailsModel.class);
                                            feed1.setType(9);
                                            feed1.setInteraction(interactionDetailsModel);
                                        } else {
                                            Content content = gson.fromJson(feedObject, Content.class);
                                            content.refresh();
                                            feed1.setType(0);
                                            feed1.setContent(content);
                                        }
                                        feedsArrayList.add(feed1);
                                    }
                                } catch (JsonSyntaxException parseException) {
                                    parseException.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                newModel.setData(feedsArrayList);
                return newModel;
            }
            // Reached when data is an empty list. The literal codes 0, 8 and 7 choose the content,
            // social and recognition messages, and any other contentType, including -1, gets the
            // generic message.
            if (contentType == 0) {
                throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_search_message_content), ErrorType.ERROR_VIEW);
            } else if (contentType == 8) {
                throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_search_message_socialfeed), ErrorType.ERROR_VIEW);
            } else if (contentType == 7) {
                throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_search_message_recognition), ErrorType.ERROR_VIEW);
            } else {
                throw new NoContentException(getApplication().getResources().getString(StringResourceIds.content_list_empty_message), ErrorType.ERROR_VIEW);
            }
        } else {
            // Reached when data is null. Here contentType is compared with FeedType values instead
            // of literals, and -1 switches to filterType, so contentType -1 with filterType 8
            // shows the social message.
            if (contentType != -1) {
                if (contentType == FeedType.CONTENT
                        .getValue()) {
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_search_message_content), ErrorType.ERROR_VIEW);
                } else if (contentType == FeedType.SOCIAL
                        .getValue()) {
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_search_message_socialfeed), ErrorType.ERROR_VIEW);
                } else if (contentType == FeedType.RECOGNITION
                        .getValue()) {
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_search_message_recognition), ErrorType.ERROR_VIEW);
                } else {
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.content_list_empty_message), ErrorType.ERROR_VIEW);
                }
            } else {
                if (filterType == 0) {
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_search_message_content), ErrorType.ERROR_VIEW);
                } else if (filterType == 8) {
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_search_message_socialfeed), ErrorType.ERROR_VIEW);
                } else if (filterType == 7) {
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_search_message_recognition), ErrorType.ERROR_VIEW);
                } else {
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.content_list_empty_message), ErrorType.ERROR_VIEW);
                }
            }
        }
    }

    /**
     * Stores contentType and filterType on the instance before subscribing, because filterFeeds
     * reads them later on the io thread. A newer call overwrites them for any response still
     * pending.
     */
    public void searchFeeds(GlobalSearchRequestModel globalSearchRequestModel, int contentType, int filterType) {
        this.contentType = contentType;
        this.filterType = filterType;
        ApiClient.getInstance().globalSearch(globalSearchRequestModel)
                .doOnSubscribe(this::onLoadingStarted)
                .doFinally(this::onLoadingCompleted)
                .map(arrayListBaseModel -> filterFeeds(arrayListBaseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                    @Override
                    public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {
                        // Wraps the failure, including NoContentException from filterFeeds, with
                        // ERROR_VIEW for observers of errors.
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        errors.postValue(errorEvent);
                        // Returning a model with no data after posting the error yields an
                        // emission that feedObserver ignores.
                        return new BaseModel<>();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedObserver);
    }

}
