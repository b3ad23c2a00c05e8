/*
 * Holds the dashboard screen's state as LiveData and fills it from cached preferences, one-shot
 * network calls and a repeating poll. The constructor creates every LiveData, posts the cached
 * style and hub, and starts the terms request. Callers then trigger the load methods. Each runs
 * its call on the io scheduler, validates the BaseModel with a check method, and turns any failure
 * into an ErrorEvent on an error LiveData plus a freshly constructed model; an observer on the
 * main thread then posts only valid data. buildTabs merges the enabled sections into the
 * bottom-navigation list, and startPolling resends a PollRequest assembled from caller-set parts
 * every five minutes until the milestone and recognition parts both report completion.
 */
package app.dashboard;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.NotificationChatCount;
import com.cybenex.dashboard.newmodels.PollRequest;
import com.cybenex.dashboard.newmodels.PollRequestMileStone;
import com.cybenex.dashboard.newmodels.PollRequestRecognition;
import com.cybenex.dashboard.newmodels.PollRequestSocialFeed;
import com.cybenex.dashboard.newmodels.PollRequestUnifiedFeed;
import com.cybenex.dashboard.newmodels.PollResponse;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HETab;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.DateHelper;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import preferences.AppPreferences;

import api.ApiClient;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.res.DrawableRes;
import app.res.SessionManager;
import app.res.StringResourceIds;

import navigation.TabItem;

/**
 * errorData, loadingState, handleError and getContext are used throughout but not declared in this
 * class; they come from BaseViewModel.
 */
public class DashboardViewModel extends BaseViewModel {

    /**
     * Kept as the Context for the preference reads in the loadCached methods and in
     * buildMilestoneRequest.
     */
    public Application application;


    /**
     * Created lazily by buildPollRequest and then reused, so every poll tick mutates and resends
     * this one object.
     */
    public PollRequest pollRequest;
    /**
     * These four parts are set through the setters and read again on every poll tick; a part that
     * was never set goes into the request as null.
     */
    public PollRequestMileStone milestoneRequest;
    public PollRequestRecognition recognitionRequest;
    public PollRequestUnifiedFeed unifiedFeedRequest;
    public PollRequestSocialFeed socialFeedRequest;
    /**
     * Receives only the permissions failures from loadHubAndPermissions, kept separate from
     * errorData, which gets the hub failures.
     */
    public MutableLiveData<Throwable> permissionsError = new MutableLiveData<>();
    /**
     * These three flags are only read through their getters; nothing in this class sets them after
     * construction.
     */
    public boolean feedEnabled = false;
    public boolean chatEnabled = false;
    public boolean initialized = false;

    /**
     * contentLoading is raised by the hub and permissions hooks and termsLoading by the terms
     * hooks; both drop back in doFinally, which runs on completion, error or disposal.
     */
    public boolean contentLoading = false;
    public boolean termsLoading = false;

    /**
     * Every LiveData here is created in the constructor before any cached or network value is
     * posted to it.
     */
    public MutableLiveData<ArrayList<TabItem>> tabsData;
    public MutableLiveData<AppStyle> appStyleData;
    public MutableLiveData<AppPermissions> appPermissionsData;
    public MutableLiveData<AppHub> appHubData;
    public MutableLiveData<List<Content>> contentListData;
    /**
     * Set to true only when loadNotifications fails; nothing here resets it to false.
     */
    public MutableLiveData<Boolean> contentListFailed;
    public MutableLiveData<AppTermsOfService> termsData;
    public MutableLiveData<Boolean> notificationLoading;
    public MutableLiveData<NotificationChatCount> chatCountData;
    /**
     * Neither pollLoading nor notificationLoading is posted in this class; they are handed out as
     * getMenuReloadLiveData and getThemeChanged.
     */
    public MutableLiveData<Boolean> pollLoading;
    public MutableLiveData<PollResponse> pollResponseData;
    public MutableLiveData<Throwable> notificationError;
    public MutableLiveData<Throwable> contentError;
    public MutableLiveData<Content> selectedContent;

