/*
 * Loads pages of a unified feed for one user and publishes the result as LiveData for a screen to
 * observe. The constructor reads the user id and name from the launch bundle. loadFeed starts the
 * request, and processFeed turns each raw item into a typed UnifiedFeed, or throws
 * NoContentException when the page has no items. Any failure is posted as an ErrorEvent to the
 * inherited baseErrors. feedObserver publishes non-empty lists to feedLiveData, and loadingState
 * goes to LOADING on subscribe and back to LOADING_COMPLETED when the request ends.
 */
package app.leaderboard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import api.ApiClient;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import preferences.AppPreferences;

import core.R;

import io.reactivex.functions.Function;

public class FeedViewModel extends BaseViewModel {

    public Activity activity;
    /**
     * Held weakly so the view model does not keep the activity alive; processFeed reads it when
     * building social items.
     */
    private WeakReference<Activity> activityRef;
    public String userName;
    public MutableLiveData<ArrayList<UnifiedFeed>> feedLiveData;
    /**
     * Updated by processFeed only when a page carries pagination, so a page without it keeps the
     * previous value.
     */
    public boolean hasNextPage;
    /**
     * Read from extra_user_id; it stays at 0 when the bundle or that key is absent. processFeed
     * compares it with the stored user id to choose the empty-page message.
     */
    public int userId;

    public FeedViewModel(@NonNull Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activityRef = new WeakReference<>(activity);
        feedLiveData = new MutableLiveData<>();
        if (bundle != null) {
            if (bundle.containsKey("extra_user_id"))
                userId = bundle.getInt("extra_user_id");
            // The name is read whether or not the id was present; it is null when the key is
            // missing.
            userName = bundle.getString("extra_user_name");
        }
    }


    /**
     * Falls back to the posts_lowercase string and stores it in userName, returning it as is. A
     * non-empty name is passed through Utilities.getUserName with an empty second part, and the
     * field is left unchanged. After a fallback, later calls take the Utilities path.
     */
    public String getDisplayName() {

        if (TextUtils.isEmpty(userName))
            userName = getApp().getResources().getString(R.string.posts_lowercase);
        else
            return Utilities.getUserName(userName,"");
        return userName;
    }

    public MutableLiveData<Throwable> getBaseErrors() {
        return baseErrors;
    }

    public LiveData<ArrayList<UnifiedFeed>> getFeed() throws Exception {
        return feedLiveData;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }



