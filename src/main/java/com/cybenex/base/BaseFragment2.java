package com.cybenex.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cybenex.chat.new_models.Message;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeHelper;
import preferences.AppPreferences;
import transition.ElementPair;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Base of the app's screens hosted in the dashboard. It is BaseFragment (view model, error and
 * empty-state handling, loaders, theming) under the hook names the screens implement
 * (getLayoutId, retry, shouldShowToast, onThemeUpdated, onSocketConnected ...), plus the
 * NavigationListener of the host activity that pushes detail screens with shared elements.
 *
 * @param <V> the screen's view model
 */
public abstract class BaseFragment2<V extends androidx.lifecycle.ViewModel> extends BaseFragment<V> {

    /**
     * Implemented by the host activity: opens a fragment on top of the current one, with shared
     * elements for the transition. navigate, navigateTo and openFragment are the same call.
     */
    public interface NavigationListener {

        void navigateWithTransitions(Fragment fragment, List<ElementPair<View, String>> sharedElements);

        void openChat(Message message);

        void onConnected();

        /**
         * All four defaults only convert the pairs and forward them to navigateWithTransitions.
         * Overriding one of them changes only that name.
         */
        default void navigate(Fragment fragment, List<? extends Pair<View, String>> sharedElements) {
            navigateWithTransitions(fragment, toElementPairs(sharedElements));
        }

        default void navigateTo(Fragment fragment, List<? extends Pair<View, String>> sharedElements) {
            navigateWithTransitions(fragment, toElementPairs(sharedElements));
        }

        default void openFragment(Fragment fragment, List<? extends Pair<View, String>> sharedElements) {
            navigateWithTransitions(fragment, toElementPairs(sharedElements));
        }

        default void addFragment(Fragment fragment, List<? extends Pair<View, String>> sharedElements) {
            navigateWithTransitions(fragment, toElementPairs(sharedElements));
        }
    }

    /**
     * A null list gives an empty list. Pairs that are already ElementPair are reused, and any
     * other pair is copied from its first and second.
     */
    static List<ElementPair<View, String>> toElementPairs(List<? extends Pair<View, String>> pairs) {
        List<ElementPair<View, String>> result = new ArrayList<>();
        if (pairs != null) {
            for (Pair<View, String> pair : pairs) {
                result.add(pair instanceof ElementPair ? (ElementPair<View, String>) pair : new ElementPair<>(pair.first, pair.second));
            }
        }
        return result;
    }

    /** The host activity when it can navigate; null otherwise. navigator, fragmentNavigator and screenNavigator are the same host. */
    public NavigationListener navigationListener;
    /**
     * These four fields always hold the same host. They are set together in onAttach and cleared
     * together in onDetach.
     */
    public NavigationListener navigator;
    public NavigationListener fragmentNavigator;
    public NavigationListener screenNavigator;

    /** The inflated layout of the screen (the same view as root). */
    public View rootView;
    /**
     * parentView is the same view as rootView.
     */
    public View parentView;

    /** Layout of the screen. */
    public abstract int getLayoutId();

    /** Loads the screen's data again (the try-again button, connectivity coming back). */
    public abstract void retry();

    /** True when errors should be shown as toasts instead of the empty-state panel (default). */
    public boolean shouldShowToast() {
        return false;
    }

    /** A permission the screen asked for was granted; screens that ask for none ignore it. */
    public void onPermissionGranted(int requestCode) {
    }

    /** A permission the screen asked for was refused; screens that ask for none ignore it. */
    public void onPermissionDenied(int requestCode) {
    }

    /** The hub style changed: re-apply colours (screens that keep no own colours ignore it). */
    public void onThemeUpdated() {
    }

    /** The chat socket connected / disconnected; screens that do not use it ignore both. */
    public void onSocketConnected() throws Exception {
    }

    public void onSocketDisconnected() throws Exception {
    }

    /**
     * Optional hooks some screens implement; the base itself does nothing in them: first data
     * load / refresh of a hosted page, a message to show, an unused pull-to-refresh, media upload
     * progress, screen tracking, toolbar setup, a refresh of the whole screen.
     */
    public void onLoadData() throws Exception {
    }

    public void onRefreshData() throws Exception {
    }

    /** The hosted page was refreshed (screens that keep no page state ignore it). */
    public void onPageRefreshed() {
    }

    /** Whether the screen already shows data (a list screen then keeps it on screen while loading). */
    public boolean hasData() {
        // Returning false means a list screen is treated as having nothing to keep on screen while
        // it loads.
        return false;
    }

    public void showMessage(int msgId) {
    }

