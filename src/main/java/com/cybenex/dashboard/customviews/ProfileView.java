/*
 * Builds the dashboard's profile screen as a view and fills it from a user record, app permission
 * settings stored as JSON in preferences, the app hub and the app style labels. init inflates the
 * layout, binds views, then subscribes to the activity-scoped ProfileViewModel and the dashboard
 * view model, so data flows from LiveData observers into setData, setAppReferral and
 * setChangePassword. User edits made elsewhere arrive through a local broadcast receiver and take
 * the same setData path. Most clicks open another screen and then ask the DashboardActivity to
 * refresh. A language change restarts the activity once the view model reports the updated user.
 */
package com.cybenex.dashboard.customviews;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import viewmodels.ProfileViewModel;

import settings.callback.LanguageListener;

import com.google.gson.Gson;
import com.cybenex.app.activities.ChangePasswordActivity;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.AdminManageActivity;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import leaderboard.LeaderboardScreen;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyleRewardLabel;
import com.cybenex.network.LoadingState;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.cybenex.settings.models.Language;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import app.analytics.AnalyticsViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.util.ClickListenerWrapper;

import androidx.core.app.NotificationManagerCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import dialogs.LanguageDialog;
import logout.LogoutCallback;
import logout.LogoutHelper;
import points.PointsInfoScreen;
import preferences.AppPreferences;

public class ProfileView extends RelativeLayout implements LanguageListener, View.OnClickListener {
    public TextView nameText;
    public TextView designationText;
    public RelativeLayout titleContainer;
    public AppStyle appStyle;
    public CustomProfileOptionsView postsOption;
    public CustomProfileOptionsView tangoRewardsOption;
    public CustomProfileOptionsView hubRewardsOption;
    public CustomProfileOptionsView torbeFenOption;
    public CustomProfileOptionsView editProfileOption;
    public CustomProfileOptionsView recognitionsOption;
    public UserProfileImageView profileImage;
    public LinearLayout myProfileLayout;
    public LinearLayout profileLoaderLayout;
    /**
     * Last non-null user passed to setData; stays null until the first profile arrives, so click
     * handlers that read it check for null first.
     */
    public UserData userData;
    public Context context;
    public TextView pointsValueText, pointsTitleText;
    public TextView earnPointsText;
    public TextView usdText;
    /**
     * Scoped to the hosting activity through ViewModelProviders, so other views of the same
     * activity get the same instance.
     */
    public ProfileViewModel dashboardViewModel;
    public CardView pointsCard;
    public ImageView loadingImage;
    public AnimationDrawable loadingAnimation;
    /**
     * Created empty in bindViews and refilled in place by observeLanguages, so the LanguageDialog,
     * which is handed this same list, sees its selection flags.
     */
    public ArrayList<Language> languages;
    /**
     * Used here only to record the logout event in showLogoutDialog.
     */
    public AnalyticsViewModel profileViewModel;
    public CustomProfileOptionsView leaderboardOption;
    public RelativeLayout logoutLayout;
    public CustomProfileOptionsView languagesOption;
    public CustomProfileOptionsView notificationsOption;
    public CustomProfileOptionsView changePasswordOption;
    public CustomProfileOptionsView termsOption;
    public CustomProfileOptionsView aboutOption;
    public LinearLayout secParentLayout;
    public LinearLayout pointsParentLayout;
    public LinearLayout pointInrLayout;
    public CustomProfileOptionsView referOption;
    public LinearLayout referLayout;
    public TextView versionText;
    public LinearLayout adminLayout;
    /**
     * Set and registered in bindViews. Unregistered on detach and registered again on attach.
     */
    public LocalBroadcastManager broadcastManager;

    /**
     * Reloads the profile when an edited user is broadcast
     */
    public final BroadcastReceiver userEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action filter and the extra key are the same string; an intent without the int
            // extra reads as -1 and is ignored, and only the value 108 reloads the profile.
            if (intent.getIntExtra("extra_user_edit_action", -1) == 108) {
                try {
                    // A missing or unreadable parcel is caught below and logged, so a bad
                    // broadcast cannot crash the screen.
                    UserData userData = intent.getParcelableExtra("extra_user");
                    if (userData != null)
                        setData(userData);
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        }
    };

    public ProfileView(Context context) {
        super(context);
        // setContext runs first because init reads the context field right away; a null context
        // throws NullPointerException before any inflation.
        setContext(context);
        init();
    }

    private DashboardActivity getActivity() {
        // Throws ClassCastException when the view is built with any other context, so this view
        // can only live inside a DashboardActivity.
        return (DashboardActivity) context;
    }

