/*
 * Drives a dashboard screen. It loads the side menu with badge counts, featured items, a paged
 * mixed feed, social sub-channels for a chosen menu, and leaderboard entries, and publishes each
 * result through LiveData fields that the UI observes. Each network call goes through the same
 * kind of RxJava chain: a request from ApiClient runs on the io scheduler, a map step validates or
 * converts the response, onErrorReturn turns failures into error LiveData posts, and the result
 * reaches one of the Observer fields on the main thread. Those observers and the helper methods
 * share mutable state: the current menus list, the selected menu, position and anchor, the ids and
 * title taken from the first feed page, and refresh and loading flags. The menu flow is started by
 * calling initChecks and then runPendingCheck, and sub-channels by calling updateChannelState with
 * the LOADING code.
 */
package app.dashboard;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.base.model.SocialChannelDataModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.menumodels.AppMenuBadgeCount;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.NoContentException;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import app.res.StringResourceIds;

import api.ApiClient;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import preferences.AppPreferences;

import tracking.ApiCallTracker;

/**
 * Many fields are public and are also written by the Rx callbacks on io threads, so UI code should
 * read results through the LiveData getters rather than rely on the plain fields being current.
 */
public class DashboardViewModel2 extends BaseViewModel {
    /**
     * Written by menuObserver, leaderboardObserver, loadDynamicMenuFromCache and the badge merge
     * in applyBadgeCounts; channelObserver reads its current value to find the parent menu of a
     * channel response.
     */
    public MutableLiveData<ArrayList<AppMenu>> menus; // Full menu objects including children
    /**
     * feedObserver posts only non-empty pages, so an empty or failed page leaves the previous list
     * in place and the failure is reported through feedError instead.
     */
    public MutableLiveData<ArrayList<UnifiedFeed>> feedItems;  // Posts/articles fetched with built-in pagination
    /**
     * Receives an empty list rather than keeping the old one whenever a featured response is
     * unsuccessful or has no items.
     */
    public MutableLiveData<ArrayList<HEFeaturedItem>> featuredItems;

    /**
     * feedError gets an ErrorEvent from either loadFeed branch, featuredError one from
     * loadFeatured, and loadingStatus tracks only the featured request; the constructor assigns
     * new instances to all three again.
     */
    public MutableLiveData<Throwable> feedError = new MutableLiveData<>();
    public MutableLiveData<Throwable> featuredError = new MutableLiveData<>();
    public MutableLiveData<LoadingState> loadingStatus = new MutableLiveData<>();

    /**
     * feedTitle and selectedId describe the first item of the most recent page 0 and stay
     * unchanged while later pages load.
     */
    public String feedTitle;

    public int selectedId;

    /**
     * Copied from the pagination block by parseFeedResponse and parseFeedResponseWithFallback; it
     * is not reset when a response has no pagination.
     */
    public boolean hasNextPage;
    /**
     * Stored by loadSocialChannels and updateChannelState so that channelObserver and the channel
     * error handler, which receive only the response, can report their state for the same menu,
     * position and view.
     */
    public AppMenu selectedMenu;
    public int selectedPosition;
    public View anchorView;
    /**
     * Set to true by validateMenuResponse and not set back to false anywhere in this class, so
     * once a leaderboard menu has been seen, each later successful non-empty menu response starts
     * loadLeaderboard again.
     */
    public boolean leaderboardPresent;

    /**
     * Cleared when a menu or badge response is posted and set when either menu pipeline fails;
     * hasPendingCheck reads it so that a failed load is tried again on the next runPendingCheck.
     */
    public boolean needsRefresh = false;
    /**
     * Both flags start true, so the UI treats featured items and menus as loading until the first
     * request for each finishes.
     */
    public boolean featuredLoading = true;
    public boolean menuLoading = true;
    /**
     * Maps a parent menu id to a JSON array of its child AppMenu items, in the same format stored
     * by AppPreferences.saveSubChannelMap and read by loadCachedMenus.
     */
    public MutableLiveData<HashMap<Integer, String>> channelMenuMap;
    /**
     * Passed to UnifiedFeed.setSocialFeed while social items are parsed; get() can return null
     * once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    public Application application;
    /**
     * Posted true only when a channel load is asked for offline and cached channels for that menu
     * already exist, so the cached list stays on screen and the UI can show a notice instead.
     */
    public MutableLiveData<Boolean> noInternetEvent;

    /**
     * Any exception raised during setup goes to handleError, and the remaining assignments after
     * the failing line are skipped, so later fields can stay null.
     */
    public DashboardViewModel2(Application application, Activity activity) {
        super(application);
        try {
            this.application = application;

            // Read once per ViewModel, so a change to the setting takes effect only for a new
            // instance; loadFeed uses it to choose between the search and filter endpoints.
            useNewFeedApi = ActionHelper.isNewFeedEnabled(getContext());

            menus = new MutableLiveData<>();

            feedItems = new MutableLiveData<>();
            featuredItems = new MutableLiveData<>();
            feedError = new MutableLiveData<>();
            featuredError = new MutableLiveData<>();
            loadingStatus = new MutableLiveData<>();
            channelMenuMap = new MutableLiveData<>();
            noInternetEvent = new MutableLiveData<>();
            // A weak reference lets the activity be garbage-collected while this ViewModel is
            // still alive.
            this.activityRef = new WeakReference<>(activity);
        } catch (Exception ex) {
            handleError(ex);
        }

    }

    public MutableLiveData<Boolean> getNoInternetLive() {
        return noInternetEvent;
    }

    public boolean feedLoading = true;
    /**
     * Assigned in the constructor; a field initializer has no value to set here, so the
     * constructor's value stands.
     */
    public boolean useNewFeedApi;

    /**
     * Its codes are passed to updateChannelState as plain ints and compared with getCode(), so
     * codes 1 to 5 must stay distinct for the branches there to stay apart.
     */
    public enum LoadState {
        LOADING(1),
        NETWORK_ERROR(2),
        API_ERROR(3),
        SUCCESS_CHANNEL_LOADING(4),
        NO_CHANNELS(5);
        public int code;