    /**
     * Loads one page of the unified feed off the main thread. Failures are posted to baseErrors
     * and turned into an empty item.
     */
    public void loadFeed(int maxFeedItemsShown, int page, int topNPosts) {
        // The request is subscribed on the io scheduler and results arrive on the main thread;
        // doFinally resets the loading state on success, error or disposal.
        ApiClient.getInstance().getUnifiedFeedPage(maxFeedItemsShown, page, topNPosts)
                .doOnSubscribe(disposable -> onLoadingStarted(disposable))
                .doFinally(() -> onLoadingCompleted())
                .map(baseModel -> processFeed(baseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                    @Override
                    public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {
                        ErrorEvent error = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        baseErrors.postValue(error);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(feedObserver);
    }

    public final BaseModel<ArrayList<UnifiedFeed>> processFeed(BaseModel<ArrayList<UnifiedFeed>> model) throws Exception {
        // A new Gson is built per page with PostProcessingEnabler, so every item parsed below goes
        // through that adapter factory.
        final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        BaseModel<ArrayList<UnifiedFeed>> modifiedModel = new BaseModel<>();
        // A null data list goes to the empty branches at the end, which use the
        // empty_message_others_posts text rather than empty_message.
        if (model.getData() != null) {
            if (model.getPagination() != null) {
                hasNextPage = model.getPagination().hasNext();
                modifiedModel.setPagination(model.getPagination());
            }
            if (model.getMeta() != null) {
                modifiedModel.setMeta(model.getMeta());
            }
            UnifiedFeed unifiedFeed;
            JsonElement jsonElement;
            if (model.getData() != null && !model.getData().isEmpty()) {
                ArrayList<UnifiedFeed> postList = new ArrayList<>();
                // Items are re-serialised to a JSON tree and parsed again as a concrete model
                // chosen by type name. For example, a page of social, survey and article items
                // becomes types 8, 9 and 0, in order.
                for (UnifiedFeed unifiedContent : model.getData()) {
                    if (unifiedContent != null) {

                        // Any exception, including one from a missing type name, drops only this
                        // item; the rest of the page is still processed.
                        try {
                            Object s = unifiedContent.getData();
                            if (s != null) {
                                jsonElement = gson.toJsonTree(s);
                                if (jsonElement != null) {
                                    try {
                                        // Data that is not a JSON object, such as an array or a
                                        // primitive, is skipped without an entry.
                                        if (jsonElement.isJsonObject()) {
                                            unifiedFeed = new UnifiedFeed();
                                            // The match is case-insensitive, so both "Social" and
                                            // "social" select the social model.
                                            if (unifiedContent.getTypeName().equalsIgnoreCase("social")) {

                                                    SocialFeedDataModel socialFeedDataModel = gson.fromJson(jsonElement, SocialFeedDataModel.class);
                                                    unifiedFeed.setType(8);
                                                    unifiedFeed.setSocialFeed(activityRef.get(), socialFeedDataModel);

                                            }else if (unifiedContent.getTypeName().equalsIgnoreCase("survey")) {
                                                InteractionDetailsModel surveyContent = gson.fromJson(jsonElement, InteractionDetailsModel.class);
                                                unifiedFeed.setType(9);
                                                unifiedFeed.setInteraction(surveyContent);
                                            } else {
                                                Content content = gson.fromJson(jsonElement, Content.class);
                                                // refresh() is called on each parsed Content before
                                                // it is wrapped.
                                                content.refresh();
                                                unifiedFeed.setType(0);
                                                unifiedFeed.setContent(content);
                                            }

                                            postList.add(unifiedFeed);
                                        }
                                    } catch (JsonSyntaxException parseError) {
                                        parseError.printStackTrace();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The list can be empty if every item was skipped; feedObserver then posts
                // nothing.
                modifiedModel.setData(postList);

            } else {
                // An empty page from the signed-in user's own id shows the self-posts message. Any
                // other id formats empty_message with getDisplayName().
                if (userId != -1) {
                    if (userId == AppPreferences.getUserId(this.getApp().getApplicationContext())) {
                        throw new NoContentException(getApp().getResources().getString(R.string.empty_message_self_posts), ErrorType.ERROR_VIEW);
                    } else {
                        throw new NoContentException(getApp().getResources().getString(R.string.empty_message, getDisplayName()), ErrorType.ERROR_VIEW);
                    }
                } else {
                    throw new NoContentException(getApp().getResources().getString(R.string.empty_message, getDisplayName()), ErrorType.ERROR_VIEW);

                }
            }
        } else {
            if (userId != -1) {
                if (userId == AppPreferences.getUserId(this.getApp().getApplicationContext())) {
                    throw new NoContentException(getApp().getResources().getString(R.string.empty_message_self_posts), ErrorType.ERROR_VIEW);
                } else {
                    throw new NoContentException(getApp().getResources().getString(R.string.empty_message_others_posts, getDisplayName()), ErrorType.ERROR_VIEW);
                }
            } else {
                throw new NoContentException(getApp().getResources().getString(R.string.empty_message_others_posts, getDisplayName()), ErrorType.ERROR_VIEW);

            }
        }

        return modifiedModel;
    }
    /**
     * Receives processed pages on the main thread. A null model, null data or an empty list leaves
     * feedLiveData unchanged, so the last shown page stays on screen.
     */
    public Observer<BaseModel<ArrayList<UnifiedFeed>>> feedObserver = new Observer<BaseModel<ArrayList<UnifiedFeed>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<UnifiedFeed>> baseModel) {

            if (baseModel != null && baseModel.getData() != null) {
                if (!baseModel.getData().isEmpty()) {
                    // postValue is used, so the value is delivered to observers on the main
                    // thread.
                    feedLiveData.postValue(baseModel.getData());
                }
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


    private void onLoadingStarted(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void onLoadingCompleted() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }
}
