/*
 * Runs the main tabbed dashboard: a bottom navigation bar whose tabs come from the view model's
 * tab list, a FragmentNavigator that builds each tab's fragment through getFragmentAt, a
 * time-of-day greeting banner and a guided overlay tour. onCreate wires the helpers, starts
 * loading style, hub, permissions and tabs, and registers LiveData observers; most observers store
 * what they receive in AppPreferences and then call the shared gate showOverlayTour. The flags
 * pendingTermsCheck, pendingPermissionCheck and pendingWish are set when another screen or the
 * wish display is started, and onResume clears each one and calls showOverlayTour again. While
 * TourOverlayHelper.active is set, tab taps and transitions are ignored.
 */
package com.cybenex.dashboard.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.dashboard.DashboardViewModel;
import app.content3.ContentViewModel2;
import app.links.OnMentionClickListener;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import anniversary.ChatListFragment;
import anniversary.HomeFragment;
import anniversary.NotificationsFragment;
import anniversary.RecognitionFragment;
import anniversary.SocialFeedFragment;
import anniversary.SocialFeedFragment2;

import com.google.gson.Gson;
import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.app.activities.TermsOfServiceActivity;
import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.LifeCycleObserver;
import com.cybenex.base.ShareIntentData;
import com.cybenex.chat.activities.ChatActivity;
import com.cybenex.chat.new_models.Message;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.NotificationChatCount;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.network.LoadingState;
import com.cybenex.permission.activities.NotificationPermissionActivityNew;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingResult;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.appactivitytrackor.models.ActivityOrigin;

import app.analytics.AnalyticsViewModel;

import navigator.FragmentNavigator;
import navigator.ErrorListener;
import navigator.SelectionListener;
import navigator.TransitionOptions;
import adapters.ListenerAdapter;
import item.TourOverlayHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.util.ImageLoader;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import transition.ElementPair;
import io.reactivex.disposables.Disposable;
import callbacks.ViewCallbacks;
import io.reactivex.functions.Action;
import app.util.ClickListenerWrapper;
import ui.TypefaceHelper;
import tracking.Tracker;
import permissions.PermissionHelper;
import androidx.core.content.ContextCompat;
import navigation.TabItem;
import preferences.AppPreferences;

/**
 * Acts as listener, fragment provider and view callback for its own FragmentNavigator and
 * fragments, so the navigator calls back into getFragmentAt, getContainerCount and the navigation
 * methods below.
 */
public class DashboardActivity extends BaseActivity<DashboardViewModel> implements BaseFragment2.NavigationListener, FragmentNavigator.FragmentListener, FragmentNavigator.FragmentProvider, ViewCallbacks, OnMentionClickListener, app.callback.ChatListListener {
    /**
     * Read from the "is_from_login" extra; it sends checkPermissionsFlow to the notification
     * permission screen, keeps initAppHelpers from handling the share intent, and makes
     * observePermissions run handleDeeplinkIntent instead.
     */
    public boolean fromLogin = false;
    /**
     * Read from the "is_first_login" extra; when true, checkPermissionsFlow opens
     * EditProfileInitialActivity and never reaches the notification prompt or the tour in that
     * call.
     */
    public boolean isFirstLogin = false;
    public AHBottomNavigation bottomNavigation;
    /**
     * Receives TRUE when the tour is dismissed; handed out through getOverlayLiveData.
     */
    public MutableLiveData<Boolean> overlayDismissed = new MutableLiveData<>();
    /**
     * Created in trackAppOpen, or on demand in the scan branch of onActivityResult when it is
     * still null.
     */
    public AnalyticsViewModel analyticsViewModel;
    /**
     * Set by selectFeedTab(true) when the tabs have not arrived yet; observeBottomItems checks it
     * once tabs exist and repeats the selection.
     */
    public boolean pendingFragmentSwitch = false;
    /**
     * Cached from the latest NotificationChatCount so applyBottomNavColors can set the badges
     * again after it removes and re-adds all bar items.
     */
    public int notificationCount, chatCount;
    public HashMap<String, String> dynamicColors;
    /**
     * One list instance for the whole activity: observeBottomItems clears and refills it in place.
     * A list index is the tab position, and getId() is the tab type that getFragmentAt,
     * updateBadges and setTabBadgeVisible match on.
     */
    public ArrayList<TabItem> bottomItems;
    public RelativeLayout targetLayout;
    public FragmentNavigator fragmentNavigator;
    public RelativeLayout greetingsLayout;
    public ImageView greetingsImage;
    public ImageView greetingsLogo;
    public ContentViewModel2 contentViewModel;
    public TextView greetingsText;

    public boolean pendingTermsCheck;
    public boolean pendingPermissionCheck;
    /**
     * Starts true; showOverlayTour sets it false just before the tour is shown and back to true
     * when the gate fails or the activity is not resumed, so at most one delayed tour run gets
     * through.
     */
    public boolean canShowOverlay = true;
    /**
     * False while the greeting banner is on screen; showOverlayTour proceeds only once it is true.
     */
    public boolean greetingsShown;
    /**
     * Kept from onCreate because the tabs arrive later and observeBottomItems passes this bundle
     * to restoreState at that point.
     */
    public Bundle savedInstanceState;
    /**
     * Set whenever a wish list is passed to Utilities.showTodayWish, so the tour waits until the
     * next onResume clears it.
     */
    public boolean pendingWish;
    /**
     * Captured in onSubscribe so onDestroy can end the foreground-event subscription.
     */
    private Disposable foregroundDisposable;

    /**
     * Only the item at index pos is inspected, and its id picks the fragment type. Example: ids
     * [0, 2, 4] with pos 1 give id 2, so ChatListFragment.newInstanceForTab(1). A position outside
     * the list or an id other than 0 to 4 falls through to the fallback below.
     */
    @Override
    public Fragment getFragmentAt(int pos) {
        for (int i = 0; i < bottomItems.size(); i++) {
            if (i == pos) {
                if (bottomItems.get(i).getId() == 0) {
                    return HomeFragment.newInstance(i);
                } else if (bottomItems.get(i).getId() == 1) {
                    return SocialFeedFragment2.newInstance(i);
                } else if (bottomItems.get(i).getId() == 2) {
                    return ChatListFragment.newInstanceForTab(i);
                } else if (bottomItems.get(i).getId() == 3) {
                    return RecognitionFragment.newInstance(i);
                } else if (bottomItems.get(i).getId() == 4) {
                    return NotificationsFragment.newInstance(i);
                }
            }
        }
        return NotificationsFragment.createFragment();
    }