    public void onUnusedRefresh() throws Exception {
    }

    public void onMediaProgress(int totalMediaItem, int completed, boolean done, boolean centerCrop) {
    }

    public void trackScreen() {
    }

    public void setupToolbar() throws Exception {
    }

    public void onRefresh() {
    }

    /**
     * The overrides below map BaseFragment's hook names onto the names the screens implement. They
     * add no behaviour of their own.
     */
    @Override
    public int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    public void retryLoad() {
        retry();
    }

    @Override
    public boolean shouldUseToastForErrors() {
        return shouldShowToast();
    }

    @Override
    public void onThemeChanged() {
        onThemeUpdated();
    }

    @Override
    public void onSocketConnect() throws Exception {
        // The base handling runs before the screen's hook, and a failure in the base skips the
        // hook. Disconnect follows the same order.
        super.onSocketConnect();
        onSocketConnected();
    }

    @Override
    public void onSocketDisconnect() throws Exception {
        super.onSocketDisconnect();
        onSocketDisconnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Both fields point at the view that super built. Neither is set before onCreateView runs.
        rootView = view;
        parentView = view;
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement NavigationListener leaves all four fields null, so
        // callers must check for null, as refreshDashboard does.
        if (context instanceof NavigationListener) {
            navigationListener = (NavigationListener) context;
            navigator = navigationListener;
            fragmentNavigator = navigationListener;
            screenNavigator = navigationListener;
        }
    }

    @Override
    public void onDetach() {
        // The fields are cleared so that a detached fragment holds no reference to the activity.
        super.onDetach();
        navigationListener = null;
        navigator = null;
        fragmentNavigator = null;
        screenNavigator = null;
    }

    public int getToolbarBgColor() {
        return getToolbarBackgroundColor();
    }

    public int getToolbarFgColor() {
        return getToolbarForegroundColor();
    }

    /** The hub's primary colour. */
    public int getPrimaryColor() {
        return ThemeHelper.getPrimaryColor(getContext());
    }

    /** The status bar takes the toolbar colour. */
    public int getDefaultStatusBarColor() {
        return getToolbarBackgroundColor();
    }

    public void applyStatusBarColor() {
        Activity activity = getActivity();
        // Nothing happens when the fragment is not attached to an activity.
        if (activity != null) {
            activity.getWindow().setStatusBarColor(getDefaultStatusBarColor());
        }
    }

    /** Opens this app's page in the system settings; the return comes to onActivityResult with requestCode. */
    public void openAppSettings(int requestCode) {
        // The settings page is chosen by a package: URI carrying this app's package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }

    /** Reads the hub colours again and lets the screen re-apply them. */
    public void refreshTheme() {
        // A failure is logged, not thrown. If applyThemeColors throws, onThemeUpdated does not
        // run.
        try {
            applyThemeColors();
            onThemeUpdated();
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /** The progress bar alone, without the shimmer placeholder. */
    public void showCircularLoader() {
        // The progress bar is brought to the front so the content does not cover it. A layout
        // without pbLoadingData shows nothing.
        if (pbLoadingData != null) {
            pbLoadingData.bringToFront();
            pbLoadingData.setVisibility(View.VISIBLE);
        }
    }

    public void hideCircularLoader() {
        if (pbLoadingData != null) {
            pbLoadingData.setVisibility(View.GONE);
        }
    }

    public void showSurveyLoader() {
        showLoader();
    }

    /** Shows an error the way its type asks for (see handleError). */
    public void showErrorView(Throwable throwable) {
        handleError(throwable);
    }

    public void tintMenuIconsDefault(Menu menu) {
        tintMenuIcons(menu);
    }

    public void styleMenu(Menu menu) {
        tintMenuIcons(menu);
    }

    /** Asks the host dashboard to reload its counts (badges) after this screen changed them. */
    public void refreshDashboard() {
        if (navigationListener != null) {
            // The host's onConnected serves as the signal to reload the dashboard counts. Nothing
            // happens while the fragment is detached.
            navigationListener.onConnected();
        }
    }

    /** Opens the signed-in user's own profile (the user icon of a screen's toolbar). */
    public void openUserProfile(Activity activity) {
        ActionHelper.openUserProfile(activity, AppPreferences.getUserId(activity), false);
    }

    public void navigateBack(FragmentActivity activity) {
        // A null activity is ignored.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** Logs a failure of the screen. */
    public void logError(Throwable throwable) {
        logThrowable(throwable);
    }

    public static void logMessage(String message) {
        Utilities.e("BaseFragment2", message);
    }
}