        private LoadState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * Shared by loadMenusWithBadges and applyBadgeCounts. Failures are turned into values upstream
     * by onErrorReturn, so onNext also receives them, and a model that fails isSuccess() leaves
     * menus untouched.
     */
    public Observer<BaseModel<ArrayList<AppMenu>>> menuObserver = new Observer<BaseModel<ArrayList<AppMenu>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<AppMenu>> model) {
            if (model != null && model.isSuccess()) {
                // A successful menu response clears needsRefresh, so hasPendingCheck reports a
                // pending check only if initChecks has set pendingCheck since.
                needsRefresh = false;
                menus.postValue(model.getData());
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public LiveData<Throwable> getBaseErrorLive() {
        return baseError;
    }


    /**
     * Receives the child menus built by convertLeaderboardToMenus and attaches them to the menus
     * list that is current when the result arrives.
     */
    public Observer<ArrayList<AppMenu>> leaderboardObserver = new Observer<ArrayList<AppMenu>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ArrayList<AppMenu> appMenus) {
            // When there are no entries or no menus have been loaded yet, the leaderboard result
            // is dropped and the menus are left as they are.
            if (appMenus == null || appMenus.isEmpty() || menus == null || menus.getValue() == null || menus.getValue().isEmpty()) {
                return;
            }
            ArrayList<AppMenu> menuArrayList = menus.getValue();
            // Each menu of type 6 gets the same list instance as its sub menus and is made
            // expandable.
            for (AppMenu appMenu : menuArrayList) {
                // 6: leaderboard menu
                if (appMenu.getType() == 6) {
                    appMenu.setExpandable(true);
                    appMenu.setSubMenus(appMenus);
                }
            }

            // Posts the same list object it just changed, so observers are notified even though
            // the list reference is unchanged.
            menus.postValue(menuArrayList);

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Holds the ids of at most the first ten items of the latest page 0; the parse methods clear
     * it for an empty response, and getFeedIds returns this same list rather than a copy.
     */
    public ArrayList<Integer> feedIds = new ArrayList<>();
    /**
     * Receives converted feed pages from either loadFeed branch, including the empty BaseModel
     * that onErrorReturn produces on failure, which the null and empty checks let through without
     * posting.
     */
    public Observer<BaseModel<ArrayList<UnifiedFeed>>> feedObserver = new Observer<BaseModel<ArrayList<UnifiedFeed>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<UnifiedFeed>> model) {
            if (model == null) return;
            if (model.getData() != null && !model.getData().isEmpty()) {
                feedItems.postValue(model.getData());
            }
            // Only a non-empty page 0 refreshes lastSyncTime, the title, selectedId and feedIds;
            // later pages only add items through feedItems.
            if (model.getPagination() != null && model.getData() != null && !model.getData().isEmpty() && model.getPagination().getPage() == 0) {
                lastSyncTime = new Date();
                if (model.getData().get(0) != null) {
                    // Feed item types: 8 social, 0 content, 9 survey
                    if (model.getData().get(0).getType() == 8) {
                        feedTitle = model.getData().get(0).getSocialFeed().getTitle();
                        selectedId = model.getData().get(0).getSocialFeed().getPostId();
                    } else if (model.getData().get(0).getType() == 0) {
                        feedTitle = model.getData().get(0).getContent().getTitle();
                        selectedId = model.getData().get(0).getContent().getId();
                    } else if (model.getData().get(0).getType() == 9) {
                        feedTitle = model.getData().get(0).getInteraction().getTitle();
                        selectedId = model.getData().get(0).getInteraction().getId();
                    }
                    // Any exception while collecting ids, for example a null nested model, is only
                    // printed, so feedIds can end up partly filled after being cleared.
                    try {
                        feedIds.clear();
                        // Caps the id count at ten: a page of 25 items gives 10 ids, a page of 4
                        // gives 4.
                        int postCnt = 10;
                        if (model.getData().size() < postCnt) {
                            postCnt = model.getData().size();
                        }
                        List<UnifiedFeed> contents = model.getData().subList(0, postCnt);
                        if (contents != null && contents.size() > 0) {
                            // Indexes model.getData() directly, which matches contents because the
                            // sublist starts at index 0.
                            for (int i = 0; i < contents.size(); i++) {
                                if (model.getData().get(i).getType() == 8) {
                                    feedIds.add(model.getData().get(i).getSocialFeed().getPostId());
                                } else if (model.getData().get(i).getType() == 0) {
                                    feedIds.add(model.getData().get(i).getContent().getId());
                                } else if (model.getData().get(i).getType() == 9) {
                                    feedIds.add(model.getData().get(i).getInteraction().getId());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors are normally turned into an empty BaseModel by onErrorReturn before they get
            // here, so this handler sees only failures that happen after that step.
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    public LiveData<Throwable> getFeaturedErrorLive() {
        return featuredError;
    }

    public LiveData<Throwable> getPrimaryErrorLive() {
        return feedError;
    }

    public LiveData<ArrayList<UnifiedFeed>> getFeedItemsLive() throws Exception {
        return feedItems;
    }

    /**
     * Gets the validated featured response on the main thread; a failure in
     * validateFeaturedResponse reaches onNext as the empty BaseModel returned by onErrorReturn in
     * loadFeatured.
     */
    public Observer<BaseModel<ArrayList<HEFeaturedItem>>> featuredObserver = new Observer<BaseModel<ArrayList<HEFeaturedItem>>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseModel<ArrayList<HEFeaturedItem>> model) {
            if (model != null) {
                try {
                    if (model.isSuccess()) {
                        // A successful model with null data throws here, which the catch below
                        // sends to handleError without posting.
                        if (!model.getData().isEmpty()) {
                            featuredItems.postValue(model.getData());
                        } else {
                            featuredItems.postValue(new ArrayList<>());
                        }

                    } else {
                        // An unsuccessful model clears the featured list instead of leaving stale
                        // items on screen.
                        featuredItems.postValue(new ArrayList<>());
                    }
                } catch (Exception ex) {
                    handleError(ex);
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

    public LiveData<LoadingState> getBaseLoadingLive() {
        return baseLoading;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public boolean isFeaturedLoading() {
        return featuredLoading;
    }

    public boolean isMenuLoading() {
        return menuLoading;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public boolean isFeedLoading() {
        return feedLoading;
    }

    /**
     * Reports the pagination flag from the last page that either parse method handled.
     */
    public boolean hasNextPage() {
        return hasNextPage;
    }

    /**
     * Loads dynamic menu from preferences
     */
    public void loadDynamicMenuFromCache() {
        // Reads the menu JSON array stored under the preference key and posts it as the menu list;
        // a null or empty string does nothing, and malformed JSON goes to handleError with menus
        // left unchanged.
        Gson gson = new Gson();
        String appMenuJson = AppPreferences.getString(application, "app_dynamic_menu");

        if (appMenuJson != null && appMenuJson.length() > 0) {
            AppMenu[] appMenuArr = null;
            try {
                appMenuArr = gson.fromJson(appMenuJson, AppMenu[].class);
            } catch (JsonSyntaxException e) {
                handleError(e);
            }
            if (appMenuArr != null) {
                // Arrays.asList returns a fixed-size list view, so its items are copied into an
                // ArrayList, which also lets the cast to ArrayList for postValue succeed.
                List<AppMenu> appMenus = new ArrayList<>(Arrays.asList(appMenuArr));
                menus.postValue((ArrayList<AppMenu>) appMenus);
            }
        }
    }

    /**
     * Loads cached menus for subchannels
     *
     * @param menuId            Parent Menu ID
     * @param subChannelHashMap HashMap with all subchannels
     */
    public final ArrayList<AppMenu> loadCachedMenus(int menuId, HashMap<Integer, String> subChannelHashMap) {
        // Returns a new empty list when the map is empty or when the entry for menuId is missing
        // or empty, which includes the empty string that updateChannelState stores for a menu with
        // no channels.
        ArrayList<AppMenu> appMenuArrayList = new ArrayList<AppMenu>();

        if (subChannelHashMap != null && subChannelHashMap.size() != 0) {
            String menuJson = subChannelHashMap.get(menuId);
            if (!TextUtils.isEmpty(menuJson)) {
                // A TypeToken keeps the generic element type, so Gson builds AppMenu objects
                // instead of generic maps.
                Type listType = new TypeToken<ArrayList<AppMenu>>() {
                }.getType();
                appMenuArrayList = new Gson().fromJson(menuJson, listType);
            }
        }
        return appMenuArrayList;
    }

    /**
     * Merges badge counts into the given menus and publishes the result through menus. The
     * list is copied, but the AppMenu objects are shared, so badge counts are also written onto
     * the caller's menus.
     */
    public void applyBadgeCounts(ArrayList<AppMenu> appMenuArrayList) {


        // The map step below merges the counts, publishes menus and clears needsRefresh; any
        // failure, including an empty badge list, skips the publish, sets needsRefresh and posts
        // an ErrorEvent to baseError.
        ApiClient.getInstance().getAppMenuBadges().doOnSubscribe(disposable -> {
                    onBadgeSubscribe(disposable);
                })
                .doOnSubscribe(disposable -> {
                    onBadgeRequestStart(disposable);
                })
                .doFinally(() -> {
                    onBadgeRequestFinish();
                })
                .map(new Function<BaseModel<ArrayList<AppMenuBadgeCount>>, BaseModel<ArrayList<AppMenu>>>() {
                    @Override
                    public BaseModel<ArrayList<AppMenu>> apply(BaseModel<ArrayList<AppMenuBadgeCount>> response) throws Exception {

                        // Null, unsuccessful and empty badge responses are all thrown as
                        // ErrorException so that onErrorReturn handles them the same way and the
                        // menus are not republished.
                        if (response == null) {
                            throw new ErrorException(ErrorType.ERROR_LOG);
                        }
                        if (!response.isSuccess()) {
                            throw new ErrorException(ErrorType.ERROR_LOG);
                        }
                        if (response.getData() == null || response.getData().isEmpty()) {
                            throw new ErrorException(ErrorType.ERROR_LOG);
                        }
                        BaseModel<ArrayList<AppMenu>> baseModel = new BaseModel<>();
                        ArrayList<AppMenu> appMenus = new ArrayList<>(appMenuArrayList);
                        try {
                            // For each badge, every top-level menu is scanned. A menu with
                            // non-empty sub menus is matched only through its sub menu ids, any
                            // other menu through its own id. For example, a badge with menu id 7
                            // and count 3 sets count 3 on a sub menu with id 7, but not on a
                            // parent with id 7 that has sub menus.
                            for (int i = 0; i < response.getData().size(); i++) {
                                for (int j = 0; j < appMenus.size(); j++) {
                                    if (appMenus.get(j) != null && appMenus.get(j).hasSubMenus() && appMenus.get(j).getSubMenus() != null && !appMenus.get(j).getSubMenus().isEmpty()) {//Sub channel case
                                        for (int k = 0; k < appMenus.get(j).getSubMenus().size(); k++) {
                                            if (appMenus.get(j).getSubMenus().get(k).getId() == response.getData().get(i).getMenuId()) {
                                                appMenus.get(j).getSubMenus().get(k).setBadgeCount(response.getData().get(i).getCount());
                                            }
                                        }
                                    } else {
                                        if (appMenus.get(j).getId() == response.getData().get(i).getMenuId()) {
                                            appMenus.get(j).setBadgeCount(response.getData().get(i).getCount());
                                        }
                                    }
                                }
                            }
                        } catch (Exception eBadge) {
                            // Any exception during the merge is rethrown as one ErrorException
                            // type, so onErrorReturn treats it like a bad response.
                            throw new ErrorException(ErrorType.ERROR_LOG);
                        }

                        baseModel.setData(appMenus);
                        needsRefresh = false;
                        // Runs on the io thread; postValue hands the value to the main thread, so
                        // menus changes before menuObserver gets baseModel.
                        menus.postValue(appMenus);
                        return baseModel;
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<AppMenu>>>() {
                    @Override
                    public BaseModel<ArrayList<AppMenu>> apply(Throwable throwable) throws Exception {
                        // Marks the menus for another load, reports the error through baseError,
                        // and passes an empty BaseModel on to menuObserver.
                        needsRefresh = true;
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                        baseError.postValue(errorEvent);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(menuObserver);
    }

    public static void onBadgeSubscribe(Disposable disposable) throws Exception {
    }

    public static void onBadgeRequestStart(Disposable disposable) throws Exception {
    }

    public static void onBadgeRequestFinish() throws Exception {
    }

    /**
     * Loads all menus associated with the application and badge data
     */
    public void loadMenusWithBadges() {

        // Runs the menu and badge requests together and merges the counts into the menu response
        // before validateMenuResponse sees it.
        Observable<BaseModel<ArrayList<AppMenu>>> menuCall = ApiClient.getInstance().getAppMenus();
        // A badge failure becomes an empty BaseModel, so zip still emits and the menus load
        // without counts; a menu failure ends the zipped stream and reaches onErrorReturn below.
        Observable<BaseModel<ArrayList<AppMenuBadgeCount>>> badgeCall = ApiClient.getInstance().getAppMenuBadges().onErrorReturn(new Function<Throwable, BaseModel<ArrayList<AppMenuBadgeCount>>>() {
            @Override
            public BaseModel<ArrayList<AppMenuBadgeCount>> apply(Throwable e) throws Exception {
                // badge failed
                return new BaseModel<>();
            }
        });

        // zip pairs the first menu response with the first badge response and emits only after
        // both have arrived.
        Observable.zip(menuCall, badgeCall, new BiFunction<BaseModel<ArrayList<AppMenu>>, BaseModel<ArrayList<AppMenuBadgeCount>>, BaseModel<ArrayList<AppMenu>>>() {
                    @Override
                    public BaseModel<ArrayList<AppMenu>> apply(BaseModel<ArrayList<AppMenu>> menuModel, BaseModel<ArrayList<AppMenuBadgeCount>> badgeModel) throws Exception {

                        // A null menu response throws here and is handled by the onErrorReturn
                        // below like any other menu failure.
                        Objects.requireNonNull(menuModel);

                        // Counts are merged only when both responses are successful and non-empty;
                        // otherwise the menu response passes through unchanged.
                        if (menuModel.isSuccess() && menuModel.getData() != null && !menuModel.getData().isEmpty() && badgeModel != null && badgeModel.isSuccess() && badgeModel.getData() != null && !badgeModel.getData().isEmpty()) {

                            // Unlike applyBadgeCounts, this writes the counts into the response's
                            // own list instead of into a copy.
                            ArrayList<AppMenu> appMenuArrayList = menuModel.getData();

                            for (int i = 0; i < badgeModel.getData().size(); i++) {

                                for (int j = 0; j < appMenuArrayList.size(); j++) {

                                    // Uses the same matching rule as applyBadgeCounts: a parent
                                    // with non-empty sub menus is matched through its children's
                                    // ids only.
                                    if (appMenuArrayList.get(j).hasSubMenus() && appMenuArrayList.get(j).getSubMenus() != null && !appMenuArrayList.get(j).getSubMenus().isEmpty()) {//Sub channel case

                                        for (int k = 0; k < appMenuArrayList.get(j).getSubMenus().size(); k++) {

                                            if (appMenuArrayList.get(j).getSubMenus().get(k).getId() == badgeModel.getData().get(i).getMenuId()) {

                                                appMenuArrayList.get(j).getSubMenus().get(k).setBadgeCount(badgeModel.getData().get(i).getCount());
                                            }
                                        }
                                    } else {

                                        if (appMenuArrayList.get(j).getId() == badgeModel.getData().get(i).getMenuId()) {

                                            appMenuArrayList.get(j).setBadgeCount(badgeModel.getData().get(i).getCount());
                                        }
                                    }
                                }
                            }
                        }
                        return menuModel;
                    }
                })
                .doOnSubscribe(disposable -> {
                    onBadgeZipSubscribe(disposable);
                })
                .doOnSubscribe(disposable -> {
                    // menuLoading is true from subscription until doFinally runs, which happens on
                    // success, error or disposal.
                    markMenuLoadingStart(disposable);
                })
                .doFinally(() -> {
                    markMenuLoadingEnd();
                })
                .map(menuModel -> {
                    // validateMenuResponse prepares type 15 and type 6 menus and can start
                    // loadLeaderboard while still on the io thread.
                    return validateMenuResponse(menuModel);
                })
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<AppMenu>>>() {
                    @Override
                    public BaseModel<ArrayList<AppMenu>> apply(Throwable throwable) throws Exception {
                        // Sets needsRefresh so that the next runPendingCheck loads again, and
                        // posts the failure to baseError.
                        needsRefresh = true;
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                        baseError.postValue(errorEvent);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(menuObserver);
    }

    public static void onBadgeZipSubscribe(Disposable disposable) throws Exception {
    }

    private void markMenuLoadingStart(Disposable disposable) throws Exception {
        menuLoading = true;
    }

    private void markMenuLoadingEnd() throws Exception {
        menuLoading = false;
    }

    /**
     * Sends the payload to the featured endpoint unchanged; the start and finish hooks drive
     * featuredLoading and loadingStatus, and validateFeaturedResponse prepares each item before
     * featuredObserver posts the list.
     */
    public void loadFeatured(Map<String, Object> payload) {


        ApiClient.getInstance().getFeaturedItems(payload)
                .doOnSubscribe(disposable -> {
                    markFeaturedLoadingStart(disposable);
                })
                .doFinally(() -> {
                    markFeaturedLoadingEnd();
                })
                .subscribeOn(Schedulers.io())
                .map(featured -> validateFeaturedResponse(featured))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<HEFeaturedItem>>>() {
                    @Override
                    public BaseModel<ArrayList<HEFeaturedItem>> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                        featuredError.postValue(errorEvent);
                        return new BaseModel<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(featuredObserver);
    }

    private void markFeaturedLoadingStart(Disposable disposable) throws Exception {
        featuredLoading = true;
        // Featured loading is reported through its own loadingStatus, separate from baseLoading,
        // which the feed requests use.
        loadingStatus.postValue(LoadingState.LOADING);
    }

    private void markFeaturedLoadingEnd() throws Exception {
        featuredLoading = false;
        loadingStatus.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Both branches have the same shape and report to feedError and feedObserver; they differ only
     * in the endpoint and in the parse method used, which is chosen by useNewFeedApi as read in
     * the constructor.
     */
    public void loadFeed(Map<String, Object> payload) throws Exception {
        if (useNewFeedApi) {
            ApiClient.getInstance().getUnifiedFeedSearch(payload)
                    .doOnSubscribe(disposable -> {
                        markSocialFeedLoadingStart(disposable);
                    })
                    .doFinally(() -> {
                        markSocialFeedLoadingEnd();
                    }).map(new Function<BaseModel<ArrayList<UnifiedFeed>>, BaseModel<ArrayList<UnifiedFeed>>>() {
                        @Override
                        public BaseModel<ArrayList<UnifiedFeed>> apply(BaseModel<ArrayList<UnifiedFeed>> arrayListBaseModel) throws Exception {
                            // The search branch uses the parser that also calls refresh() on each
                            // content item and only prints per-item errors.
                            return parseFeedResponseWithFallback(arrayListBaseModel);
                        }
                    }).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                        @Override
                        public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {
                            // Feed failures, including the empty-data NoContentException from the
                            // parse methods, are tagged ERROR_VIEW, unlike the ERROR_LOG used by
                            // the menu and channel pipelines.
                            ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                            feedError.postValue(errorEvent);
                            return new BaseModel<>();
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(feedObserver);
        } else {
            ApiClient.getInstance().getUnifiedFeedByFilter(payload)
                    .doOnSubscribe(disposable -> {
                        markFeedLoadingStart(disposable);
                    })
                    .doFinally(() -> {
                        markFeedLoadingEnd();
                    }).map(new Function<BaseModel<ArrayList<UnifiedFeed>>, BaseModel<ArrayList<UnifiedFeed>>>() {
                        @Override
                        public BaseModel<ArrayList<UnifiedFeed>> apply(BaseModel<ArrayList<UnifiedFeed>> arrayListBaseModel) throws Exception {
                            return parseFeedResponse(arrayListBaseModel);
                        }
                    }).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                        @Override
                        public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {
                            ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                            feedError.postValue(errorEvent);
                            return new BaseModel<>();
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(feedObserver);
        }


    }

    /**
     * Both start/end pairs set the same feedLoading flag and baseLoading values, so the UI sees
     * one loading state whichever endpoint is used.
     */
    private void markFeedLoadingStart(Disposable disposable) throws Exception {
        feedLoading = true;
        baseLoading.postValue(LoadingState.LOADING);
    }

    private void markFeedLoadingEnd() throws Exception {
        feedLoading = false;
        baseLoading.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void markSocialFeedLoadingStart(Disposable disposable) throws Exception {
        feedLoading = true;
        baseLoading.postValue(LoadingState.LOADING);
    }

    private void markSocialFeedLoadingEnd() throws Exception {
        feedLoading = false;
        baseLoading.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Returns the live list, so a caller holding it sees later clears and additions made by
     * feedObserver and the parse methods.
     */
    public ArrayList<Integer> getFeedIds() {
        return feedIds;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Usually reached from updateChannelState with the LOADING code after a loading placeholder
     * has been shown. The selection is stored first so that channelObserver and the error handler
     * can report against the same menu.
     */
    public void loadSocialChannels(AppMenu appMenu, int position, View anchorView) {
        selectedMenu = appMenu;
        selectedPosition = position;
        this.anchorView = anchorView;

        ApiClient.getInstance().getSocialChannelData(appMenu.getId())
                .doOnSubscribe(disposable -> {
                    onChannelSubscribe(disposable);
                })
                .doFinally(() -> {
                    onChannelFinally();
                })
                .subscribeOn(Schedulers.io())
                .map(response -> validateSocialChannelResponse((response)))
                .onErrorReturn(new Function<Throwable, BaseModel<SocialChannelDataModel>>() {
                    @Override
                    public BaseModel<SocialChannelDataModel> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                        baseError.postValue(errorEvent);
                        // Reports the failure through updateChannelState with the stored
                        // selection, which shows cached channels if there are any and otherwise an
                        // error item; this runs on the io thread and posts through postValue.
                        updateChannelState(getSelectedMenu(), getSelectedPosition(), getAnchorView(), LoadState.API_ERROR.getCode(), null, null); // api error
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelObserver);
    }

    public static void onChannelSubscribe(Disposable disposable) throws Exception {
    }

    public static void onChannelFinally() throws Exception {
    }

    public static void onLeaderboardStart(Disposable disposable) throws Exception {
    }

    public static void onLeaderboardFinally() throws Exception {
    }

    public static void onLeaderboardSubscribe(Disposable disposable) throws Exception {
    }

    /**
     * Turns an unsuccessful response into a NoContentException that carries the server message, so
     * the error path in loadSocialChannels handles it.
     */
    public final BaseModel<SocialChannelDataModel> validateSocialChannelResponse(BaseModel<SocialChannelDataModel> response) throws Exception {
        if (response == null) {
            throw new NoContentException(response.getMessage(), ErrorType.ERROR_LOG);
        }

        if (!response.isSuccess()) {
            throw new NoContentException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        return response;
    }

    /**
     * Builds child menus from a channel response and passes them to updateChannelState as a
     * success; a response with no channels is passed on as NO_CHANNELS instead.
     */
    public Observer<BaseModel<SocialChannelDataModel>> channelObserver = new Observer<BaseModel<SocialChannelDataModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<SocialChannelDataModel> socialChannelDataModelBaseModel) {
            if (socialChannelDataModelBaseModel.getData() != null && socialChannelDataModelBaseModel.getData().getChannels() != null && !socialChannelDataModelBaseModel.getData().getChannels().isEmpty()) {

                AppMenu parentAppMenu = null;
                //Sub channels
                try {

                    // Looks up the parent menu in the current menu list by the response's menu id,
                    // only to inherit its theme color; any exception here, such as menus not being
                    // loaded yet, is logged and leaves the parent null so the children get no
                    // color.
                    int parentMenuId = socialChannelDataModelBaseModel.getData().getMenuId();

                    ArrayList<AppMenu> appMenuList = menus.getValue();

                    for (AppMenu menu : appMenuList) {

                        if (menu == null) {
                            continue;
                        }

                        if (parentMenuId == menu.getId()) {

                            parentAppMenu = menu;
                            break;
                        }
                    }

                } catch (Exception ex) {

                    Utilities.Log(ex);
                }


                ArrayList<AppMenu> appMenuList = new ArrayList<>();

                // Each channel becomes a non-expandable child menu of type 15 whose position is
                // its index in the response, with the channel object kept on it.
                for (int i = 0; i < socialChannelDataModelBaseModel.getData().getChannels().size(); i++) {

                    AppMenu appMenu = new AppMenu();
                    appMenu.setId(socialChannelDataModelBaseModel.getData().getChannels().get(i).getId());
                    appMenu.setTitle(socialChannelDataModelBaseModel.getData().getChannels().get(i).getName());
                    appMenu.setChild(true);
                    if (parentAppMenu != null && parentAppMenu.getThemeColor() != null) {

                        appMenu.setThemeColor(parentAppMenu.getThemeColor());
                    }
                    appMenu.setPosition(i);
                    appMenu.setType(15);
                    appMenu.setSocialType(socialChannelDataModelBaseModel.getData().getChannels().get(i).getSocialType());
                    appMenu.setExpandable(false);
                    appMenu.setIconUrl(socialChannelDataModelBaseModel.getData().getChannels().get(i).getIconUrl());
                    appMenu.setSocialChannel(socialChannelDataModelBaseModel.getData().getChannels().get(i));
                    appMenuList.add(appMenu);
                }
                // The selection stored when the request started is used here, not the response's
                // menu id, to pick the cache entry to replace.
                updateChannelState(getSelectedMenu(), getSelectedPosition(), getAnchorView(),
                        LoadState.SUCCESS_CHANNEL_LOADING.getCode(),
                        null, appMenuList);
            } else {
                updateChannelState(getSelectedMenu(), getSelectedPosition(), getAnchorView(), LoadState.NO_CHANNELS.getCode(), null, null);//Empty channel
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * Reads the cached sub-channel map from preferences, loads this menu's cached children, and
     * then branches on loadState to decide what the UI gets through channelMenuMap. It also
     * records the selection, because the LOADING branch starts a request whose callbacks come back
     * here.
     */
    public void updateChannelState(AppMenu appMenu, int position, View anchorView, int loadState, Throwable throwable, ArrayList<AppMenu> appMenuList) {
        selectedMenu = appMenu;
        selectedPosition = position;
        this.anchorView = anchorView;
        HashMap<Integer, String> subChannelHashMap = AppPreferences.getSubChannelMap(getContext());
        ArrayList<AppMenu> cachedMenuList = new ArrayList<AppMenu>();
        // A missing map from preferences is replaced by an empty one so the branches below can add
        // to it.
        if (subChannelHashMap == null) {

            subChannelHashMap = new HashMap<Integer, String>();
        }
        if (subChannelHashMap.size() > 0) {

            cachedMenuList = loadCachedMenus(appMenu.getId(), subChannelHashMap);
        }

        // Cached children for this menu decide whether the offline and API error branches keep
        // showing them or insert an error item instead.
        boolean shouldShowCachedData = cachedMenuList != null && cachedMenuList.size() > 0;
        // Online, a loading placeholder with status 1 is put in front of any cached children and
        // the request is started; offline, an error item with status 2 is shown only when nothing
        // is cached, otherwise noInternetEvent fires and the cache stays as it is.
        if (loadState == LoadState.LOADING.getCode()) {//no internet or API loading case
            if (ActionHelper.isNetworkAvailable(getContext())) {
                //Load internet loading item
                AppMenu loadingAppMenu = new AppMenu();
                loadingAppMenu.setStatus(1);
                loadingAppMenu.setTitle(getContext().getString(StringResourceIds.album_loading));
                loadingAppMenu.setLoading(true);
                cachedMenuList.add(0, loadingAppMenu);
                // The placeholder goes only into the map in memory; preferences are not saved
                // here, so the stored copy keeps the last successful channel list.
                subChannelHashMap.put(appMenu.getId(), new Gson().toJson(cachedMenuList));
                channelMenuMap.postValue(subChannelHashMap);
                // getSelectedMenu() returns the appMenu just stored at the top of this method, so
                // the request is for the same menu.
                loadSocialChannels(getSelectedMenu(), position, anchorView);
            } else {
                //Load no internet item
                if (!shouldShowCachedData) {
                    AppMenu errorAppMenu = new AppMenu();
                    errorAppMenu.setStatus(2);
                    errorAppMenu.setTitle(getContext().getString(StringResourceIds.no_internet) + "\n" + getContext().getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE));
                    cachedMenuList.add(0, errorAppMenu);
                    subChannelHashMap.put(appMenu.getId(), new Gson().toJson(cachedMenuList));
                } else {
                    noInternetEvent.postValue(true);
                }
                channelMenuMap.postValue(subChannelHashMap);
            }
        } else if (loadState == LoadState.API_ERROR.getCode()) {//API error case
            if (!shouldShowCachedData) {
                String error_api_message = getContext().getString(StringResourceIds.error_msg_channel_api);
                AppMenu errorAppMenu = new AppMenu();
                errorAppMenu.setStatus(2);
                errorAppMenu.setTitle(TextUtils.isEmpty(error_api_message) ? getContext().getString(StringResourceIds.something_went_wrong) : error_api_message);
                cachedMenuList.add(0, errorAppMenu);
                subChannelHashMap.put(appMenu.getId(), new Gson().toJson(cachedMenuList));
            }
            channelMenuMap.postValue(subChannelHashMap);
        } else if (loadState == LoadState.SUCCESS_CHANNEL_LOADING.getCode()) {//success case
            // On success this menu's entry is replaced by the fresh list and the whole map is
            // saved, which also drops any placeholder.
            subChannelHashMap.put(appMenu.getId(), new Gson().toJson(appMenuList));
            AppPreferences.saveSubChannelMap(subChannelHashMap, getContext());
            //Preview menu cached and API success
            channelMenuMap.postValue(subChannelHashMap);
        } else if (loadState == LoadState.NO_CHANNELS.getCode()) {//empty case
            // The empty string is saved so that later loadCachedMenus calls return nothing for
            // this menu. The posted map is a new one holding only this menu's empty-state item
            // with status 3, so this emission carries no other menu's entries.
            subChannelHashMap.put(appMenu.getId(), "");
            AppPreferences.saveSubChannelMap(subChannelHashMap, getContext());
            HashMap<Integer, String> noSubChannelHashMap = new HashMap<Integer, String>();
            cachedMenuList = new ArrayList<AppMenu>();
            //Load empty channel item
            AppMenu errorAppMenu = new AppMenu();
            errorAppMenu.setStatus(3);
            errorAppMenu.setTitle(getContext().getString(StringResourceIds.msg_empty_channel));
            cachedMenuList.add(0, errorAppMenu);
            noSubChannelHashMap.put(appMenu.getId(), new Gson().toJson(cachedMenuList));
            channelMenuMap.postValue(noSubChannelHashMap);
        }
    }

    /**
     * Throws NoContentException for a null, unsuccessful or empty response, which the error path
     * in loadLeaderboard handles. Otherwise each entry becomes a non-expandable child menu of type
     * 6 carrying its name, score, icon, rank and index as position.
     */
    public final ArrayList<AppMenu> convertLeaderboardToMenus(BaseModel<ArrayList<LeaderboardModel>> leaderboardResponse) throws Exception {
        if (leaderboardResponse == null) {
            throw new NoContentException(ErrorType.ERROR_LOG);
        }

        if (!leaderboardResponse.isSuccess()) {
            throw new NoContentException(leaderboardResponse.getMessage(), ErrorType.ERROR_LOG);
        }

        if (leaderboardResponse.getData() == null || leaderboardResponse.getData().isEmpty()) {
            throw new NoContentException(leaderboardResponse.getMessage(), ErrorType.ERROR_LOG);

        }
        ArrayList<AppMenu> appMenus = new ArrayList<>();
        for (int i = 0; i < leaderboardResponse.getData().size(); i++) {
            AppMenu appMenu = new AppMenu();
            appMenu.setTitle(leaderboardResponse.getData().get(i).getName());

            appMenu.setChild(true);
            appMenu.setPosition(i);
            appMenu.setScore(leaderboardResponse.getData().get(i).getScore());
            appMenu.setType(6);
            appMenu.setExpandable(false);
            appMenu.setIconUrl(leaderboardResponse.getData().get(i).getIconUrl());
            appMenu.setRank(leaderboardResponse.getData().get(i).getRank());
            appMenus.add(appMenu);
        }
        return appMenus;
    }

    /**
     * Prepares a successful menu response in place before menuObserver posts it: the listed type
     * 15 subtypes and leaderboard menus are reset to expandable with no sub menus. A successful
     * response that contains a leaderboard menu also starts loadLeaderboard.
     */
    public final BaseModel<ArrayList<AppMenu>> validateMenuResponse(BaseModel<ArrayList<AppMenu>> menuResponse) throws Exception {
        if (menuResponse == null) {

            throw new NoContentException(ErrorType.ERROR_LOG);
        }
        if (menuResponse.isSuccess()) {//success
            if (menuResponse.getData() != null && !menuResponse.getData().isEmpty()) {

                for (AppMenu appMenu : menuResponse.getData()) {

                    // 15: sub channel menu, 6: leaderboard menu
                    if (appMenu.getType() == 15 && (appMenu.getSubType() == 4 || appMenu.getSubType() == 5)) {
                        appMenu.setLoading(true);
                        appMenu.setSubMenus(null);
                        appMenu.setExpandable(true);
                    } else if (appMenu.getType() == 6) {
                        leaderboardPresent = true;
                        appMenu.setExpandable(true);
                        appMenu.setLeaderboard(true);
                        appMenu.setSubMenus(null);
                    }
                }
                if (leaderboardPresent) {
                    // Starts while the menu pipeline is still in its map step; leaderboardObserver
                    // later merges into whatever list menus holds at that moment.
                    loadLeaderboard();
                }
            }
        } else {//failure case
            // A failed response gets an empty list, but since isSuccess() is false, menuObserver
            // does not post it and the current menus stay on screen.
            menuResponse.setData(new ArrayList<>());
        }
        return menuResponse;
    }

    /**
     * Converts each raw feed item into a typed UnifiedFeed by turning its data into a JSON tree
     * and parsing that as the model named by typeName, keeping pagination and meta. Empty data is
     * thrown as NoContentException so loadFeed posts it to feedError.
     */
    public final BaseModel<ArrayList<UnifiedFeed>> parseFeedResponse(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {

        // A new Gson with the PostProcessingEnabler factory is built on each call and used both to
        // build the tree and to parse it.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        BaseModel<ArrayList<UnifiedFeed>> base = new BaseModel<>();

        if (response.getData() == null) {//data not found
            // feedIds is cleared before throwing so ids from an earlier page are not kept for an
            // empty feed.
            feedIds.clear();
            throw new NoContentException(application.getResources().getString(StringResourceIds.empty_message_comman, application.getResources().getString(StringResourceIds.post_or_article)), ErrorType.ERROR_VIEW);
        }
        // Pagination is read before the empty check, so hasNextPage is updated even when the page
        // then turns out to be empty.
        if (response.getPagination() != null) {
            hasNextPage = response.getPagination().hasNext();
            base.setPagination(response.getPagination());
        }
        if (response.getMeta() != null) {
            base.setMeta(response.getMeta());
        }

        if (response.getData() == null || response.getData().isEmpty()) {
            feedIds.clear();
            throw new NoContentException(application.getResources().getString(StringResourceIds.empty_message_comman, application.getResources().getString(StringResourceIds.post_or_article)), ErrorType.ERROR_VIEW);
        }

        ArrayList<UnifiedFeed> unifiedFeedArrayList = new ArrayList<>();
        for (UnifiedFeed unifiedFeed : response.getData()) {
            if (unifiedFeed == null) {
                continue;
            }
            try {
                Object object = unifiedFeed.getData();
                if (object == null) {
                    continue;
                }
                // Round-tripping through a JsonElement lets the untyped payload be parsed as
                // whichever model class typeName selects.
                JsonElement root = gson.toJsonTree(object);
                if (root == null) {
                    continue;
                }
                try {
                    // Trees that are not JSON objects, such as arrays or primitives, are skipped
                    // without an error.
                    if (root.isJsonObject()) {
                        UnifiedFeed unifiedFeedType = new UnifiedFeed();

                        // typeName is compared ignoring case: "Social" gives type 8, "SURVEY"
                        // gives type 9, and any other name, including an unknown one, is parsed as
                        // Content with type 0.
                        if (unifiedFeed.getTypeName().equalsIgnoreCase("social")) {
                            SocialFeedDataModel socialFeedDataModel = gson.fromJson(root, SocialFeedDataModel.class);
                            unifiedFeedType.setType(8);
                            unifiedFeedType.setSocialFeed(activityRef.get(), socialFeedDataModel);
                        } else if (unifiedFeed.getTypeName().equalsIgnoreCase("survey")) {
                            InteractionDetailsModel interactionDetailsModel = gson.fromJson(root, InteractionDetailsModel.class);
                            unifiedFeedType.setType(9);
                            unifiedFeedType.setInteraction(interactionDetailsModel);
                        } else {
                            Content content = gson.fromJson(root, Content.class);
                            unifiedFeedType.setType(0);
                            unifiedFeedType.setContent(content);
                        }
                        unifiedFeedArrayList.add(unifiedFeedType);
                    }
                } catch (JsonSyntaxException e) {
                    // A parse failure drops only this item; the loop continues with the rest of
                    // the page.
                    handleError(e);
                }
            } catch (Exception ex) {
                handleError(ex);
            }
        }
        // The returned page holds only items that parsed, so it can be shorter than the response
        // page.
        base.setData(unifiedFeedArrayList);
        return base;
    }

    /**
     * Follows the same steps as parseFeedResponse with these differences: it uses other
     * empty-state strings, does not clear feedIds on empty data, calls refresh() on each Content,
     * and only prints per-item errors.
     */
    public final BaseModel<ArrayList<UnifiedFeed>> parseFeedResponseWithFallback(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {

        Resources resources = getContext().getResources();
        resources.getString(StringResourceIds.posts_lowercase);

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        BaseModel<ArrayList<UnifiedFeed>> base = new BaseModel<>();

        if (response.getData() == null) {//data not found
            throw new NoContentException(application.getResources().getString(StringResourceIds.empty_message, application.getResources().getString(StringResourceIds.posts_lowercase)), ErrorType.ERROR_VIEW);
        }
        if (response.getPagination() != null) {
            hasNextPage = response.getPagination().hasNext();
            base.setPagination(response.getPagination());
        }
        if (response.getMeta() != null) {
            base.setMeta(response.getMeta());
        }

        // Unlike parseFeedResponse, an empty page here leaves feedIds from the previous page in
        // place.
        if (response.getData() == null || response.getData().isEmpty()) {
            throw new NoContentException(application.getResources().getString(StringResourceIds.empty_message, application.getResources().getString(StringResourceIds.posts_lowercase)), ErrorType.ERROR_VIEW);
        }

        ArrayList<UnifiedFeed> unifiedFeedArrayList = new ArrayList<>();
        for (UnifiedFeed unifiedFeed : response.getData()) {
            if (unifiedFeed == null) {
                continue;
            }
            try {
                Object object = unifiedFeed.getData();
                if (object == null) {
                    continue;
                }
                JsonElement root = gson.toJsonTree(object);
                if (root == null) {
                    continue;
                }
                try {
                    if (root.isJsonObject()) {
                        UnifiedFeed unifiedFeedType = new UnifiedFeed();

                        if (unifiedFeed.getTypeName().equalsIgnoreCase("social")) {
                            SocialFeedDataModel socialFeedDataModel = gson.fromJson(root, SocialFeedDataModel.class);
                            unifiedFeedType.setType(8);
                            unifiedFeedType.setSocialFeed(activityRef.get(), socialFeedDataModel);
                        } else if (unifiedFeed.getTypeName().equalsIgnoreCase("survey")) {
                            InteractionDetailsModel interactionDetailsModel = gson.fromJson(root, InteractionDetailsModel.class);
                            unifiedFeedType.setType(9);
                            unifiedFeedType.setInteraction(interactionDetailsModel);
                        } else {
                            Content content = gson.fromJson(root, Content.class);
                            // refresh() is called on each parsed Content in this parser only,
                            // before it is stored in the feed item.
                            content.refresh();
                            unifiedFeedType.setType(0);
                            unifiedFeedType.setContent(content);
                        }
                        unifiedFeedArrayList.add(unifiedFeedType);
                    }
                } catch (JsonSyntaxException e) {
                    // Per-item failures are only printed here rather than passed to handleError,
                    // and the item is dropped.
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        base.setData(unifiedFeedArrayList);
        return base;
    }


    /**
     * Null, unsuccessful and empty responses are thrown with ERROR_NONE, unlike the ERROR_LOG used
     * for menus. Non-null items are prepared in place, so featuredObserver posts the same objects
     * already processed by prepare().
     */
    public final BaseModel<ArrayList<HEFeaturedItem>> validateFeaturedResponse(BaseModel<ArrayList<HEFeaturedItem>> response) throws Exception {

        if (response == null) {
            throw new NoContentException(ErrorType.ERROR_NONE);
        }
        if (!response.isSuccess()) {
            throw new NoContentException(response.getMessage(), ErrorType.ERROR_NONE);
        }

        if (response.getData() == null || response.getData().isEmpty()) {
            throw new NoContentException(response.getMessage(), ErrorType.ERROR_NONE);
        }
        for (HEFeaturedItem heFeaturedItem : response.getData()) {
            if (heFeaturedItem != null) {
                heFeaturedItem.prepare();
            }
        }
        return response;
    }

    /**
     * Fetches leaderboard entries on the io thread, converts them into child menus, and hands them
     * to leaderboardObserver; failures post an ErrorEvent to baseError.
     */
    public final void loadLeaderboard() {
        ApiClient.getInstance().getLeaderboards()
                .doOnSubscribe(disposable -> onLeaderboardStart(disposable))
                .doOnSubscribe(disposable -> onLeaderboardSubscribe(disposable))
                .doFinally(() -> onLeaderboardFinally())
                .subscribeOn(Schedulers.io())
                .map(response -> convertLeaderboardToMenus(response))
                .onErrorReturn(new Function<Throwable, ArrayList<AppMenu>>() {
                    @Override
                    public ArrayList<AppMenu> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                        baseError.postValue(errorEvent);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(leaderboardObserver);
    }

    public MutableLiveData<ArrayList<AppMenu>> getMenusLive() {
        return menus;
    }

    public LiveData<ArrayList<HEFeaturedItem>> getFeaturedItemsLive() {
        return featuredItems;
    }

    public AppMenu getSelectedMenu() {
        return selectedMenu;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public MutableLiveData<LoadingState> getLoadingStatusLive() {
        return loadingStatus;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Cancels tracked API calls after the base class cleanup when the ViewModel is destroyed.
        ApiCallTracker.cancelAll();
    }

    public MutableLiveData<HashMap<Integer, String>> getChannelMenuMapLive() {
        return channelMenuMap;
    }

    // Home feed state read by HomeFragment: what the last poll asked about, whether the menus
    // still need their check, and which overlays are on screen.
    public int notificationId;
    /**
     * Set only through setLastPostId; nothing in this class derives it from the feed.
     */
    public int lastPostId;
    /**
     * Set by feedObserver when a non-empty page 0 arrives; null until then.
     */
    public Date lastSyncTime;
    /**
     * Set by initChecks and cleared by runPendingCheck just before the menus are requested.
     */
    public boolean pendingCheck;
    public boolean dialogVisible;
    public boolean popupVisible;
    public boolean promptVisible;

    public int getNotificationId() {
        return notificationId;
    }

    /** The models carry the id as text; the poll request sends it as a number (0 when absent or not numeric). */
    public void setNotificationId(String notificationId) {
        // For example " 42 " is stored as 42, while null, "abc" or an empty string are stored as
        // 0.
        try {
            this.notificationId = notificationId == null ? 0 : Integer.parseInt(notificationId.trim());
        } catch (NumberFormatException e) {
            this.notificationId = 0;
        }
    }

    public int getLastPostId() {
        return lastPostId;
    }

    public void setLastPostId(int lastPostId) {
        this.lastPostId = lastPostId;
    }

    /** When the first feed page was last loaded; polls ask for posts newer than this. */
    public Date getLastSyncTime() {
        // Before any page 0 has loaded, this returns the current time, so an early poll uses the
        // moment of the call.
        return lastSyncTime != null ? lastSyncTime : new Date();
    }

    /** Shows the cached menus at once and marks the menus as still to be loaded. */
    public void initChecks() {
        // The flag is set before the cached menus are posted, so a later runPendingCheck replaces
        // them with fresh data from the network.
        pendingCheck = true;
        loadDynamicMenuFromCache();
    }

    public boolean hasPendingCheck() {
        // True after initChecks until runPendingCheck consumes it, or while the last menu or badge
        // load has failed.
        return pendingCheck || needsRefresh;
    }

    /** Loads the menus with their badge counts when a check is pending. */
    public void runPendingCheck() {
        if (hasPendingCheck()) {
            // pendingCheck is cleared before the request; if that request fails, needsRefresh
            // becomes true and keeps hasPendingCheck true, so the next call tries again.
            pendingCheck = false;
            loadMenusWithBadges();
        }
    }

    public boolean isDialogVisible() {
        return dialogVisible;
    }

    public void setDialogVisible(boolean dialogVisible) {
        this.dialogVisible = dialogVisible;
    }

    public boolean isPopupVisible() {
        return popupVisible;
    }

    public void setPopupVisible(boolean popupVisible) {
        this.popupVisible = popupVisible;
    }

    public boolean isPromptVisible() {
        return promptVisible;
    }

    public void setPromptVisible(boolean promptVisible) {
        this.promptVisible = promptVisible;
    }

}