    /**
     * Each single content posted becomes a one-item list for the wish display, and pendingWish
     * holds the tour back until the next onResume.
     */
    public final void observeWishContent() {
        getDashboardViewModel().getContentLiveData().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                pendingWish = true;
                ArrayList<Content> arrayList = new ArrayList<>();
                arrayList.add(content);
                Utilities.showTodayWish(DashboardActivity.this, arrayList);
            }
        });
    }

    public final void observeWishError() {
        getDashboardViewModel().getContentListErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
            }
        });
    }

    /**
     * A null value is ignored. Otherwise the counts are cached, the whole object is stored as Gson
     * JSON under "app_notification_count_key", and the badges are refreshed; badges only show
     * whether a count is above zero, not the number.
     */
    public final void observeNotificationCount() {
        getDashboardViewModel().getChatCountLiveData().observe(this, new Observer<NotificationChatCount>() {
            @Override
            public void onChanged(NotificationChatCount notificationChatCount) {
                if (notificationChatCount != null) {
                    notificationCount = notificationChatCount.getNotificationCount();
                    chatCount = notificationChatCount.getChatCount();
                    Gson gson = new Gson();
                    String jsonData = gson.toJson(notificationChatCount);
                    AppPreferences.putString(DashboardActivity.this, "app_notification_count_key", jsonData);
                    updateBadges(notificationCount, chatCount);
                }
            }
        });
    }

    /**
     * Fed by contentViewModel.fetchContent, which the scan branch of onActivityResult calls. Each
     * loaded content is put in a Bundle under "extra_content" and opens the content details
     * screen; a failure to start it is logged.
     */
    public final void observeContentDetails() throws Exception {
        contentViewModel.getLoadedContent().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                try {
                    Bundle b = new Bundle();
                    b.putParcelable("extra_content", content);
                    AppContentActivity.start(DashboardActivity.this, AppContentActivity.ScreenType.CONTENT_DETAILS, b);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Any fetch error from contentViewModel, such as a scanned code that matched nothing, ends in
     * a long no_data_found toast.
     */
    public final void observeContentError() {
        contentViewModel.getError().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                Toast.makeText(DashboardActivity.this, getString(StringResourceIds.no_data_found), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * LOADING calls startSession and LOADING_COMPLETED calls connectSession at once; null and any
     * other state are ignored.
     */
    public final void observeLoadingState() {
        contentViewModel.getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            startSession();
                            break;
                        case LOADING_COMPLETED:
                            connectSession();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Same mapping as observeLoadingState, but for the dashboard view model, and connectSession is
     * held back by 1500 ms after LOADING_COMPLETED.
     */
    public final void observeLoadingCompleted() {
        getDashboardViewModel().getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            startSession();
                            break;
                        case LOADING_COMPLETED:
                            try {
                                // A Handler built without a Looper binds to the calling thread;
                                // LiveData calls onChanged on the main thread, so the runnable
                                // runs there too.
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        connectSession();
                                    }
                                };
                                handler.postDelayed(runnable, 1500);
                            } catch (Exception e) {
                                logException(e);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Filters a non-empty content list against the ids kept under "key_milestone_list". The
     * preference read and filtering run on the io scheduler and the result is handled on the main
     * thread. Example: stored set {12.0} and contents with ids 12 and 15 leave only 15; an empty
     * stored set keeps every item. A non-empty result goes to the wish display and sets
     * pendingWish.
     */
    public final void observeMilestones() throws Exception {
        getDashboardViewModel().getContentListLiveData().observe(this, new Observer<List<Content>>() {
            @Override
            public void onChanged(final List<Content> contents) {
                if (contents != null && contents.size() > 0) {
                    Single.fromCallable(new Callable<ArrayList<Content>>() {
                        @Override
                        public ArrayList<Content> call() throws Exception {
                            LinkedHashSet<Double> aList = AppPreferences.getDoubleSet(DashboardActivity.this, "key_milestone_list");
                            Utilities.e("Milestonelist", aList.toString());
                            ArrayList<Content> contentNotViewedList = new ArrayList<>();
                            if (!aList.isEmpty()) {
                                for (int i = 0; i < contents.size(); i++) {
                                    Content content = contents.get(i);
                                    // The id is widened to double because the stored set holds
                                    // Double values, and contains compares boxed values by type as
                                    // well as value.
                                    if (!aList.contains((double) content.getId())) {
                                        contentNotViewedList.add(content);
                                    }
                                }
                            } else {
                                contentNotViewedList.addAll(contents);
                            }
                            return contentNotViewedList;
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<ArrayList<Content>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(ArrayList<Content> contents) {
                                    if (!contents.isEmpty()) {
                                        pendingWish = true;
                                        Utilities.showTodayWish(DashboardActivity.this, contents);
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failing preference read or filter is logged, and no wish
                                    // is shown.
                                    logException(e);
                                }
                            });

                }
            }
        });
    }

    public final void observeSecondaryError() {
        getDashboardViewModel().getNotificationErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {

            }
        });
    }

    /**
     * Runs only when AppPreferences.appReady is true. Branches are tried in order: first login
     * opens the profile setup unless "is_app_update_in_foreground" is set, in which case nothing
     * happens; then a login with notifications off, then notifications off with
     * shouldShowNotificationPrompt, both opening the permission screen; otherwise the tour gate.
     * Each screen launch sets pendingPermissionCheck so onResume retries the tour when the user
     * returns.
     */
    public final void checkPermissionsFlow() {
        if (AppPreferences.appReady) {
            if (isFirstLogin) {
                if (!AppPreferences.getBooleanPref(this, "is_app_update_in_foreground")) {
                    pendingPermissionCheck = true;
                    EditProfileInitialActivity.start(this, true);
                }
            } else if (fromLogin && !PermissionHelper.get(this).isNotificationEnabled()) {
                pendingPermissionCheck = true;
                startActivity(new Intent(this, NotificationPermissionActivityNew.class));
            } else if (!PermissionHelper.get(this).isNotificationEnabled() && shouldShowNotificationPrompt()) {
                pendingPermissionCheck = true;
                startActivity(new Intent(this, NotificationPermissionActivityNew.class));
            } else {
                showOverlayTour();
            }
        }
    }

    /**
     * Selects the first tab whose id is 2 in both the navigator and the bar, and clears any
     * pending switch. With no tabs yet, defer true records the request for observeBottomItems;
     * defer false drops it. If fragmentNavigator is still null the loop finds the tab but selects
     * nothing.
     */
    public void selectFeedTab(boolean defer) {
        if (bottomItems != null && bottomItems.size() > 0) {
            for (int i = 0; i < bottomItems.size(); i++) {
                if (bottomItems.get(i).getId() == 2) {
                    try {
                        if (fragmentNavigator != null) {
                            pendingFragmentSwitch = false;
                            fragmentNavigator.selectTab(i);
                            bottomNavigation.setCurrentItem(i);
                            break;
                        }
                    } catch (IndexOutOfBoundsException ie) {
                        // An index the navigator or bar does not yet have is logged, and the loop
                        // goes on to later items.
                        Utilities.Log(ie);
                    }
                }
            }
        } else {
            if (defer) {
                pendingFragmentSwitch = true;
            }
        }

    }

    /**
     * Stores the style as JSON under "app_dynamic_style", hands it to SessionManager, updates the
     * static AppPreferences.appStyle only when non-null, and rebuilds the tab bar colors. Any
     * exception is logged and skips the remaining steps, including the theme-changed post.
     */
    public void applyAppStyle(AppStyle appStyle) {
        try {
            AppPreferences.remove(this, "app_dynamic_style");
            Gson gson = new Gson();
            AppPreferences.putString(this, "app_dynamic_style", gson.toJson(appStyle));
            SessionManager.saveAppStyle(getApplicationContext(), appStyle);
            SessionManager.applyStyle(this, appStyle);
            if (appStyle != null) {
                AppPreferences.appStyle = appStyle;
            }
            applyTabBarColors();

            // Posting TRUE tells the screens observing getThemeChanged to repaint with the new style.
            getDashboardViewModel().getThemeChanged().postValue(Boolean.TRUE);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Both colors are parsed before either is applied, so a malformed string in either key makes
     * Color.parseColor throw, the exception is logged and the greeting keeps its current colors.
     */
    public final void applyToolbarColors3() {
        try {
            int backgroundColor = 0;
            int foregroundColor = 0;
            HashMap<String, String> dynamicStyleColors = ThemeHelper.loadStyle(this);
            if (dynamicStyleColors != null) {
                if (dynamicStyleColors.containsKey("app_toolbar_background_color")) {
                    backgroundColor = Color.parseColor(dynamicStyleColors.get("app_toolbar_background_color"));
                }
                if (dynamicStyleColors.containsKey("app_toolbar_foreground_color")) {
                    foregroundColor = Color.parseColor(dynamicStyleColors.get("app_toolbar_foreground_color"));
                }
            }
            // Zero marks an absent key here, so a style color of fully transparent black, which
            // also parses to 0, is not applied.
            if (backgroundColor != 0) {
                greetingsLayout.setBackgroundColor(backgroundColor);
            }
            if (foregroundColor != 0) {
                greetingsText.setTextColor(foregroundColor);
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    public final void applyThemeFromPrefs() {
        ActionHelper.applyTheme(this, AppPreferences.getThemeKey(this));
    }

    /**
     * Tabs with id 2 show a badge when chatsCount is above zero and tabs with id 4 when
     * notifications is above zero; other tabs are untouched. Each setBadgeVisible call has its own
     * catch, so a failure on one tab does not stop the others.
     */
    public final void updateBadges(int notifications, int chatsCount) {
        try {
            if (bottomNavigation != null) {
                for (int i = 0; i < bottomItems.size(); i++) {
                    if (bottomItems.get(i).getId() == 2) {
                        try {
                            if (chatsCount > 0) {
                                bottomNavigation.setBadgeVisible(true, i);
                            } else {
                                bottomNavigation.setBadgeVisible(false, i);
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    } else if (bottomItems.get(i).getId() == 4) {
                        try {
                            if (notifications > 0) {
                                bottomNavigation.setBadgeVisible(true, i);
                            } else {
                                bottomNavigation.setBadgeVisible(false, i);
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Reads the installed versionName and, when Utilities.compare reports it equal to or above
     * "2.2.0" (result 0 or 1), passes each of the four tour keys that isShown reports as false to
     * setShown with false. A missing package or a failed comparison is logged and the keys are
     * left alone.
     */
    public final void checkOverlayFlags() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo pInfo = manager.getPackageInfo(getPackageName(), 0);

            String currentVersion = pInfo.versionName;
            if (Utilities.compare(currentVersion, "2.2.0") == 1 || Utilities.compare(currentVersion, "2.2.0") == 0) {
                if (!TourOverlayHelper.isShown(this, "overlay_menu_recognition")) {
                    TourOverlayHelper.setShown("overlay_menu_recognition", false);
                }
                if (!TourOverlayHelper.isShown(this, "overlay_notification_config")) {
                    TourOverlayHelper.setShown("overlay_notification_config", false);
                }
                if (!TourOverlayHelper.isShown(this, "overlay_submit_recognition")) {
                    TourOverlayHelper.setShown("overlay_submit_recognition", false);
                }
                if (!TourOverlayHelper.isShown(this, "overlay_menu_social")) {
                    TourOverlayHelper.setShown("overlay_menu_social", false);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Session setup runs in this order before tracking and analytics. The share intent is handled
     * here only when the activity was not opened from login; after login, observePermissions
     * handles it through handleDeeplinkIntent.
     */
    public final void initAppHelpers() {
        SessionManager.initSession();
        SessionManager.initSessionData(this);
        SessionManager.handleIntent(this, getIntent());
        SessionManager.initTracking(this);
        SessionManager.initAnalytics();

        if (!fromLogin) {
            SessionManager.handleShareIntent(this, getIntent());
        }
    }

    public void setStatusBarColor3(int statusBarColor) throws Exception {
        // Window.setStatusBarColor exists from API 21, so devices below that skip the call.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(statusBarColor);
        } else if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Uses the stored selected-tab colors when the style has
     * "app_tab_bar_selected_background_color", otherwise the resource defaults. When that key is
     * present, the selected foreground key is parsed too, and a missing or malformed value throws
     * out to the caller. The status bar follows the toolbar background only when that key exists.
     */
    public final void applyTabBarColors() throws Exception {
        dynamicColors = ThemeHelper.loadStyle(this);
        if (dynamicColors != null) {
            if (dynamicColors.containsKey("app_tab_bar_selected_background_color")) {
                applyBottomNavColors(Color.parseColor(dynamicColors.get("app_tab_bar_selected_background_color")), Color.parseColor(dynamicColors.get("app_tab_bar_selected_foreground_color")));
            } else {
                applyBottomNavColors(getResources().getColor(ColorIds.blue_status_bar_bg), getResources().getColor(ColorIds.social_feed_username_color));
            }
            if (dynamicColors.containsKey("app_toolbar_background_color")) {
                setStatusBarColor3(Color.parseColor(dynamicColors.get("app_toolbar_background_color")));
            }
        } else {
            applyBottomNavColors(getResources().getColor(ColorIds.blue_status_bar_bg), getResources().getColor(ColorIds.social_feed_username_color));
        }
    }

    /**
     * Rebuilds the bar: colors and title mode are set, every item is removed and bottomItems
     * re-added, taps are locked, and the badges are set again from the cached counts. Nothing
     * happens while bottomItems is null. Only NumberFormatException is caught here; other
     * exceptions reach the caller.
     */
    public final void applyBottomNavColors(int selectedBGColor, int selectedFontColor) throws Exception {
        try {
            if (bottomItems != null) {
                bottomNavigation.setColoredModeColors(selectedFontColor, Color.BLACK);
                bottomNavigation.setAccentColor(selectedFontColor);
                bottomNavigation.setForceTint(true);
                bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
                bottomNavigation.removeAllItems();
                bottomNavigation.addItems(bottomItems);
                // tabs stay locked until the listener is set up after the delay below
                bottomNavigation.setClickable(false);
                bottomNavigation.setOnTabSelectedListener(null);
                // The timer fires on the main thread. Each rebuild starts its own timer, so
                // several rebuilds within four seconds each call setupTabListener, and each call
                // replaces the previous listener.
                Completable.timer(4, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        setupTabListener();
                    }
                });
                updateBadges(notificationCount, chatCount);
            }
        } catch (NumberFormatException e) {
            logException(e);
        }
    }

    /**
     * Unlocks the bar and installs the listener. Taps are ignored while the tour is active;
     * otherwise any open action mode is ended, a tap on the current tab calls reselect and a tap
     * on another tab selects it. The listener returns true in every case, including while the tour
     * blocks navigation.
     */
    public final void setupTabListener() {
        if (bottomNavigation != null) {
            bottomNavigation.setClickable(true);
            bottomNavigation.setOnTabSelectedListener(null);
            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    try {
                        if (!TourOverlayHelper.active) {
                            if (getActionMode() != null) {
                                finishActionMode();
                            }
                            if (wasSelected) {
                                fragmentNavigator.reselect();
                            } else {
                                fragmentNavigator.selectTab(position);
                            }
                        }
                    } catch (IndexOutOfBoundsException ie) {
                        logException(ie);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * True when the stored open count is below 31 and is either 3 or a multiple of 10, so the
     * counts 0, 3, 10, 20 and 30 qualify. Example: 20 gives true, 25 gives false, and 40 gives
     * false because it is not below 31.
     */
    public final boolean shouldShowNotificationPrompt() {
        return AppPreferences.getInt(this, "app_open_count_for_notifications_flow") < 31 &&
                (AppPreferences.getInt(this, "app_open_count_for_notifications_flow") == 3
                        || AppPreferences.getInt(this, "app_open_count_for_notifications_flow") % 10 == 0);
    }

    /**
     * Looks for ShareIntentData under "extra_param_result_key". An ACTION_VIEW link is handed to
     * SessionManager only after the user confirms the dialog; ACTION_SEND and ACTION_SEND_MULTIPLE
     * are handed over at once. A missing extra, a null value or any other action does nothing.
     */
    public final void handleDeeplinkIntent() {
        if (getIntent().hasExtra("extra_param_result_key")) {
            ShareIntentData sharedData = getIntent().getParcelableExtra("extra_param_result_key");
            if (sharedData != null && sharedData.getAction().equals(Intent.ACTION_VIEW)) {
                // show dialog before opening the intent
                ActionHelper.showConfirmDialog(this, new ActionHelper.AlertDialogListener() {
                            @Override
                            public void onConfirm() {
                                SessionManager.handleShareIntent(DashboardActivity.this, getIntent());
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, getResources().getString(StringResourceIds.information), getString(StringResourceIds.deeplink_dialog_message), getResources().getString(StringResourceIds.yes),
                        getResources().getString(StringResourceIds.no));
            } else if (sharedData != null && (sharedData.getAction().equals(Intent.ACTION_SEND) || sharedData.getAction().equals(Intent.ACTION_SEND_MULTIPLE))) {
                SessionManager.handleShareIntent(DashboardActivity.this, getIntent());
            }
        }
    }

    /**
     * Marks the greeting as running, styles the text over a translucent band when a background
     * image URL is stored, and loads the logo if one is given. With no background image and an
     * empty greeting the banner is skipped and the permission flow starts at once. With a
     * background image the banner is shown even for an empty greeting.
     */
    public final void showGreetingBanner(final String greeting, String logo) {
        greetingsShown = false;
        final String bgImageUrl = AppPreferences.getGreetingBackground(this);
        if (!TextUtils.isEmpty(bgImageUrl)) {
            Utilities.e("showGreetings" + " bgImageUrl", bgImageUrl);
            greetingsText.setBackgroundColor(ContextCompat.getColor(this, ColorIds.transparent_black_greetings));
            greetingsText.setTextColor(ContextCompat.getColor(this, ColorIds.white));
            ImageLoader.getInstance().load(DashboardActivity.this, bgImageUrl, greetingsImage);
        } else if (TextUtils.isEmpty(greeting)) {
            hideGreetingAndCheckPermissions();
            return;
        }

        if (!TextUtils.isEmpty(logo)) {
            ImageLoader.getInstance().load(DashboardActivity.this, logo, greetingsLogo);
        }

        // fade in from invisible to fully visible
        final AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(3000);

        // The worker thread only sleeps; both view changes are posted to the UI thread. The text
        // fades in over 3000 ms and the banner is hidden about 5000 ms after it appears.
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            greetingsLayout.setVisibility(View.VISIBLE);
                            greetingsText.setText(greeting);
                            greetingsText.startAnimation(animation);
                        }
                    });

                    Thread.sleep(5000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideGreetingAndCheckPermissions();
                        }
                    });

                } catch (Exception e) {
                    logException(e);

                }
            }
        };
        myThread.start();
    }

    /**
     * The tour proceeds only when isInitialized, isContentLoading and isTermsLoading are all
     * false, no pending flag is set and the greeting has finished; otherwise canShowOverlay is
     * reset to true. Callers include onResume and most observers, so it is called many times. A
     * run that gets through waits 1000 ms, calls connectSession, checks the lifecycle and
     * canShowOverlay, then waits another 1000 ms before showing the tour anchored to the bottom
     * bar.
     */
    public final void showOverlayTour() {
        try {
            if (!(viewModel.isInitialized()
                    || viewModel.isContentLoading()
                    || viewModel.isTermsLoading()
                    || pendingTermsCheck
                    || pendingPermissionCheck
                    || pendingWish) && greetingsShown) {
                if (canShowOverlay) {
                    // startSession is called only while some tour step is still unshown for an
                    // enabled feature: the social, notification and recognition keys together when
                    // notifications are enabled, or the chat key when chat is enabled.
                    // connectSession runs after the delay in every case.
                    if ((!TourOverlayHelper.isShown(this, "overlay_menu_social")
                            && !TourOverlayHelper.isShown(this, "overlay_menu_notification")
                            && SessionManager.isNotificationEnabled(this) &&
                            !TourOverlayHelper.isShown(this, "overlay_menu_recognition"))
                            || (SessionManager.isChatEnabled(this) && !TourOverlayHelper.isShown(this, "overlay_menu_chat"))
                            ) {

                        startSession();

                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectSession();
                            // A run that lands after the activity stopped being resumed resets the
                            // flag and returns, so a later call can start the tour again.
                            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                canShowOverlay = true;
                                return;
                            }

                            // Several runs may have been posted within one second; the first to
                            // get here clears the flag and the rest return. The flag stays false
                            // after the tour, so no further tour starts until a gate failure
                            // resets it.
                            if (!canShowOverlay) return;
                            canShowOverlay = false;
                            // While active is set, tab selection and navigateWithTransitions do
                            // nothing, so the tour cannot be skipped by switching tabs.
                            TourOverlayHelper.active = true;
                            try {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            TourOverlayHelper.show(DashboardActivity.this, bottomNavigation, new TourOverlayHelper.OnTourDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    // The target layout is looked up again here and
                                                    // hidden once the tour ends.
                                                    RelativeLayout targetLayout1 = findViewById(ViewIds.targetLayout);
                                                    targetLayout1.setVisibility(View.GONE);
                                                    // Clearing active unlocks the tabs and navigation
                                                    // that were blocked while the tour was on screen.
                                                    TourOverlayHelper.active = false;

                                                    overlayDismissed.postValue(Boolean.TRUE);
                                                }

                                            });


                                        } catch (Exception e) {
                                            // A failure to show the tour is printed, not logged,
                                            // and leaves TourOverlayHelper.active set and
                                            // canShowOverlay false.
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);

                            } catch (Exception e) {
                                Utilities.Log(e);
                            }
                        }
                    }, 1000);
                }

            } else {
                canShowOverlay = true;
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Each foreground event reloads notifications and, once, handles a campaign tracking result
     * from the launch intent. The extra is removed before use, so later foreground events and
     * observeHub, which runs the same handling, do not repeat it. A deep link containing "m-"
     * followed by a digit has "m-" removed before the content load, as "item/m-42" becoming
     * "item/42".
     */
    public final void subscribeWishFlag() {
        LifeCycleObserver.register(getApplication());
        LifeCycleObserver.foregroundEvents.subscribe(new io.reactivex.Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                foregroundDisposable = d;
            }

            @Override
            public void onNext(Boolean isForeground) {
                if (isForeground) {
                    Utilities.e("DashboardActivity", "subscribeFlagForWishApi");
                    getDashboardViewModel().loadNotifications();

                    if (getIntent() != null) {
                        boolean isActionExist = getIntent().getBooleanExtra("ACTION_EXIST", false);
                        CampaignTrackingResult result = getIntent().getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
                        if (result != null) {
                            getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");
                            if (isActionExist) {
                                String trackingUrl = result.getData().getAction().getDeepLink();
                                if (!TextUtils.isEmpty(trackingUrl)
                                        && Pattern.compile("(m)-\\d").matcher(trackingUrl).find()) {
                                    trackingUrl = trackingUrl.replace("m-", "");
                                    final String finalTrackingUrl = trackingUrl;
                                    // The content load waits 500 ms, and observeOn moves the
                                    // completion onto the main thread before loadContent is
                                    // called.
                                    Completable.timer(500, TimeUnit.MILLISECONDS)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new CompletableObserver() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                }

                                                @Override
                                                public void onComplete() {
                                                    getDashboardViewModel().loadContent(finalTrackingUrl);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                }
                                            });
                                }
                            }
                        }
                    }
                }
            }

            // Errors and completion of the foreground stream are not acted on.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Tab count for the navigator; bottomItems is created in onCreate before the navigator is set
     * up, so it is never null here.
     */
    @Override
    public int getContainerCount() {
        return bottomItems.size();
    }


    /**
     * Runs only when AppPreferences.shouldTrackAppOpen allows it. setAppOpened(false) is called,
     * the session start time and last-seen value are saved, a new session id is stored in
     * AppPreferences.sessionId, and an "app-open" event is sent.
     */
    public final void trackAppOpen() throws Exception {
        if (AppPreferences.shouldTrackAppOpen(this)) {
            Utilities.e("Dashboard", "AppOpen");
            AppPreferences.setAppOpened(this, false);
            AppPreferences.saveSessionStart(DashboardActivity.this);
            AppPreferences.saveLastSeen(this);
            AppPreferences.sessionId = AppPreferences.generateSessionId(this);
            analyticsViewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);
            analyticsViewModel.trackEvent(null, "app-open");

        }
    }

    /**
     * Null until setupFragmentNavigator has run.
     */
    public Fragment getCurrentFragment() {
        if (fragmentNavigator != null) {
            return fragmentNavigator.getCurrentFragment();
        }
        return null;
    }

    public AHBottomNavigation getBottomNavigationView() {
        return bottomNavigation;
    }

    /**
     * Ignored while the tour is active. Otherwise any action mode ends, the options ask for a back
     * stack entry with each given shared element, and the current fragment gets
     * onHiddenChanged(true) before the new one is pushed.
     */
    @Override
    public void navigateWithTransitions(Fragment fragment, List<ElementPair<View, String>> pairs) {
        if (!TourOverlayHelper.active) {
            if (getActionMode() != null) {
                finishActionMode();
            }
            TransitionOptions.Builder builder = TransitionOptions.Companion.newBuilder()
                    .setAddToBackStack(true);

            for (ElementPair<View, String> pair : pairs) {
                builder.addSharedElement(pair);
            }

            fragmentNavigator.getCurrentFragment().onHiddenChanged(true);
            fragmentNavigator.navigate(fragment, builder.build());
        }
    }

    /**
     * Only hashtag mentions navigate: a hashtag-filtered social feed is pushed with no shared
     * elements. Other link modes are ignored, and errors are logged.
     */
    @Override
    public void onMentionClicked(LinkMode mode, String theTags, SocialFeedDataModel item) {
        try {
            if (mode == LinkMode.MODE_HASHTAG) {
                ArrayList<ElementPair<View, String>> elementPairList = new ArrayList<ElementPair<View, String>>();

                Fragment frag = SocialFeedFragment.newInstanceForHashtag(theTags, item);
                navigateWithTransitions(frag, elementPairList);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Reloads the chat count on reconnect; a failure there is only printed, so the chat list's
     * connection indicator is still hidden when that tab is current.
     */
    @Override
    public void onConnected() {
        try {
            getDashboardViewModel().loadChatCount();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        if (fragmentNavigator.getCurrentFragment() instanceof ChatListFragment) {
            ((ChatListFragment) fragmentNavigator.getCurrentFragment()).hideConnectionIndicator();
        }
    }


    /**
     * Returns the same viewModel field as getPollViewModel.
     */
    public DashboardViewModel getDashboardViewModel() {
        return viewModel;
    }

    /** The view model that runs the new-items poll (the dashboard's own). */
    public DashboardViewModel getPollViewModel() {
        return viewModel;
    }

    /** Shows or hides the dot on the tabs of this item type (1 = social feed). */
    public void showTabIndicator(int tabItemType, boolean visible) {
        setTabBadgeVisible(tabItemType, visible);
    }

    /**
     * Called by the profile drawer after one of its rows was used: closes the drawer and rebuilds
     * the tabs, so tab titles follow a language change.
     */
    public void refresh() {
        // A drawer left open is closed first; any failure to rebuild the tabs is logged.
        try {
            if (isDrawerOpen()) {
                closeNavigationDrawer();
            }
            getDashboardViewModel().buildTabs(this, getBottomNavigationView().getItems());
        } catch (Exception e) {
            logException(e);
        }
    }

    public MutableLiveData<Boolean> getOverlayLiveData() {
        return overlayDismissed;
    }


    /**
     * Request 601 is the terms screen started in observeTermsOfService; a cancelled result goes to
     * handleUnauthorized. Request 308 only logs. For request 49374 with RESULT_OK, the
     * "qrCodeData" string is tracked as "code-scan", then opened as a deep link when valid or
     * fetched as content otherwise; a missing data intent shows no_data_found.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            if (resultCode == RESULT_CANCELED) {
                try {
                    handleUnauthorized();
                } catch (Exception e) {
                    logException(e);
                }
            }
        } else if (requestCode == 308) {
            Utilities.e("ContentShare", "ContentShare");
        } else if (requestCode == 49374) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String strResult = data.getStringExtra("qrCodeData");
                    try {
                        if (analyticsViewModel == null) {
                            analyticsViewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);
                        }
                        analyticsViewModel.trackEvent(null, "code-scan");
                    } catch (Exception e) {
                        logException(e);
                    }

                    if (!TextUtils.isEmpty(strResult) && DeepLinkHelper.isValidDeepLink(strResult)) {
                        // The check looks for "origin" anywhere in the text, so a link that
                        // contains that word anywhere is opened unchanged; others gain the scan
                        // origin through buildScanUrl.
                        if (!strResult.contains("origin")) {
                            strResult = buildScanUrl(strResult);
                        }
                        SessionManager.openUrl(this, strResult, "", false);
                    } else {
                        // An empty or invalid scan result also lands here; the outcome arrives
                        // through observeContentDetails or observeContentError.
                        contentViewModel.fetchContent(strResult, ActivityOrigin.SCAN.getValue());
                    }
                } else {
                    Toast.makeText(this, getString(StringResourceIds.no_data_found), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * An open drawer closes first; otherwise the navigator's back stack gets the press, and the
     * activity's default handling runs only when handleBack returns false.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isDrawerOpen()) {
                closeNavigationDrawer();
            } else if (!fragmentNavigator.handleBack()) {
                super.onBackPressed();
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the intent flags are read before initAppHelpers uses fromLogin, bottomItems
     * exists before the navigator can ask for its size, and init finds the views before the
     * greeting and buildTabs use them. Loading starts before the observers are registered;
     * LiveData passes its latest value to a new observer, so results posted in between still
     * arrive. Any exception logs and skips the rest of the setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionHelper.applyTheme(this, AppPreferences.getThemeKey(this));
        this.savedInstanceState = savedInstanceState;
        try {
            readIntentExtras();
            bottomItems = new ArrayList<>();
            applyThemeFromPrefs();
            Tracker.init();
            Tracker.getInstance(getApplication()).start();
            trackAppOpen();
            setupFragmentNavigator(savedInstanceState);
            init();
            ThemeHelper.loadStyleForActivity(this);
            checkOverlayFlags();
            initAppHelpers();
            showGreeting();
            viewModel.loadAppStyle();
            viewModel.loadHubAndPermissions(AppPreferences.selectedHubId);
            getDashboardViewModel().buildTabs(this, getBottomNavigationView().getItems());
            viewModel.startPolling();
            subscribeWishFlag();
            observeWishContent();
            observeWishError();
            observeLoadingCompleted();
            observeErrorToast();
            observeErrors();
            observeTermsOfService();
            observeHub();
            observeMilestones();
            observeSecondaryError();
            observePermissions();
            observeBottomItems();
            observeNotificationCount();
            observeStyle();
            observeContentDetails();
            observeLoadingState();
            observeContentError();
            observeOverlayFlag();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onDestroy() {
        // foregroundEvents is reached through the class and outlives this activity, so disposing
        // stops callbacks into a destroyed activity.
        if (foregroundDisposable != null) {
            foregroundDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so readIntentExtras, handleDeeplinkIntent and the campaign
        // handling keep reading the intent the activity was created with.
        SessionManager.handleIntent(this, intent);
    }

    @Override
    public void onPause() {
        try {
            // Pairs with the registration in onResume; an exception here, such as for a receiver
            // that was not registered, is printed and the pause goes on.
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // AppPreferences.needsRefresh is a one-shot request: cleared, then the tabs are rebuilt.
        // Each pending flag is cleared just before its showOverlayTour call, and the gate checks
        // all three, so with two flags set the first call still fails on the remaining flag and
        // only the last call can pass.
        super.onResume();
        try {
            getDashboardViewModel().loadChatCount();
            if (AppPreferences.needsRefresh) {
                AppPreferences.needsRefresh = false;
                getDashboardViewModel().buildTabs(this, getBottomNavigationView().getItems());
            }
            if (pendingTermsCheck) {
                pendingTermsCheck = false;
                showOverlayTour();

            }

            if (pendingPermissionCheck) {
                pendingPermissionCheck = false;
                showOverlayTour();
            }
            if (pendingWish) {
                pendingWish = false;
                showOverlayTour();
            }
            registerReceiver(notificationReceiver, new IntentFilter("action_notification_triggered"));
        } catch (Exception e) {
            logException(e);
        }
        // Kept outside the try so the keyboard is hidden even when the steps above fail.
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The navigator writes its tab state into the bundle; observeBottomItems passes the bundle
        // kept from onCreate back to restoreState once the tabs are known.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            fragmentNavigator.saveState(outState);
        }
    }

    /**
     * A flag changes only when its extra is present; otherwise it keeps its default of false.
     */
    public final void readIntentExtras() {
        try {
            if (getIntent() != null) {
                if (getIntent().hasExtra("is_first_login")) {
                    isFirstLogin = getIntent().getBooleanExtra("is_first_login", false);
                }
                if (getIntent().hasExtra("is_from_login")) {
                    fromLogin = getIntent().getBooleanExtra("is_from_login", false);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onFragmentTransition(Fragment fragment, FragmentNavigator.TransitionCallback transitionCallback) {

    }

    public void onTabReselected(int position) {

    }

    /** A conversation row of the messages tab was tapped: its room opens. */
    @Override
    public void onChatSelected(com.cybenex.chat.new_models.Message message) {
        com.cybenex.chat.activities.ChatActivity.startChatActivity(this, message, null);
    }

    @Override
    public void onReconnecting() {
        if (fragmentNavigator.getCurrentFragment() instanceof ChatListFragment) {
            ((ChatListFragment) fragmentNavigator.getCurrentFragment()).showReconnecting();
        }
    }

    /**
     * buildUpon keeps the existing query, so an input ending in "?id=5" becomes "?id=5&origin="
     * followed by the SCAN origin value, with the value encoded by Uri.Builder.
     */
    public final String buildScanUrl(String baseUrl) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendQueryParameter("origin", ActivityOrigin.SCAN.getValue());
        return builder.toString();
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_dashboard;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void retryRequest() {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    /**
     * Does nothing when no view has focus or the focused view has no window token.
     */
    public void hideKeyboard() {
        try {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            try {
                logException(e);
            } catch (Exception exc) {
                logException(exc);
            }
        }

    }

    /**
     * The activity supplies the fragments through getFragmentAt and getContainerCount, navigator
     * errors are only logged, and the selection handler moves the bar's highlight whenever the
     * navigator changes position itself, as on back navigation.
     */
    public final void setupFragmentNavigator(final Bundle savedInstanceState) {
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), ViewIds.framelayout_fragment_container);
        fragmentNavigator.setNavigationListener(this);
        fragmentNavigator.setFragmentProvider(this);
        fragmentNavigator.setBackStackEnabled(true);
        fragmentNavigator.setErrorListener(new ErrorListener() {
            @Override
            public void onError(String message, Throwable throwable) {
                Utilities.Log(throwable);
            }
        });
        fragmentNavigator.setDefaultTransition(TransitionOptions.Companion.newBuilder()
                .build());
        // Position 1 is only the fallback tab: restoreState(0, ...) in observeBottomItems shows the first tab.
        fragmentNavigator.setStartPosition(1);
        fragmentNavigator.setSelectionHandler(new ListenerAdapter(new SelectionListener() {
            @Override
            public void onSelect(int position, TransitionOptions transitionOptions) {
                bottomNavigation.setCurrentItem(position);
            }
        }));
    }

    @Override
    public Class<DashboardViewModel> getViewModelClass() {
        return DashboardViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }


    /**
     * Every tab whose id equals tabItemType gets the same visibility, and a failure on one tab is
     * logged without stopping the rest.
     */
    public void setTabBadgeVisible(int tabItemType, boolean visible) {
        try {
            if (bottomNavigation != null) {
                for (int i = 0; i < bottomItems.size(); i++) {
                    if (bottomItems.get(i).getId() == tabItemType) {
                        try {
                            bottomNavigation.setBadgeVisible(visible, i);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * A non-null permission set is stored as JSON under "app_dynamic_options", after-login deep
     * link handling runs, and the tabs are rebuilt one second later so buildTabs runs after the
     * options were stored.
     */
    public final void observePermissions() {
        getDashboardViewModel().getPermissionsData().observe(this, new Observer<AppPermissions>() {
            @Override
            public void onChanged(AppPermissions appPermissions) {
                if (appPermissions != null) {
                    try {
                        AppPreferences.remove(DashboardActivity.this, "app_dynamic_options");
                        Gson gson = new Gson();
                        String jsonData = gson.toJson(appPermissions);

                        AppPreferences.putString(DashboardActivity.this, "app_dynamic_options", jsonData);

                        if (fromLogin) {
                            handleDeeplinkIntent();
                        }
                        Utilities.e("AppPermissions", "JSON    " + jsonData);
                        Handler h = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                try {
                                    getDashboardViewModel().buildTabs(DashboardActivity.this, getBottomNavigationView().getItems());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        h.postDelayed(r, 1000);
                    } catch (Exception e) {
                        logException(e);
                    }

                }
            }
        });
    }

    /**
     * Permission load errors go to handleError; an exception thrown there is logged.
     */
    public final void observeErrors() {
        getDashboardViewModel().getPermissionsErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    handleError(throwable);
                } catch (Exception e) {
                    logException(e);
                }

            }
        });
    }

    /**
     * Only a non-null style is applied; a null value is ignored.
     */
    public final void observeStyle() {
        getDashboardViewModel().getStyleData().observe(this, new Observer<AppStyle>() {
            @Override
            public void onChanged(AppStyle appStyle) {
                if (appStyle != null) {
                    try {
                        applyAppStyle(appStyle);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * When the terms are not accepted, the terms screen starts for request 601 and
     * pendingTermsCheck is set, so the showOverlayTour call right after fails the gate; onResume
     * clears the flag and retries when the user returns.
     */
    public final void observeTermsOfService() {
        getDashboardViewModel().getTermsLiveData().observe(this, new Observer<AppTermsOfService>() {
            @Override
            public void onChanged(AppTermsOfService appTermsOfService) {
                if (appTermsOfService != null) {
                    try {
                        if (!appTermsOfService.isAccepted()) {
                            pendingTermsCheck = true;
                            Intent i = new Intent(DashboardActivity.this, TermsOfServiceActivity.class);
                            startActivityForResult(i, 601);
                        }
                        showOverlayTour();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * The shared list is refilled in place, the bar is recolored and rebuilt, and the navigator
     * restores at position 0 from the saved bundle. A pending feed-tab request is then served with
     * defer false, so an empty list does not set the flag again. The tour gate runs last.
     */
    public final void observeBottomItems() throws Exception {
        getDashboardViewModel().getTabsLiveData().observe(this, new Observer<ArrayList<TabItem>>() {
            @Override
            public void onChanged(ArrayList<TabItem> bottomItemArrayList) {
                if (bottomItemArrayList != null) {
                    try {
                        bottomItems.clear();
                        bottomItems.addAll(bottomItemArrayList);
                        applyTabBarColors();
                        Utilities.e("AppPermissions", "Final bottom items " + (bottomItems != null ? (bottomItems.size() + "") : "0"));
                        if (fragmentNavigator != null) {
                            if (pendingFragmentSwitch) {
                                fragmentNavigator.restoreState(0, savedInstanceState);
                                selectFeedTab(false);
                            } else {
                                fragmentNavigator.restoreState(0, savedInstanceState);
                            }
                            Utilities.e("AppPermissions", "Final bottom items initialized");
                        }
                        showOverlayTour();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * Opens the room the same way as onChatSelected.
     */
    @Override
    public void openChat(Message message) {
        ChatActivity.startChatActivity(this, message, null);
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void onFragmentSelected(Fragment fragment, int position) {

    }

    /**
     * General dashboard errors go to handleError.
     */
    public final void observeErrorToast() {
        getDashboardViewModel().getErrorData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Stores the hub, then decides whether this call may run the tour. A hub without features
     * counts as matching the view model's feed and chat state. When the user is logged in with a
     * valid session, the tour is skipped here, notifications reload and any campaign tracking
     * result left in the intent is handled as in subscribeWishFlag.
     */
    public final void observeHub() throws Exception {
        getDashboardViewModel().getHubLiveData().observe(this, new Observer<AppHub>() {
            @Override
            public void onChanged(AppHub appHub) {
                if (appHub != null) {
                    try {
                        AppPreferences.remove(DashboardActivity.this, "app_dynamic_hub");
                        AppPreferences.saveAppHub(DashboardActivity.this, appHub);
                        boolean shouldShowOverlay = true;
                        try {
                            // no overlay when the feed or chat availability differs from the hub features
                            if ((!getDashboardViewModel().isFeedEnabled() && appHub.getFeatures() != null && appHub.getFeatures().isFeedEnabled())
                                    || (getDashboardViewModel().isFeedEnabled() && appHub.getFeatures() != null && !appHub.getFeatures().isFeedEnabled())
                                    || (!getDashboardViewModel().isChatEnabled() && appHub.getFeatures() != null && appHub.getFeatures().isChatEnabled())
                                    || (getDashboardViewModel().isChatEnabled() && appHub.getFeatures() != null && !appHub.getFeatures().isChatEnabled())) {
                                shouldShowOverlay = false;
                            } else {
                                shouldShowOverlay = true;
                            }


                            if (AppPreferences.isLoggedIn && SessionManager.isSessionValid(DashboardActivity.this)) {
                                shouldShowOverlay = false;
                                getDashboardViewModel().loadNotifications();

                                if (getIntent() != null) {
                                    boolean isActionExist = getIntent().getBooleanExtra("ACTION_EXIST", false);
                                    CampaignTrackingResult result = getIntent().getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
                                    if (result != null) {
                                        getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");
                                        if (isActionExist) {
                                            String trackingUrl = result.getData().getAction().getDeepLink();

                                            if (!TextUtils.isEmpty(trackingUrl)
                                                    && Pattern.compile("(m)-\\d").matcher(trackingUrl).find()) {
                                                trackingUrl = trackingUrl.replace("m-", "");
                                                final String finalTrackingUrl = trackingUrl;
                                                Completable.timer(500, TimeUnit.MILLISECONDS)
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new CompletableObserver() {
                                                            @Override
                                                            public void onSubscribe(Disposable d) {
                                                            }

                                                            @Override
                                                            public void onComplete() {
                                                                getDashboardViewModel().loadContent(finalTrackingUrl);
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            }

                            if (shouldShowOverlay) {
                                showOverlayTour();
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * Finds the views and brings the greeting banner in front of the fragment container. The click
     * listener on targetLayout does nothing, but because the layout has a listener it consumes
     * taps while it is visible. The greeting colors are applied only after the views exist.
     */
    public final void init() throws Exception {
        contentViewModel = ViewModelProviders.of(this).get(ContentViewModel2.class);
        bottomNavigation = findViewById(ViewIds.bottom_navigation_dashboard);
        FrameLayout frameLayout = findViewById(ViewIds.framelayout_fragment_container);
        greetingsLayout = findViewById(ViewIds.rlGreetings);
        greetingsLayout.bringToFront();
        targetLayout = findViewById(ViewIds.targetLayout);
        targetLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }));
        greetingsText = findViewById(ViewIds.tvGreetings);
        greetingsText.setTypeface(TypefaceHelper.getInstance().getTypeface(this));
        greetingsImage = findViewById(ViewIds.ivGreetings);
        greetingsLogo = findViewById(ViewIds.ivGreetingLogo);
        applyToolbarColors3();

    }

    /**
     * Only a TRUE value runs the tour gate.
     */
    public final void observeOverlayFlag() {
        getDashboardViewModel().getContentFailedLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    showOverlayTour();
                }
            }
        });
    }

    /**
     * Hours 5 to 11 give the morning greeting, 12 to 16 the afternoon, 17 and 18 the evening, and
     * every other hour hello; for example, hour 18 gives the evening greeting. Each greeting shows
     * only while its preference key is unset, and the key is set right after the banner starts.
     * The text always contains the newline, so showGreetingBanner never gets an empty greeting
     * from here. An already-shown greeting marks greetingsShown at once so the tour gate can pass.
     */
    public final void showGreeting() {
        Calendar c = Calendar.getInstance();
        String logo = AppPreferences.getGreetingLogo(this);
        int timeOfDay = c.get(Calendar.HOUR_OF_DAY);
        if (timeOfDay >= 5 && timeOfDay < 12) {
            if (!AppPreferences.getBooleanPref(this, "greetings_good_morning")) {
                showGreetingBanner(getString(StringResourceIds.goodmorning) + "\n" + SessionManager.getGreetingName(this), logo);
                AppPreferences.putBoolean(this, "greetings_good_morning", true);
            } else {
                greetingsShown = true;
            }

        } else if (timeOfDay >= 12 && timeOfDay < 17) {
            if (!AppPreferences.getBooleanPref(this, "greetings_good_afternoon")) {
                showGreetingBanner(getString(StringResourceIds.goodafternoon) + "\n" + SessionManager.getGreetingName(this), logo);
                AppPreferences.putBoolean(this, "greetings_good_afternoon", true);
            } else {
                greetingsShown = true;
            }
        } else if (timeOfDay >= 17 && timeOfDay < 19) {
            if (!AppPreferences.getBooleanPref(this, "greetings_good_evening")) {
                showGreetingBanner(getString(StringResourceIds.goodevening) + "\n" + SessionManager.getGreetingName(this), logo);
                AppPreferences.putBoolean(this, "greetings_good_evening", true);
            } else {
                greetingsShown = true;
            }
        } else {
            if (!AppPreferences.getBooleanPref(this, "greetings_hello")) {
                showGreetingBanner(getString(StringResourceIds.hello) + "\n" + SessionManager.getGreetingName(this), logo);
                AppPreferences.putBoolean(this, "greetings_hello", true);
            } else {
                greetingsShown = true;
            }
        }
    }

    /**
     * Ends the greeting and moves on to the permission flow, which opens a permission screen or
     * ends in the tour gate.
     */
    public final void hideGreetingAndCheckPermissions() {
        greetingsLayout.setVisibility(View.GONE);
        greetingsShown = true;
        checkPermissionsFlow();
    }

    /**
     * Refreshes the chat count when an "action_notification_triggered" broadcast arrives; it is
     * registered only between onResume and onPause.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                getDashboardViewModel().loadChatCount();
            } catch (Exception e) {
                logException(e);
            }
        }
    };
}