    private void getDashboardViewModelAndObserve() {
        try {
            // The instanceof test cannot fail once getActivity's cast has succeeded; the real
            // guard is the null check on the dashboard view model.
            if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
                ((DashboardActivity) getActivity()).getDashboardViewModel().getThemeChanged().observe(getActivity(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isTheme) {
                        // Only a true emission reloads the theme, so false or null values leave
                        // the current colors in place.
                        if (isTheme != null && isTheme) {
                            try {
                                // The theme is reloaded before applyThemeColors so the recolor
                                // reads the fresh primary and text colors.
                                ThemeHelper.reloadTheme(context);
                                applyThemeColors();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private void setContext(Context context) throws NullPointerException {
        Objects.requireNonNull(context);
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a user to every section of the screen, after first syncing the notification row with
     * the system setting. A null user hides all reward, points, recognition and post rows.
     * Failures in the permission, points and label block are caught inside so the name, image,
     * designation and admin parts still run.
     */
    private void setData(UserData userData) throws Exception {
        try {
            // The notification title is refreshed on every call because the user can switch
            // notifications in system settings while this view exists.
            boolean notification = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
            if (!notification) {
                notificationsOption.setTitle(getResources().getString(StringResourceIds.enable_notification));
                notificationsOption.setErrorMessage(getResources().getString(StringResourceIds.enable_notification_settings_msg));
            } else {
                notificationsOption.setTitle(getResources().getString(StringResourceIds.configure_notification));
                notificationsOption.setErrorMessage(null);
            }
            if (userData != null) {
                this.userData = userData;
                try {
                    // Permissions come from a JSON string in preferences; an empty string or a
                    // null parse hides both posts and recognitions.
                    String jsonObject = AppPreferences.getString(getActivity(), "app_dynamic_options");
                    if (!TextUtils.isEmpty(jsonObject)) {
                        Gson gson = new Gson();
                        AppPermissions permissions = gson.fromJson(jsonObject, AppPermissions.class);
                        if (permissions != null) {
                            // Posts need a session access flag and a matching enabled permission,
                            // for example posts access with the user posts permission enabled
                            // shows the row even when the posts permission is null.
                            if (SessionManager.hasPostsAccess(getActivity()) || SessionManager.hasUserPostsAccess(getActivity())) {
                                if (permissions.getPostsPermission() != null && permissions.getPostsPermission().isEnabled() || permissions.getUserPostsPermission() != null && permissions.getUserPostsPermission().isEnabled())
                                    postsOption.setVisibility(VISIBLE);
                                else
                                    postsOption.setVisibility(View.GONE);
                            } else
                                postsOption.setVisibility(View.GONE);
                            if (SessionManager.hasRecognitionAccess(getActivity()))
                                if (permissions.getRecognitionPermission() != null && permissions.getRecognitionPermission().isVisible()) {
                                    recognitionsOption.setVisibility(VISIBLE);
                                } else {
                                    recognitionsOption.setVisibility(View.GONE);
                                }
                            else {
                                recognitionsOption.setVisibility(View.GONE);
                            }
                        } else {
                            recognitionsOption.setVisibility(View.GONE);
                            postsOption.setVisibility(View.GONE);
                        }
                    } else {
                        recognitionsOption.setVisibility(View.GONE);
                        postsOption.setVisibility(View.GONE);
                    }
                    // Three cases decide the points card: with points and value both enabled and
                    // points above zero, the card shows the count and the value text; with only
                    // points enabled and points above zero, it shows the count and hides the
                    // secondary and INR parts; every other case, including zero points, hides the
                    // card.
                    if (userData.getRewardSettings() != null && userData.getRewardSettings().isPointsEnabled() && userData.getRewardSettings().isPointsValueEnabled()) {
                        pointsCard.setVisibility(View.VISIBLE);
                        // Example: a user with 0 points and both flags enabled still gets a hidden
                        // card.
                        if (userData.getPoints() > 0) {
                            pointsTitleText.setText(getActivity().getString(StringResourceIds.points));
                            earnPointsText.setText(StringResourceIds.see_how_you_earn_points);
                            pointsValueText.setText(String.valueOf(userData.getPoints()));
                            usdText.setText(userData.getPointsValue());
                        } else {
                            pointsCard.setVisibility(View.GONE);
                        }

                    } else if (userData.getRewardSettings() != null && userData.getRewardSettings().isPointsEnabled() && !userData.getRewardSettings().isPointsValueEnabled()) {
                        if (userData.getPoints() > 0) {
                            pointsCard.setVisibility(View.VISIBLE);
                            pointsParentLayout.setVisibility(View.VISIBLE);
                            pointsTitleText.setText(getActivity().getString(StringResourceIds.points));
                            pointsValueText.setText(String.valueOf(userData.getPoints()));
                            secParentLayout.setVisibility(GONE);
                            pointInrLayout.setVisibility(GONE);
                        } else {
                            pointsCard.setVisibility(View.GONE);
                        }
                    } else if (userData.getRewardSettings() != null && !userData.getRewardSettings().isPointsEnabled() && userData.getRewardSettings().isPointsValueEnabled()) {
                        pointsCard.setVisibility(View.GONE);
                    } else {
                        pointsCard.setVisibility(View.GONE);
                    }
                    if (SessionManager.hasRewardsAccess(getActivity()) && userData.getRewardSettings() != null && userData.getRewardSettings().isTorbeFenEnabled())
                        torbeFenOption.setVisibility(VISIBLE);
                    else
                        torbeFenOption.setVisibility(View.GONE);
                    // When the user lacks rewards access or has no reward settings, the hub and
                    // Tango rows keep whatever visibility they already had.
                    if (SessionManager.hasRewardsAccess(getActivity()) && userData.getRewardSettings() != null) {
                        if (userData.getRewardSettings().isHubRewardsEnabled())
                            hubRewardsOption.setVisibility(VISIBLE);
                        else
                            hubRewardsOption.setVisibility(View.GONE);
                        if (userData.getRewardSettings().isTangoRewardsEnabled())
                            tangoRewardsOption.setVisibility(VISIBLE);
                        else
                            tangoRewardsOption.setVisibility(View.GONE);
                    }
                    appStyle = SessionManager.getAppStyle(getActivity());
                    // The outer test checks only that the first label has a reward label; the loop
                    // then searches every label for the current language code.
                    if (appStyle != null && appStyle.getLabels() != null && appStyle.getLabels().size() > 0 && appStyle.getLabels().get(0).getRewardLabel() != null) {
                        AppStyleRewardLabel rewardLabel = null;
                        String locale = AppPreferences.languageCode;
                        // There is no break, so when several labels match the language the last
                        // one wins; for labels en and fr with language code fr, the fr reward
                        // label is used.
                        for (int i = 0; i < appStyle.getLabels().size(); i++) {
                            if (appStyle.getLabels().get(i) != null && !TextUtils.isEmpty(appStyle.getLabels().get(i).getLanguage()) && locale.equalsIgnoreCase(appStyle.getLabels().get(i).getLanguage()))
                                rewardLabel = appStyle.getLabels().get(i).getRewardLabel();
                        }
                        // Custom titles replace the defaults only when a matching label exists and
                        // the title is non-empty; otherwise the layout's titles stay.
                        if (rewardLabel != null && !TextUtils.isEmpty(rewardLabel.getHubRewardsTitle())) {
                            hubRewardsOption.setTitle(rewardLabel.getHubRewardsTitle());
                        }

                        if (rewardLabel != null && !TextUtils.isEmpty(rewardLabel.getTangoRewardsTitle())) {
                            tangoRewardsOption.setTitle(rewardLabel.getTangoRewardsTitle());
                        }
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                // The shown name may prefer the display name, while the content description is
                // built from first and last name only.
                nameText.setText(Utilities.getUserName(userData.getDisplayName(), userData.getFirstName(), userData.getLastName()));
                profileImage.setContentDescription(getActivity().getString(StringResourceIds.image_for) + Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                if (!TextUtils.isEmpty(userData.getProfileImage()))
                    profileImage.setNameAndImageUrl(Utilities.getName(userData.getFirstName(), userData.getLastName()), userData.getProfileImage());
                else
                    profileImage.setNameAndImageUrl(Utilities.getName(userData.getFirstName(), userData.getLastName()), "");
                if (!TextUtils.isEmpty(userData.getDesignation())) {
                    designationText.setVisibility(VISIBLE);
                    designationText.setText(userData.getDesignation());
                } else
                    designationText.setVisibility(GONE);
                if (getActivity() != null) {
                    // The Torbe Fen row is decided again here because the block above may have
                    // stopped on an exception before reaching it.
                    if (SessionManager.hasRewardsAccess(getActivity()) && userData.getRewardSettings() != null && userData.getRewardSettings().isTorbeFenEnabled())
                        torbeFenOption.setVisibility(VISIBLE);
                    else
                        torbeFenOption.setVisibility(View.GONE);
                    // The My Profile section is hidden only when all three of posts, recognitions
                    // and Torbe Fen are gone, so one visible row keeps the header.
                    if (postsOption.getVisibility() == View.GONE && recognitionsOption.getVisibility() == GONE && torbeFenOption.getVisibility() == GONE)
                        myProfileLayout.setVisibility(View.GONE);
                    else
                        myProfileLayout.setVisibility(VISIBLE);
                }
                if (userData.isAdmin())
                    adminLayout.setVisibility(View.VISIBLE);
                else
                    adminLayout.setVisibility(View.GONE);
            } else {
                torbeFenOption.setVisibility(GONE);
                hubRewardsOption.setVisibility(GONE);
                tangoRewardsOption.setVisibility(GONE);
                pointsCard.setVisibility(View.GONE);
                recognitionsOption.setVisibility(View.GONE);
                postsOption.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Opens the system settings page for this app, using a package URI built from the activity's
     * package name; any result returns to the activity under the given request code.
     */
    public void openAppSettings(int REQUEST_CODE) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        getActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Each view is null-checked because this also runs from the theme observer, and that observer
     * may fire before binding has finished when bindViews bailed out.
     */
    public void applyThemeColors() {
        try {
            if (titleContainer != null) {
                titleContainer.setBackgroundColor(ThemeHelper.getPrimaryColor(context));
            }
            if (designationText != null) {
                designationText.setBackgroundColor(ThemeHelper.getPrimaryColor(context));
            }
            if (nameText != null) {
                nameText.setTextColor(ThemeHelper.getTextColor(context));
            }
            if (designationText != null) {
                designationText.setTextColor(ThemeHelper.getTextColor(context));
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public final void showVersion() {
        try {
            if (getActivity() != null)
                versionText.setText(getActivity().getString(StringResourceIds.version) + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + "-(" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            Utilities.Log(e);
        }
    }

    /**
     * The referral row shows only when the hub enables referrals and the localized refer text is
     * non-empty; a null hub hides it.
     */
    private void setAppReferral(AppHub appHub) {
        try {
            if (appHub != null && appHub.isReferralEnabled()) {
                String referText = getActivity().getString(StringResourceIds.refer_and_earn);
                if (!TextUtils.isEmpty(referText)) {
                    referLayout.setVisibility(View.VISIBLE);
                    referOption.setVisibility(View.VISIBLE);
                    referOption.setTitle(referText);
                } else {
                    referLayout.setVisibility(View.GONE);
                    referOption.setVisibility(View.GONE);
                }
            } else {
                referLayout.setVisibility(View.GONE);
                referOption.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private void setChangePassword(AppHub appHub) {
        try {
            // Only auth types 0, 1 and 4 get the change password row; a null hub or any other type
            // hides it.
            if (appHub != null && (appHub.getAuthType() == 0 || appHub.getAuthType() == 1 || appHub.getAuthType() == 4)) {
                changePasswordOption.setVisibility(View.VISIBLE);
            } else {
                changePasswordOption.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }

    }

    public final void tintLoadingAnimation() {
        // Recolors the loader frames to match the current theme, and runs again each time the view
        // becomes visible so a theme change is picked up.
        int color = ThemeHelper.getPrimaryColor(getContext());
        // Fall back to the text color when the primary color is the light default
        if (color == Color.parseColor("#E5E9EC")) {
            color = ThemeHelper.getTextColor(getContext());
        }
        // A white color is skipped, leaving the frames with their own colors.
        if (color != Color.WHITE) {
            // Tints the first five frames in place with SRC_IN, so only their opaque pixels take
            // the color.
            loadingAnimation.getFrame(0).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            loadingAnimation.getFrame(1).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            loadingAnimation.getFrame(2).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            loadingAnimation.getFrame(3).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            loadingAnimation.getFrame(4).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public final void showNotificationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(StringResourceIds.enable_notification);
        alertDialog.setMessage(getActivity().getString(StringResourceIds.enable_notification_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(StringResourceIds.str_continue),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen opens only for a BaseActivity host; either way the
                        // dialog closes.
                        if (getActivity() instanceof BaseActivity) {
                            openAppSettings(104);
                        }
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(StringResourceIds.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onLanguageSelected(Language languages, int position) {
        try {
            String locale = languages.getCode();
            // Comparison with the current language is case-sensitive here, while the selection
            // loop below ignores case.
            if (languages.getCode().equals(AppPreferences.currentLanguage))
                return;
            if (this.languages != null && !this.languages.isEmpty()) {
                for (Language language : this.languages) {
                    language.setSelected(language.getCode().equalsIgnoreCase(languages.getCode()));
                }
            }
            dashboardViewModel.updateLanguage(locale);
            // The dashboard refresh is called here because onClick skips its own refresh for the
            // language row.
            refreshDashboard(getActivity());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public void refreshDashboard(Context context){
        // Any context that is not a DashboardActivity is ignored.
        if (context instanceof DashboardActivity)
            ((DashboardActivity)context).refresh();
    }

    public final void openRecognitions() {
        try {
            Bundle bundle = new Bundle();
            // Reads userData without a null check; only NotFoundException is caught here, so this
            // relies on callers having a loaded user.
            bundle.putInt("extra_content_filter_userid", userData.getUserId());
            bundle.putString("extra_label", getResources().getString(StringResourceIds.recognition));
            AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.USER_RECOGNITIONS, bundle);
        } catch (Resources.NotFoundException e) {
            Utilities.Log(e);
        }
    }

    /**
     * Setup order matters: bindViews must run before the observers, since they write to the bound
     * views and to the languages list that bindViews creates. An exception anywhere in the try
     * block is printed and skips every later step.
     */
    public void init() {
        // Throws ClassCastException before the layout is inflated when the context is not a
        // DashboardActivity.
        dashboardViewModel = ViewModelProviders.of((DashboardActivity) context).get(ProfileViewModel.class);
        // The stored language is applied before inflating so the layout's strings resolve in that
        // language.
        ActionHelper.applyLanguage(context, AppPreferences.getLanguage(context));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View view = inflate(context, LayoutIds.fragment_profile, null);
        addView(view);
        try {
            bindViews(view);
            getDashboardViewModelAndObserve();
            applyThemeColors();
            // The profile load starts before the user observer is added; LiveData hands the latest
            // value to an observer once its owner is active, so a finished load still reaches
            // setData.
            dashboardViewModel.loadProfile(getActivity());
            // The cached hub gives a first state for referral and change password; observeAppHub
            // replaces it when the hub updates.
            setAppReferral(AppPreferences.getAppHub(getActivity()));
            setChangePassword(AppPreferences.getAppHub(getActivity()));
            observeLoading();
            observeErrors();
            observeLanguageError();
            observeAppHub();
            observeUserUpdates();
            observeLanguages();
            observeUserChanges();
            showVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-checks the system notification setting whenever the view is attached to a window
        // again.
        updateNotificationTitle();
        // Unregistering first keeps the receiver from being registered twice, since bindViews
        // already registered it before the first attach.
        broadcastManager.unregisterReceiver(userEditReceiver);
        broadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));
    }

    @Override
    public void onClick(View view) {
        try {
            // Clicks are matched by view identity against the bound fields; the earned badges,
            // help and version views match no branch and only trigger the refresh at the end.
            if (view == torbeFenOption)
                AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.CLAIMED_REWARD_LIST, new Bundle());
            else if (view == postsOption) {
                if (userData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_user_name", userData.getFirstName());
                    bundle.putString("extra_label", postsOption.getTitleText());
                    bundle.putInt("extra_user_id", userData.getUserId());
                    AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.USER_POSTS, bundle);
                }
            } else if (view == recognitionsOption) {
                openRecognitions();
            } else if (view == languagesOption) {
                // An empty list means languages have not loaded yet, so the user sees a retry
                // toast and the dashboard refreshes to fetch them again.
                if (!languages.isEmpty()) {
                    LanguageDialog dialog = new LanguageDialog(getActivity(), languages, this);
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(StringResourceIds.try_again), Toast.LENGTH_SHORT).show();
                    refreshDashboard(view.getContext());
                }
            } else if (view == notificationsOption) {
                if (getActivity() != null) {
                    boolean notification = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
                    // With notifications on, the configuration screen opens with the flow flag
                    // false; with them off, a dialog offers the system settings instead.
                    if (notification) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("extra_is_from_flow", false);
                        AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, bundle);
                    } else {
                        showNotificationDialog();
                    }
                }
            } else if (view == profileImage || view == designationText || view == nameText) {
                if (userData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_user_id", userData.getUserId());
                    bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
                    AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.USER_DETAILS, bundle);
                }
            } else if (view == aboutOption) {
                AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.ABOUT_SCREEN, new Bundle());
            } else if (view == termsOption) {
                AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.TERMS_OF_SERVICE, new Bundle());
            } else if (view == referLayout) {
                AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.REFER_APP, new Bundle());
            } else if (view == logoutLayout) {
                showLogoutDialog();
            } else if (view == changePasswordOption) {
                ChangePasswordActivity.start(getActivity());
            } else if (view == adminLayout) {
                AdminManageActivity.start(getActivity());
            } else if (view == editProfileOption) {
                EditProfileInitialActivity.start(getActivity(), false);
            } else if (view == hubRewardsOption) {
                Bundle payload = new Bundle();
                payload.putString("extra_label", hubRewardsOption.getTitleText());
                AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.REWARD_LIST, payload);
            } else if (view == tangoRewardsOption) {
                // Opens the Tango screen only when the user has a reward URL; a null userData here
                // throws and is logged by the catch below.
                if (!TextUtils.isEmpty(userData.getRewardUrl())) {
                    Bundle payload = new Bundle();
                    payload.putString("extra_url", userData.getRewardUrl());
                    AppContentActivity.start(getActivity(), AppContentActivity.ScreenType.TANGO_REWARD, payload);
                }
            } else if (view == earnPointsText || view == usdText) {
                PointsInfoScreen.start(getActivity());
            } else if (view == leaderboardOption) {
                LeaderboardScreen.start(getActivity());

            }
            // Every click except the language row asks the dashboard to refresh once its own
            // action is done.
            if (view != languagesOption)
                refreshDashboard(view.getContext());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the register in onAttachedToWindow so the receiver does not outlive the
        // view's time in the window.
        broadcastManager.unregisterReceiver(userEditReceiver);
    }

    /**
     * This method will show dialog for logout
     */
    public final void showLogoutDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(),StyleIds.AlertDialogTheme).create();
        alertDialog.setTitle(StringResourceIds.logout);
        alertDialog.setMessage(getActivity().getString(StringResourceIds.logout_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(StringResourceIds.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Logout runs only with a network connection; offline, a toast is
                            // shown and the session is kept.
                            if (ActionHelper.isNetworkAvailable(getContext())) {
                                // The callbacks are empty and the local session is cleared right
                                // after the call, without waiting for its result.
                                LogoutHelper.logout(new LogoutCallback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                                // The exit event is tracked before the session is cleared.
                                profileViewModel.trackEvent("", "app-exit");
                                SessionManager.logout(getActivity());
                            } else {
                                Toast.makeText(getContext(), getContext().getResources().getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        // Dismissed in every case, including after a caught exception.
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(StringResourceIds.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    public final void observeErrors() {
        dashboardViewModel.getError().observe(getActivity(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
            }
        });
    }

    public final void observeAppHub() throws Exception {
        // A null hub emission is skipped, so the referral and change password rows keep their last
        // state.
        if (getActivity() != null && getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
            ((DashboardActivity) getActivity()).getDashboardViewModel().getHubLiveData().observe(getActivity(), new Observer<AppHub>() {
                @Override
                public void onChanged(AppHub appHub) {
                    try {
                        if (appHub != null) {
                            setAppReferral(appHub);
                            setChangePassword(appHub);
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }

                }
            });
        }
    }

    public final void observeLanguageError() {
        dashboardViewModel.getLanguageError().observe(getActivity(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    // Resets the selection flags to the language still in use so the dialog no
                    // longer marks the failed choice.
                    if (languages != null && !languages.isEmpty()) {
                        for (Language language : languages) {
                            if (language.getCode().equalsIgnoreCase(AppPreferences.currentLanguage)) {
                                language.setSelected(true);
                            } else
                                language.setSelected(false);
                        }
                    }
                    Toast.makeText(getActivity(), getResources().getString(StringResourceIds.something_went_wrong), Toast.LENGTH_LONG).show();
                } catch (Resources.NotFoundException e) {
                    Utilities.Log(e);
                }
            }
        });
    }

    public final void observeLanguages() {
        dashboardViewModel.getLanguages().observe(getActivity(), new Observer<List<Language>>() {
            @Override
            public void onChanged(List<Language> language) {
                // A null list is ignored; any other list shows the language row only when it has
                // at least two entries, for example a single language hides it.
                if (language != null) {
                    try {
                        if (!language.isEmpty() && language.size() > 1) {
                            languagesOption.setVisibility(View.VISIBLE);
                            notificationsOption.setTitle(getResources().getString(StringResourceIds.configure_notification));
                            // The shared list is cleared and refilled rather than replaced, so
                            // holders of the same reference see the new entries.
                            languages.clear();
                            for (Language lang : language) {
                                // Each entry is marked selected when its code matches the current
                                // language, ignoring case, before it is added.
                                lang.setSelected(lang.getCode().equalsIgnoreCase(AppPreferences.currentLanguage));
                            }
                            languages.addAll(language);
                        } else {
                            notificationsOption.setTitle(getResources().getString(StringResourceIds.configure_notification));
                            languagesOption.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }

                }
            }
        });
    }

    public final void observeUserChanges() {
        dashboardViewModel.getLanguageUpdate().observe(getActivity(), new Observer<UserData>() {
            @Override
            public void onChanged(UserData user) {
                // Applies a confirmed language change: syncs the selection flags, writes the
                // language into the stored user and the language preference, updates the static
                // language fields, the default locale and the resource configuration, then
                // restarts the activity and finishes this one.
                if (user != null) {
                    try {
                        if (languages != null && !languages.isEmpty()) {
                            for (Language language : languages) {
                                language.setSelected(language.getCode().equalsIgnoreCase(user.getLanguage()));
                            }
                        }
                        UserData userData = AppPreferences.getUser(getActivity());
                        // When no user is stored, nothing is saved and no restart happens.
                        if (userData != null) {
                            userData.setLanguage(user.getLanguage());
                            // All preference and locale updates happen before restart and finish,
                            // in that order.
                            AppPreferences.saveUser(getActivity(), userData);
                            AppPreferences.saveLanguage(getActivity(), user.getLanguage());
                            AppPreferences.language = AppPreferences.currentLanguage = user.getLanguage();
                            Locale locale = new Locale(AppPreferences.currentLanguage);
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                            ActionHelper.restart(getActivity(), true);
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            }
        });
    }

    public final void observeLoading() {
        dashboardViewModel.getLoadingState().observe(getActivity(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState state) {
                if (state != null) {
                    try {
                        // Only LOADING and LOADING_COMPLETED change the loader; every other state
                        // leaves it as it is.
                        switch (state) {
                            case LOADING:
                                profileLoaderLayout.setVisibility(View.VISIBLE);
                                loadingImage.setVisibility(View.VISIBLE);
                                loadingAnimation.start();
                                break;

                            case LOADING_COMPLETED:
                                profileLoaderLayout.setVisibility(View.GONE);
                                loadingImage.setVisibility(View.GONE);
                                loadingAnimation.stop();
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            }
        });
    }

    public final void observeUserUpdates() {
        dashboardViewModel.getUser().observe(getActivity(), new Observer<UserData>() {
            @Override
            public void onChanged(UserData userData) {
                if (userData != null) {
                    try {
                        // setData runs before the save, and the save happens even if setData
                        // logged an error, because setData catches its own exceptions.
                        setData(userData);
                        AppPreferences.saveUser(getActivity(), userData);
                        // Selection flags are re-synced with the current language each time a
                        // fresh user arrives.
                        if (languages != null && !languages.isEmpty()) {
                            for (Language language : languages) {
                                language.setSelected(language.getCode().equalsIgnoreCase(AppPreferences.currentLanguage));
                            }
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE, whether INVISIBLE or GONE, counts as gone.
        if (visibility != VISIBLE)
            handleVisibility(true);
        else
            handleVisibility(false);
    }

    public void bindViews(View view) {
        // Without a host activity or a view nothing is bound, and later steps in init then throw
        // on null fields, which the catch in init absorbs.
        if (getActivity() != null && view != null) {
            broadcastManager = LocalBroadcastManager.getInstance(getActivity());
            // Registers the edit receiver as early as possible; onAttachedToWindow unregisters and
            // registers it again, so it is never registered twice.
            broadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));
            titleContainer = view.findViewById(ViewIds.ll_title_container);
            editProfileOption = view.findViewById(ViewIds.llEditProfile);
            pointsCard = view.findViewById(ViewIds.cvPointBalance);
            languages = new ArrayList<>();
            myProfileLayout = view.findViewById(ViewIds.llMyProfile);
            profileLoaderLayout = view.findViewById(ViewIds.llProfileLoader);
            nameText = view.findViewById(ViewIds.tvProfileName);
            designationText = view.findViewById(ViewIds.tvProfileDesignation);
            profileImage = view.findViewById(ViewIds.ivProfileImage);
            profileImage.setOnClickListener(new ClickListenerWrapper(this));
            nameText.setOnClickListener(new ClickListenerWrapper(this));
            designationText.setOnClickListener(new ClickListenerWrapper(this));
            pointsValueText = view.findViewById(ViewIds.tvPointsBalanceValue);
            earnPointsText = view.findViewById(ViewIds.tvHwEarnPt);
            usdText = view.findViewById(ViewIds.tvPtUSD);
            pointInrLayout = view.findViewById(ViewIds.llPointINR);
            pointsTitleText = view.findViewById(ViewIds.tvPointsBalanceTitle);
            pointsTitleText.setText(getActivity().getString(StringResourceIds.points));
            // A fixed English string is set here; setData replaces it with the localized resource
            // when the full points card is shown.
            earnPointsText.setText("See how you earn points");
            CustomProfileOptionsView earnedBadgesOption = view.findViewById(ViewIds.llEarnedBadges);
            // The earned badges and help rows are hidden here and never shown again by this class.
            earnedBadgesOption.setVisibility(View.GONE);
            postsOption = view.findViewById(ViewIds.llYourPosts);
            torbeFenOption = view.findViewById(ViewIds.llTorbeFen);
            recognitionsOption = view.findViewById(ViewIds.llYourRecognitions);
            hubRewardsOption = view.findViewById(ViewIds.llHubRewards);
            tangoRewardsOption = view.findViewById(ViewIds.llTangoRewards);
            leaderboardOption = view.findViewById(ViewIds.llMyLeaderboard);
            secParentLayout = view.findViewById(ViewIds.llSecParent);
            pointsParentLayout = view.findViewById(ViewIds.llPointsPArent);
            logoutLayout = view.findViewById(ViewIds.rlLogout);
            languagesOption = view.findViewById(ViewIds.llLanguages);
            notificationsOption = view.findViewById(ViewIds.llConfigureNotifications);
            changePasswordOption = view.findViewById(ViewIds.llChangePassword);
            CustomProfileOptionsView showHelpOption = view.findViewById(ViewIds.llShowHelp);
            showHelpOption.setVisibility(GONE);
            versionText = view.findViewById(ViewIds.tvVersion);
            termsOption = view.findViewById(ViewIds.llTermsOfService);
            aboutOption = view.findViewById(ViewIds.llAboutApp);
            referOption = view.findViewById(ViewIds.llReferAndEarn);
            referLayout = view.findViewById(ViewIds.llRefer);
            adminLayout = view.findViewById(ViewIds.rlAdminOption);
            // The admin row stays hidden until setData finds an admin user.
            adminLayout.setVisibility(GONE);
            loadingImage = view.findViewById(ViewIds.ivLoading);
            loadingImage.setBackgroundResource(DrawableRes.loading_animation);
            // The cast relies on the loading drawable resource being an animation list.
            loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
            tintLoadingAnimation();
            earnedBadgesOption.setOnClickListener(new ClickListenerWrapper(this));
            postsOption.setOnClickListener(new ClickListenerWrapper(this));
            torbeFenOption.setOnClickListener(new ClickListenerWrapper(this));
            recognitionsOption.setOnClickListener(new ClickListenerWrapper(this));
            hubRewardsOption.setOnClickListener(new ClickListenerWrapper(this));
            tangoRewardsOption.setOnClickListener(new ClickListenerWrapper(this));
            earnPointsText.setOnClickListener(new ClickListenerWrapper(this));
            usdText.setOnClickListener(new ClickListenerWrapper(this));
            leaderboardOption.setOnClickListener(new ClickListenerWrapper(this));
            logoutLayout.setOnClickListener(new ClickListenerWrapper(this));
            languagesOption.setOnClickListener(new ClickListenerWrapper(this));
            notificationsOption.setOnClickListener(new ClickListenerWrapper(this));
            changePasswordOption.setOnClickListener(new ClickListenerWrapper(this));
            showHelpOption.setOnClickListener(new ClickListenerWrapper(this));
            versionText.setOnClickListener(new ClickListenerWrapper(this));
            termsOption.setOnClickListener(new ClickListenerWrapper(this));
            aboutOption.setOnClickListener(new ClickListenerWrapper(this));
            referLayout.setOnClickListener(new ClickListenerWrapper(this));
            adminLayout.setOnClickListener(new ClickListenerWrapper(this));
            editProfileOption.setOnClickListener(new ClickListenerWrapper(this));
            profileViewModel = ViewModelProviders.of(getActivity()).get(AnalyticsViewModel.class);
            boolean notification = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
            // Only the disabled case is set here; the enabled title comes from setData and
            // observeLanguages.
            if (!notification) {
                notificationsOption.setTitle(getResources().getString(StringResourceIds.enable_notification));
                notificationsOption.setErrorMessage(getResources().getString(StringResourceIds.enable_notification_settings_msg));
            }
        }
    }

    /**
     * Only becoming visible does work: it re-tints the loader, hands the stored session to the
     * view model and refreshes when the view model asks for it; hiding does nothing.
     */
    public void handleVisibility(boolean isGone) {
        if (!isGone) {
            tintLoadingAnimation();
            dashboardViewModel.setSession(AppPreferences.getSession(getActivity()));
            if (dashboardViewModel.shouldRefresh())
                dashboardViewModel.refresh();
        }
    }

    public void updateNotificationTitle() {
        // Only switches the row to the enable prompt; it never resets it when notifications are
        // on, which setData handles.
        if (getActivity() != null && !NotificationManagerCompat.from(getActivity()).areNotificationsEnabled() && notificationsOption != null) {
            notificationsOption.setTitle(getActivity().getString(StringResourceIds.enable_notification));
            notificationsOption.setErrorMessage(getResources().getString(StringResourceIds.enable_notification_settings_msg));
        }
    }
}