    /**
     * Shared observer for loadAppStyle that posts a style only for a successful response with
     * data. Errors never reach onError, because onErrorReturn replaces them with a new model
     * before this observer.
     */
    public Observer<BaseModel<AppStyle>> appStyleObserver = new Observer<BaseModel<AppStyle>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppStyle> response) {
            if (response != null && response.isSuccess() && response.getData() != null) {
                appStyleData.postValue(response.getData());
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
     * Holds the poll subscription. clear() stops the poll and leaves the container reusable for
     * restartPolling, while dispose() in onCleared makes it dispose anything added later.
     */
    public CompositeDisposable pollDisposables;

    /**
     * Field initializers, including the observers declared further down, run before this body, so
     * termsObserver already exists when loadTermsOfService subscribes it.
     */
    public DashboardViewModel(Application application) {
        super(application);
        this.application = application;
        tabsData = new MutableLiveData<>();
        appStyleData = new MutableLiveData<>();
        appPermissionsData = new MutableLiveData<>();
        appHubData = new MutableLiveData<>();
        contentListData = new MutableLiveData<>();
        new MutableLiveData<>();
        contentListFailed = new MutableLiveData<>();
        termsData = new MutableLiveData<>();
        notificationLoading = new MutableLiveData<>();
        chatCountData = new MutableLiveData<>();
        pollLoading = new MutableLiveData<>();
        pollResponseData = new MutableLiveData<>();
        notificationError = new MutableLiveData<>();
        contentError = new MutableLiveData<>();
        selectedContent = new MutableLiveData<>();
        pollDisposables = new CompositeDisposable();
        // The LiveData must exist before these calls because the cached loaders post into them at
        // once; an exception here goes to handleError instead of failing construction.
        try {
            loadCachedStyle();
            loadCachedHub();
            loadTermsOfService();
        } catch (Exception ex) {
            handleError(ex);
        }

    }

    /**
     * Merges the five known sections into the given list in place. Ids 0 to 3 are added,
     * repositioned or removed according to the session's enable flags and server positions, and id
     * 4 is always present at position 5. Example: content at position 2, social at 1, chat and
     * recognition off sorts to social, content, notifications; social becomes the Home tab and the
     * others take titles from getTabTitle.
     */
    public void buildTabs(Context cont, ArrayList<TabItem> tabs) throws Exception {
        try {
            // A null list starts empty, so each enabled section is created fresh with its icons.
            if (tabs == null)
                tabs = new ArrayList<TabItem>();

            // Supplies each section's server position; if it or a section tab it needs is missing,
            // the exception is caught below and passed to handleError, and tabsData is not posted.
            HETab rootHETab = SessionManager.getHETab(cont);
            int tabDepth;
            boolean tabFound;

            tabDepth = 0;
            tabFound = SessionManager.hasTab(tabs, tabDepth);
            // The remove branch treats an index of -1 as not present in the list.
            int positionTabContent = SessionManager.indexOfTab(tabs, tabDepth);

            if (SessionManager.isContentEnabled(cont)) {
                if (tabFound) {
                    tabs.get(positionTabContent).setPosition(rootHETab.getContentTab().getPosition());
                } else {
                    TabItem tabItem;
                    tabItem = new TabItem(tabDepth, cont.getString(StringResourceIds.company), DrawableRes.ic_bottomnavigation_content, DrawableRes.ic_bottomnavigation_content_active);

                    tabItem.setPosition(rootHETab.getContentTab().getPosition());
                    tabs.add(tabItem);
                }
            } else if (positionTabContent > -1) {
                // A disabled section is dropped from a list that already contained it.
                tabs.remove(positionTabContent);
            }

            //social
            tabDepth = 1;
            tabFound = SessionManager.hasTab(tabs, tabDepth);
            // Each index is looked up just before its own block changes the list, so a removal
            // made for an earlier id cannot leave it pointing at the wrong element.
            int positionTabSocial = SessionManager.indexOfTab(tabs, tabDepth);
            if (SessionManager.isSocialEnabled(cont)) {
                if (tabFound) {
                    tabs.get(positionTabSocial).setPosition(rootHETab.getSocialTab().getPosition());
                } else {
                    TabItem tabItem;

                    tabItem = new TabItem(tabDepth, cont.getString(StringResourceIds.social), DrawableRes.ic_bottomnavigation_feed, DrawableRes.ic_bottomnavigation_feed_active);
                    tabItem.setPosition(rootHETab.getSocialTab().getPosition());
                    tabs.add(tabItem);
                }

            } else if (positionTabSocial > -1) {

                tabs.remove(positionTabSocial);
            }

            //chat
            tabDepth = 2;
            tabFound = SessionManager.hasTab(tabs, tabDepth);
            int positionTabChat = SessionManager.indexOfTab(tabs, tabDepth);
            if (SessionManager.isChatEnabled(cont))
            {
                if (tabFound) {
                    tabs.get(positionTabChat).setPosition(rootHETab.getChatTab().getPosition());
                } else {
                    TabItem tabItem;
                    tabItem = new TabItem(tabDepth, cont.getString(StringResourceIds.menu_title_messages), DrawableRes.ic_bottomnavigation_chat, DrawableRes.ic_bottomnavigation_chat_active);
                    tabItem.setPosition(rootHETab.getChatTab().getPosition());
                    tabs.add(tabItem);
                }
            } else if (positionTabChat > -1) {
                tabs.remove(positionTabChat);
            }

            //Recognition
            tabDepth = 3;
            tabFound = SessionManager.hasTab(tabs, tabDepth);
            int positionTabRecognition = SessionManager.indexOfTab(tabs, tabDepth);
            if (SessionManager.isRecognitionEnabled(cont))
            {
                if (tabFound) {
                    tabs.get(positionTabRecognition).setPosition(rootHETab.getRecognitionTab().getPosition());
                } else {
                    TabItem tabItem;

                    tabItem = new TabItem(tabDepth, cont.getString(StringResourceIds.recognition), DrawableRes.ic_reconition_tab, DrawableRes.ic_reconition_tab_active);
                    tabItem.setPosition(rootHETab.getRecognitionTab().getPosition());
                    tabs.add(tabItem);
                }
            } else if (positionTabRecognition > -1) {
                tabs.remove(positionTabRecognition);
            }

            //notification
            tabDepth = 4;
            tabFound = SessionManager.hasTab(tabs, tabDepth);
            int positionTabNotification = SessionManager.indexOfTab(tabs, tabDepth);
            // Notifications have no enable flag, so this tab is always kept and pinned at position
            // 5.
            if (tabFound) {
                tabs.get(positionTabNotification).setPosition(5);
            } else {
                TabItem tabItem;
                tabItem = new TabItem(tabDepth, cont.getString(StringResourceIds.menu_title_notifications), DrawableRes.ic_bottomnavigation_notification, DrawableRes.ic_bottomnavigation_notification_active);
                tabItem.setPosition(5);
                tabs.add(tabItem);
            }
            // order the tabs by their position
            Collections.sort(tabs, new TabComparator());


            // After sorting, index 0 gets the Home title resource whatever its id, so the first
            // section loses its own name; every other tab gets its title by id through
            // getTabTitle.
            if (tabs.size() > 0) {
                int tid;
                for (int idx = 0; idx < tabs.size(); idx++) {
                    tid = tabs.get(idx).getId();
                    if (idx == 0) {
                        tabs.get(idx).setTitleRes(StringResourceIds.menu_title_home);
                    } else {
                        tabs.get(idx).setTitle(getTabTitle(tid));
                    }
                }
            }
            // tabs is reassigned above when null, so it is not effectively final; this copy lets
            // the anonymous Action capture it.
            ArrayList<TabItem> finalTabs = tabs;
            // Delays the post by 100 ms on the main thread. The posted list is the same object
            // mutated above, not a copy.
            Completable.timer(100L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    tabsData.postValue(finalTabs);
                }
            });

            // Runs as soon as the timer is scheduled, so the cached chat count is posted before
            // the delayed tab list.
            loadCachedChatCount();

        } catch (Exception ex) {
            handleError(ex);
        }


    }


    /**
     * Maps a tab id to its section title, using the same ids as the tabDepth values in buildTabs;
     * any id outside 0 to 4 gives an empty string.
     */
    public final String getTabTitle(int tid) {
        if (tid == 0)
            return getContext().getString(StringResourceIds.company);
        if (tid == 1)
            return getContext().getString(StringResourceIds.social);
        if (tid == 2)
            return getContext().getString(StringResourceIds.menu_title_messages);
        if (tid == 3)
            return getContext().getString(StringResourceIds.recognition);
        if (tid == 4)
            return getContext().getString(StringResourceIds.menu_title_notifications);
        return "";
    }


    /**
     * Get the application styling data live data.
     **/
    public LiveData<AppStyle> getStyleData() {
        return appStyleData;
    }

    public LiveData<AppPermissions> getPermissionsData() {
        return appPermissionsData;
    }

    public LiveData<Content> getContentLiveData() {
        return selectedContent;
    }

    /**
     * getPollResponse returns this same LiveData.
     */
    public MutableLiveData<PollResponse> getPollResponseLiveData() {
        return pollResponseData;
    }

    public MutableLiveData<NotificationChatCount> getChatCountLiveData() {
        return chatCountData;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isContentLoading() {
        return contentLoading;
    }

    public boolean isTermsLoading() {
        return termsLoading;
    }

    public MutableLiveData<List<Content>> getContentListLiveData() {
        return contentListData;
    }

    public MutableLiveData<Boolean> getContentFailedLiveData() {
        return contentListFailed;
    }

    public LiveData<Throwable> getNotificationErrorLiveData() {
        return notificationError;
    }

    public boolean isFeedEnabled() {
        return feedEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public LiveData<AppHub> getHubLiveData() {
        return appHubData;
    }

    public LiveData<AppTermsOfService> getTermsLiveData() {
        return termsData;
    }

    /**
     * Both LiveData here come from the base class; the load methods post errors to errorData and
     * LOADING states to loadingState.
     */
    public LiveData<Throwable> getErrorData() {
        return errorData;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public LiveData<Throwable> getPermissionsErrorLiveData() {
        return permissionsError;
    }

    /**
     * Get the navigation tabs live data.
     **/
    /** Told when a screen opens an interaction (survey) from the dashboard. */
    public final MutableLiveData<Boolean> interactionOpened = new MutableLiveData<>();

    public MutableLiveData<Boolean> getInteractionOpened() {
        return interactionOpened;
    }

    public LiveData<ArrayList<TabItem>> getTabsLiveData() {
        return tabsData;
    }

    /**
     * Hands out notificationLoading under another name; a value posted through either name reaches
     * the same observers.
     */
    public MutableLiveData<Boolean> getThemeChanged() {
        return notificationLoading;
    }

    public MutableLiveData<Boolean> getMenuReloadLiveData() {
        return pollLoading;
    }

    public LiveData<Throwable> getContentListErrorLiveData() {
        return contentError;
    }


    /**
     * Validates the style response and replaces invalid colors with defaults.
     **/
    public final BaseModel<AppStyle> checkStyleResponse(BaseModel<AppStyle> response) throws Exception {
        // A null response throws an ErrorException with no message; a failed response, or one
        // without data, throws with the server message.
        if (response == null) {
            throw new ErrorException(ErrorType.ERROR_LOG);
        }
        if (!response.isSuccess()) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        if (response.getData() == null) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        // applyColorDefaults edits the AppStyle in place and returns the same object.
        response.setData(applyColorDefaults(response.getData()));

        return response;
    }

    public final BaseModel<AppPermissions> checkPermissionsResponse(BaseModel<AppPermissions> response) throws Exception {
        if (response == null) {
            Utilities.e("AppPermissions", "mapping third else onErrorReturn");
            throw new ErrorException(ErrorType.ERROR_LOG);
        }
        if (!response.isSuccess()) {
            Utilities.e("AppPermissions", "mapping second else onErrorReturn");

            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG );
        }
        if (response.getData() == null) {
            Utilities.e("AppPermissions", "mapping first else onErrorReturn");
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }

        return response;
    }

    /**
     * Background colors go through validateColor and text colors through validateWhiteColor. A
     * null style is returned as null; if an exception occurs part way, the fields already fixed
     * stay changed and the rest keep their values.
     */
    public final AppStyle applyColorDefaults(AppStyle appStyle) {
        try {
            if (appStyle != null) {
                appStyle.setHeaderColor(validateColor(appStyle.getHeaderColor()));
                appStyle.setHeaderTextColor(validateWhiteColor(appStyle.getHeaderTextColor()));
                appStyle.setIconColor(validateColor(appStyle.getIconColor()));
                appStyle.setNavigationColor(validateColor(appStyle.getNavigationColor()));
                appStyle.setNavigationTextColor(validateWhiteColor(appStyle.getNavigationTextColor()));
                appStyle.setTabColor(validateColor(appStyle.getTabColor()));
                appStyle.setTabTextColor(validateWhiteColor(appStyle.getTabTextColor()));
                appStyle.setToolbarColor(validateColor(appStyle.getToolbarColor()));
                appStyle.setToolbarTextColor(validateWhiteColor(appStyle.getToolbarTextColor()));
                appStyle.setBadgeColor(validateColor(appStyle.getBadgeColor()));
                appStyle.setBadgeTextColor(validateWhiteColor(appStyle.getBadgeTextColor()));
                appStyle.setLinkColor(validateColor(appStyle.getLinkColor()));
                appStyle.setButtonColor(validateColor(appStyle.getButtonColor()));
                appStyle.setButtonTextColor(validateWhiteColor(appStyle.getButtonTextColor()));

            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return appStyle;
    }


    /**
     * A null or empty color is returned unchanged. Otherwise Color.parseColor decides: "#336699"
     * parses and comes back as given, while something it rejects, such as "#12", is swapped for
     * the fixed fallback and logged.
     */
    public final String validateColor(String color) {


        if (!TextUtils.isEmpty(color)) {
            try {
                Color.parseColor(color);
            } catch (Exception ex) {
                Utilities.e("color parse issue", "Color: " + color);
                color = "#1e88e5";
            }
        }
        return color;
    }

    /**
     * Works like validateColor but with its own fixed fallback, and is applied to the text colors.
     */
    public final String validateWhiteColor(String color) {


        if (!TextUtils.isEmpty(color)) {
            try {
                Color.parseColor(color);
            } catch (Exception ex) {
                Utilities.e("color parse issue White", "Color: " + color);
                color = "#ffffff";
            }
        }
        return color;
    }

    /**
     * loadAppStyle, this will asynchronously call to the server to get the styling for this application.
     * The result is delivered to the style observer on the main thread.
     *
     **/
    public void loadAppStyle() {
        // The doOnSubscribe and doFinally hooks are empty static methods. Network errors and
        // validation failures both end in onErrorReturn, which posts a toast-type ErrorEvent and
        // emits a new BaseModel instead, so the stream completes normally.
        ApiClient.getInstance().getAppStyle()
                .doOnSubscribe(disposable -> onStyleSubscribed(disposable))
                .doFinally(() -> onStyleFinished())
                .map(response -> checkStyleResponse(response))
                .onErrorReturn(new Function<Throwable, BaseModel<AppStyle>>() {
                    @Override
                    public BaseModel<AppStyle> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errorData.postValue(errorEvent);
                        return new BaseModel<AppStyle>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appStyleObserver);

    }


    /**
     * loadHubAndPermissions, this will asynchronously call to the server to get the HUB and the permissions for this application.
     * The results are delivered on the main thread.
     **/


    public void loadHubAndPermissions(String locale) {
        // Each source has its own onErrorReturn before the zip, so one failing call still lets zip
        // pair a new model with the other result, and the successful side is still posted. Hub
        // failures go to errorData and permission failures to permissionsError.
        Observable.zip(
                ApiClient.getInstance().getAppHub(locale)
                        .map(response -> checkHubResponse(response))
                        .onErrorReturn(new Function<Throwable, BaseModel<AppHub>>() {
                            @Override
                            public BaseModel<AppHub> apply(Throwable throwable) throws Exception {
                                ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                                errorData.postValue(errorEvent);
                                return new BaseModel<AppHub>();
                            }
                        }).doOnSubscribe(disposable -> onLoadingSubscribed(disposable)),
                ApiClient.getInstance().getAppPermissions()
                        .map(response -> checkPermissionsResponse(response))
                        .onErrorReturn(new Function<Throwable, BaseModel<AppPermissions>>() {
                            @Override
                            public BaseModel<AppPermissions> apply(Throwable throwable) throws Exception {
                                ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                                permissionsError.postValue(errorEvent);
                                Utilities.e("AppPermissions", "onErrorReturn");
                                return new BaseModel<AppPermissions>();
                            }
                        }),
                new BiFunction<BaseModel<AppHub>, BaseModel<AppPermissions>, Pair<BaseModel<AppHub>, BaseModel<AppPermissions>>>() {
                    @Override
                    public Pair<BaseModel<AppHub>, BaseModel<AppPermissions>> apply(BaseModel<AppHub> hubBaseModel, BaseModel<AppPermissions> permissionsBaseModel) throws Exception {
                        return new Pair<>(hubBaseModel, permissionsBaseModel);
                    }
                })
                .doOnSubscribe(disposable -> onLoadingStart(disposable))
                .doFinally(() -> onLoadingComplete())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<BaseModel<AppHub>, BaseModel<AppPermissions>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Pair<BaseModel<AppHub>, BaseModel<AppPermissions>> hubModel) {
                        if (hubModel != null) {
                            // The hub must be marked successful, while permissions only need data;
                            // checkPermissionsResponse has already turned unsuccessful permission
                            // responses into errors.
                            if (hubModel.first != null && hubModel.first.isSuccess() && hubModel.first.getData() != null) {
                                appHubData.postValue(hubModel.first.getData());
                            }
                            if (hubModel.second != null && hubModel.second.getData() != null) {
                                appPermissionsData.postValue(hubModel.second.getData());
                            }
                        }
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
     * Validates the HUB response.
     **/
    public final BaseModel<AppHub> checkHubResponse(BaseModel<AppHub> response) throws Exception {
        // Rejects null, unsuccessful and dataless responses, so onErrorReturn in
        // loadHubAndPermissions replaces them.
        if (response == null) {
            throw new ErrorException(ErrorType.ERROR_LOG);
        }
        if (!response.isSuccess()) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        if (response.getData() == null) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        return response;
    }

    /**
     * loadTermsOfService, this will asynchronously call to the server to get the terms of service for this application.
     * The result is delivered to the terms observer on the main thread.
     **/
    public final void loadTermsOfService() {
        // Started from the constructor. termsLoading is true from subscription until doFinally; on
        // failure a log-type ErrorEvent goes to errorData and termsData keeps its previous value.
        ApiClient.getInstance().getTermsOfService()
                .doOnSubscribe(disposable -> onTermsSubscribed(disposable))
                .doFinally(() -> onTermsFinished())
                .map(response -> checkTermsResponse(response))
                .onErrorReturn(new Function<Throwable, BaseModel<AppTermsOfService>>() {
                    @Override
                    public BaseModel<AppTermsOfService> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                        errorData.postValue(errorEvent);
                        return new BaseModel<AppTermsOfService>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(termsObserver);

    }

    /**
     * Validates the terms of service response.
     **/
    public final BaseModel<AppTermsOfService> checkTermsResponse(BaseModel<AppTermsOfService> response) throws Exception {
        if (response == null) {
            throw new ErrorException(ErrorType.ERROR_LOG);
        }
        if (!response.isSuccess()) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        if (response.getData() == null) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        return response;
    }

    /**
     * Posts terms only for a successful response with data.
     */
    public Observer<BaseModel<AppTermsOfService>> termsObserver = new Observer<BaseModel<AppTermsOfService>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppTermsOfService> response) {
            if (response != null && response.isSuccess() && response.getData() != null) {
                termsData.postValue(response.getData());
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
     * loadContent, this will asynchronously call to the server to get content for this application.
     * The result is delivered to the content observer on the main thread.
     *
     * @param name The name of the content to load.
     **/
    public void loadContent(String name) {
        // A successful response is unwrapped to its Content. If that payload is null, RxJava 2's
        // map rejects it with a NullPointerException, which lands in onErrorReturn like any other
        // failure. Errors post a toast-type ErrorEvent to contentError and emit a new Content.
        // loadingState shows LOADING from subscription to finish.
        ApiClient.getInstance().getContentByName(name)
                .doOnSubscribe(disposable -> onContentSubscribed(disposable))
                .doFinally(() -> onContentFinished())
                .map(new Function<BaseModel<Content>, Content>() {
                    @Override
                    public Content apply(BaseModel<Content> response) throws Exception {
                        return extractContentModel(response);
                    }
                })
                .onErrorReturn(new Function<Throwable, Content>() {
                    @Override
                    public Content apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        contentError.postValue(errorEvent);
                        return new Content();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);
    }

    /**
     * Only a Content whose id is not -1 reaches selectedContent. onError calls handleError and can
     * only be reached by a failure after onErrorReturn.
     */
    public Observer<Content> contentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content contentModel) {
            if (contentModel.getId() != -1)
                selectedContent.postValue(contentModel);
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
     * Only isSuccess is checked here; a failure throws a toast-type error carrying the server
     * message, and the data is returned as it is.
     */
    public final Content extractContentModel(BaseModel<Content> response) throws Exception {
        if (!response.isSuccess()) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_TOAST);
        }
        Content content = response.getData();
        return content;
    }

    /**
     * These hooks bracket loadContent, posting LOADING on subscription and LOADING_COMPLETED from
     * doFinally.
     */
    private void onContentSubscribed(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void onContentFinished() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Set from doOnSubscribe and cleared from doFinally; both hooks sit above subscribeOn, so they
     * run on an io thread.
     */
    private void onTermsSubscribed(Disposable disposable) throws Exception {
        termsLoading = true;
    }

    private void onTermsFinished() throws Exception {
        termsLoading = false;
    }

    /**
     * The outer hook of the zip in loadHubAndPermissions; onLoadingSubscribed does the same for
     * the hub source, so LOADING is posted twice per load.
     */
    private void onLoadingStart(Object subscription) throws Exception {
        contentLoading = true;
        loadingState.postValue(LoadingState.LOADING);
    }


    /**
     * Runs from the zip's doFinally once the pair is delivered, or on error or disposal.
     */
    private void onLoadingComplete() throws Exception {
        contentLoading = false;
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void onLoadingSubscribed(Disposable disposable) throws Exception {
        contentLoading = true;
        loadingState.postValue(LoadingState.LOADING);
    }

    /**
     * Empty hooks used by the style chain's doOnSubscribe and doFinally.
     */
    public static void onStyleSubscribed(Disposable disposable) throws Exception {
    }

    public static void onStyleFinished() throws Exception {
    }

    //
    // CHAT COUNT

    /**
     * Validates the notification chat count response.
     **/
    public final BaseModel<NotificationChatCount> checkChatCountResponse(BaseModel<NotificationChatCount> response) throws Exception {
        // Rejects null, unsuccessful and dataless chat counts, so loadChatCount's onErrorReturn
        // replaces them.
        if (response == null) {
            throw new ErrorException(ErrorType.ERROR_LOG);
        }
        if (!response.isSuccess()) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        if (response.getData() == null) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        return response;
    }

    /**
     * Posts the chat count only for a successful response with data.
     */
    public Observer<BaseModel<NotificationChatCount>> chatCountObserver = new Observer<BaseModel<NotificationChatCount>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<NotificationChatCount> response) {
            if (response != null && response.isSuccess() && response.getData() != null) {
                chatCountData.postValue(response.getData());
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
     * Empty hooks used by loadChatCount's doOnSubscribe and doFinally.
     */
    public static void onChatSubscribed(Disposable disposable) throws Exception {
    }

    public static void onChatFinished() throws Exception {
    }


    /**
     * debounce forwards an item only after 3 seconds pass with no newer one, and flushes a pending
     * item when the source completes. Network failures and rejected responses post a log-type
     * ErrorEvent and emit a new BaseModel, which chatCountObserver posts only if it passes its
     * checks.
     */
    public void loadChatCount() throws Exception {
        ApiClient.getInstance().getNotificationChatCount()
                .debounce(3L, TimeUnit.SECONDS)
                .doOnSubscribe(disposable -> onChatSubscribed(disposable))
                .doFinally(() -> onChatFinished())
                .map(response -> checkChatCountResponse(response))
                .onErrorReturn(new Function<Throwable, BaseModel<NotificationChatCount>>() {
                    @Override
                    public BaseModel<NotificationChatCount> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                        errorData.postValue(errorEvent);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatCountObserver);


    }


    //
    // NOTIFICATIONS


    /**
     * Validates the content list response; an unsuccessful response without a message clears the list.
     **/
    public final BaseModel<List<Content>> checkContentListResponse(BaseModel<List<Content>> response) throws Exception {
        // On an unsuccessful response with no message, an empty list is posted first so observers
        // drop the old list, and the error is still thrown. Example: isSuccess false with message
        // "" gives an empty list plus an error, while message "x" gives only the error.
        if (response == null) {
            throw new ErrorException(ErrorType.ERROR_LOG);
        }
        if (!response.isSuccess()) {
            if (TextUtils.isEmpty(response.getMessage())) {
                contentListData.postValue(new ArrayList<>());
            }
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }

        if (response.getData() == null) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        return response;
    }

    /**
     * Posts any permissions data that is present without checking isSuccess.
     */
    private Observer<BaseModel<AppPermissions>> appPermissionsObserver = new Observer<BaseModel<AppPermissions>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppPermissions> response) {

            if (response != null) {
                if (response.getData() != null) {
                    appPermissionsData.postValue(response.getData());
                }
            }
            Utilities.e("AppPermissions", "onNext" + response!=null&&response.getData()!=null?"Success":"Failed");

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };
    /**
     * Posts the hub only for a successful response with data.
     */
    private Observer<BaseModel<AppHub>> appHubObserver = new Observer<BaseModel<AppHub>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppHub> response) {
            if (response != null && response.isSuccess()) {
                if (response.getData() != null) {
                    appHubData.postValue(response.getData());
                }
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
     * Posts the list only for a successful response with data, so the new model emitted on error
     * leaves contentListData as it was.
     */
    public Observer<BaseModel<List<Content>>> contentListObserver = new Observer<BaseModel<List<Content>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<List<Content>> response) {
            if (response != null && response.isSuccess() && response.getData() != null) {
                contentListData.postValue(response.getData());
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
     * Fetches the milestone wishes (milestone/wish, not from a notification) as a content list; errors are turned into an empty model that the list
     * observer ignores.
     */
    public void loadNotifications() {
        // Any failure, including one thrown by checkContentListResponse, posts to
        // notificationError, sets contentListFailed to true and emits a new BaseModel. This chain
        // has no loading hooks.
        ApiClient.getInstance().getContentsByFlag(false)
                .map(response -> checkContentListResponse(response))
                .onErrorReturn(new Function<Throwable, BaseModel<List<Content>>>() {
                    @Override
                    public BaseModel<List<Content>> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                        notificationError.postValue(errorEvent);
                        contentListFailed.postValue(Boolean.TRUE);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentListObserver);
    }


    /**
     * Stored as given and read by buildPollRequest on the next tick.
     */
    public void setUnifiedFeedRequest(PollRequestUnifiedFeed unifiedFeedRequest) {
        this.unifiedFeedRequest = unifiedFeedRequest;
    }

    public void setRecognitionRequest(PollRequestRecognition recognitionRequest) {
        this.recognitionRequest = recognitionRequest;
    }

    public void setSocialFeedRequest(PollRequestSocialFeed socialFeedRequest) {
        this.socialFeedRequest = socialFeedRequest;
    }

    /** The social feed's part of the next poll (null stops asking for new posts). */
    public void setPollRequest(PollRequestSocialFeed socialFeedRequest) {
        // Only the social part changes; the pollRequest field itself is left untouched.
        setSocialFeedRequest(socialFeedRequest);
    }

    public MutableLiveData<PollResponse> getPollResponse() {
        return pollResponseData;
    }

    public void setMilestoneRequest(PollRequestMileStone pollRequestMileStone) {
        this.milestoneRequest = pollRequestMileStone;
    }

    public PollRequestSocialFeed getSocialFeedRequest() {
        return socialFeedRequest;
    }


    /**
     * Fills the reused pollRequest from the current parts. ActionHelper.isUnifiedFeed decides
     * whether unifiedFeedRequest is put in the unified-feed slot or the content-feed slot. Any
     * exception goes to handleError, and null is returned.
     */
    public final PollRequest buildPollRequest() {
        try {
            if (pollRequest == null)
                pollRequest = new PollRequest();
            PollRequestMileStone milestone = buildMilestoneRequest();
            pollRequest.setMileStone(milestone);

            pollRequest.setRecognition(getRecognitionRequest());

            if (ActionHelper.isUnifiedFeed(getContext())) {
                pollRequest.setUnifiedFeed(getUnifiedFeedRequest());

            } else {
                pollRequest.setContentFeed(getUnifiedFeedRequest());

            }
            pollRequest.setSocialFeed(getSocialFeedRequest());
        } catch (Exception ex) {
            handleError(ex);
            return null;
        }
        return pollRequest;
    }

    /**
     * With a milestone part set, checkRequired is false only when the stored visit date equals
     * DateHelper.getTodayDate(), ignoring case. Example: a stored string equal to today's gives
     * false, and any other string gives true. With no milestone part, it returns null.
     */
    public final PollRequestMileStone buildMilestoneRequest(){
        if (milestoneRequest != null) {
            String visitedDate = AppPreferences.getString(application, "milestone_visited_date");
            if (visitedDate.equalsIgnoreCase(DateHelper.getTodayDate())) {
                milestoneRequest.setCheckRequired(false);
            } else {
                milestoneRequest.setCheckRequired(true);
            }
        }
        return milestoneRequest;
    }

    public PollRequestRecognition getRecognitionRequest() {
        return recognitionRequest;
    }

    public PollRequestUnifiedFeed getUnifiedFeedRequest() {
        return unifiedFeedRequest;
    }

    /**
     * Orders tabs by ascending position. Integer.compareTo avoids the overflow a subtraction could
     * hit, and because Collections.sort is stable, tabs with equal positions keep their existing
     * order.
     */
    public class TabComparator implements Comparator<TabItem> {
        @Override
        public int compare(TabItem o1, TabItem o2) {
            return Integer.valueOf(o1.getPosition()).compareTo(Integer.valueOf(o2.getPosition()));
        }
    }


    /**
     * onSubscribe adds the whole poll chain's Disposable to pollDisposables. Because repeat
     * resubscribes upstream internally, onSubscribe runs once per startPolling call.
     */
    private Observer<BaseModel<PollResponse>> pollResponseObserver = new Observer<BaseModel<PollResponse>>() {
        @Override
        public void onSubscribe(Disposable d) {
            pollDisposables.add(d);
        }

        @Override
        public void onNext(BaseModel<PollResponse> response) {
            Utilities.e("Pooling", "GetResult");

            // When both milestone and recognition report completed, pollDisposables.clear() stops
            // the interval; the response is still posted afterwards.
            if (response.getData() != null) {
                PollResponse pollResponse = response.getData();
                if (pollResponse.getMileStone() != null && pollResponse.getRecognition() != null)
                    if (pollResponse.getMileStone().isCompleted() && pollResponse.getRecognition().isCompleted()) {
                        pollDisposables.clear();
                    }
                pollResponseData.postValue(response.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
            Utilities.e("Pooling", "onError");
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
            Utilities.e("Pooling", "onComplete");
        }
    };

    /**
     * The first tick comes five minutes after subscribing, not at once, and each tick builds and
     * submits the request. flatMap lets a slow reply overlap the next tick. An error ends the
     * chain through onErrorReturn, and repeat then resubscribes, starting a fresh five-minute
     * wait. Calling this twice without clearing runs two polls.
     */
    public void startPolling() {
        Observable.interval(5L, TimeUnit.MINUTES)
                .flatMap(new Function<Long, ObservableSource<BaseModel<PollResponse>>>() {
                    @Override
                    public ObservableSource<BaseModel<PollResponse>> apply(Long aLong) throws Exception {

                        return ApiClient.getInstance().submitPoll(buildPollRequest());
                    }
                })
                .map(new Function<BaseModel<PollResponse>, BaseModel<PollResponse>>() {

                    @Override
                    public BaseModel<PollResponse> apply(BaseModel<PollResponse> pollResponse) throws Exception {
                        return pollResponse;
                    }
                })

                .onErrorReturn(throwable -> logError(throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .repeat()
                .subscribe(pollResponseObserver);

    }

    /**
     * Posts a log-type ErrorEvent and returns a raw BaseModel, which onErrorReturn emits before
     * the chain completes and repeats.
     */
    private BaseModel logError(Throwable throwable) throws Exception {
        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
        errorData.postValue(errorEvent);
        return new BaseModel();
    }


    /**
     * Clears any running poll first, so only one poll chain is active afterwards.
     */
    public void restartPolling() {
        if (pollDisposables != null) {
            pollDisposables.clear();
        }
        startPolling();
    }

    /**
     * Disposes only the poll chain; the one-shot requests are not added to pollDisposables.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (pollDisposables != null) {
            pollDisposables.dispose();
        }
    }

    /**
     * Posts the style saved as JSON under its preference key without running applyColorDefaults. A
     * null or empty string is skipped, and malformed JSON goes to handleError with nothing posted.
     */
    public final void loadCachedStyle() {
        Gson gson = new Gson();
        String json = AppPreferences.getString(application, "app_dynamic_style");
        if (json != null && json.length() > 0) {
            AppStyle newData;
            try {
                newData = gson.fromJson(json, AppStyle.class);
                if (newData != null) {
                    appStyleData.postValue(newData);
                }
            } catch (Exception ex) {
                handleError(ex);
            }
        }
    }

    /**
     * Posts the hub saved under its preference key, with the same skipping and error handling as
     * loadCachedStyle.
     */
    public final void loadCachedHub() {
        Gson gson = new Gson();
        String json = AppPreferences.getString(application, "app_dynamic_hub");
        if (json != null && json.length() > 0) {
            AppHub newData;
            try {
                newData = gson.fromJson(json, AppHub.class);
                if (newData != null) {
                    appHubData.postValue(newData);
                }
            } catch (Exception ex) {
                handleError(ex);
            }
        }
    }

    /**
     * Posts the chat count saved under its preference key, with the same skipping and error
     * handling as the other cached loaders.
     */
    public final void loadCachedChatCount() {
        Gson gson = new Gson();
        String json = AppPreferences.getString(application, "app_notification_count_key");
        if (json != null && json.length() > 0) {
            NotificationChatCount chatCount;
            try {
                chatCount = gson.fromJson(json, NotificationChatCount.class);
                if (chatCount != null) {
                    chatCountData.postValue(chatCount);
                }
            } catch (Exception ex) {
                handleError(ex);
            }
        }
    }

}
