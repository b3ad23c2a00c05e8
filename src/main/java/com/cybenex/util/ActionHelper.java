/*
 * Static helpers that screens call to show alert dialogs, turn failed network calls into a title
 * and message, apply the stored language and theme, read feature switches from the preferences,
 * open the reactions, profile, mail and dialler screens, and build the home screen's action
 * buttons. Most public methods are aliases that forward to a few bodies: every dialog overload
 * ends in the six-argument showAlertDialog, and every preference-applying name ends in apply and
 * then setLocale. State is shared through AppPreferences: stored keys, plus static fields such as
 * languageCode and showAllOverlays. Activity.setTheme affects only views inflated after it, so the
 * theme helpers belong before setContentView.
 */
package com.cybenex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.location.new_models.Location;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.res.StringResourceIds;
import app.util.ClickListenerWrapper;
import app.util.Defaults;
import contentactions.ContentActionListener;
import core.R;
import linkpreview.LinkPreviewInitializer;
import preferences.AppPreferences;

/**
 * Static helpers for actions a screen takes: dialogs, network checks, error texts, applying the
 * stored language/theme, opening profiles, mail, phone and reactions.
 */
public final class ActionHelper {

    /**
     * Callbacks of the alert dialogs shown by ActionHelper. The positive button calls onConfirm
     * and the negative one onCancel; the other names are the same two callbacks under the names
     * the screens use, so implement whichever pair fits.
     */
    public interface AlertDialogListener extends dialogs.AlertDialogListener {

        default void onPositiveButtonClick() {
        }

        default void onNegativeButtonClick() {
        }

        default void onPositiveClick() {
            onPositiveButtonClick();
        }

        default void onNegativeClick() {
            onNegativeButtonClick();
        }

        default void onAlertPositiveClick() {
            onPositiveClick();
        }

        /**
         * A positive click runs onConfirm, then onAlertPositiveClick, then onPositiveClick, then
         * onPositiveButtonClick. Overriding any link replaces every link after it. With nothing
         * overridden, the click does nothing beyond closing the dialog.
         */
        @Override
        default void onConfirm() {
            onAlertPositiveClick();
        }

        /**
         * The negative chain is one step shorter: onCancel, then onNegativeClick, then
         * onNegativeButtonClick.
         */
        @Override
        default void onCancel() {
            onNegativeClick();
        }
    }

    /**
     * Preference keys read by the feature-switch getters below. Changing a key leaves any value
     * already stored under the old key unread.
     */
    public static final String KEY_FAB_MODE = "app_fab_mode";
    public static final String KEY_UNIFIED_FEED = "app_unified_feed";
    public static final String KEY_NEW_FEED = "app_new_feed";
    public static final String KEY_GLOBAL_CONTENT_SEARCH = "app_global_content_search";

    private ActionHelper() {
    }

    // ---- dialogs ------------------------------------------------------------------------------

    /**
     * Shows an alert with a title, a message and up to two buttons; an empty label leaves that
     * button out. The buttons call the listener's onConfirm/onCancel.
     */
    public static AlertDialog showAlertDialog(Context context, final dialogs.AlertDialogListener listener, String title,
                                              String message, String positiveText, String negativeText) {
        // A dialog is not shown on a finishing activity, because its window is going away. Callers
        // therefore get null in that case and when context is null, and must handle it.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                // The dialog is dismissed before the callback runs. With a null listener the
                // button simply closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            });
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // The dialog is shown here, before it is returned, so the coloured overload can already
        // reach its button views.
        dialog.show();
        return dialog;
    }

    /** As showAlertDialog, with the positive button drawn in the given colour. */
    public static AlertDialog showAlertDialog(Context context, dialogs.AlertDialogListener listener, String title,
                                              String message, String positiveText, String negativeText, int buttonColor) {
        AlertDialog dialog = showAlertDialog(context, listener, title, message, positiveText, negativeText);
        // Button views exist only once the dialog has been created and shown, which the overload
        // above has already done. The checks also cover the null returned for a finishing or
        // missing context.
        if (dialog != null && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
        }
        return dialog;
    }

    public static AlertDialog showAlert(Context context, dialogs.AlertDialogListener listener, String title,
                                        String message, String positiveText, String negativeText) {
        return showAlertDialog(context, listener, title, message, positiveText, negativeText);
    }

    /** An information alert whose buttons only close it. */
    public static AlertDialog showAlert(Context context, String title, String message, String positiveText, String negativeText) {
        return showAlertDialog(context, null, title, message, positiveText, negativeText);
    }

    public static AlertDialog showAlert(Context context, String title, String message) {
        // context must be non-null here, because getString runs before showAlertDialog's null
        // check. The empty negative label leaves only the OK button.
        return showAlert(context, title, message, context.getString(StringResourceIds.ok), "");
    }

    public static AlertDialog showConfirmDialog(Context context, dialogs.AlertDialogListener listener, String title,
                                                String message, String positiveText, String negativeText) {
        return showAlertDialog(context, listener, title, message, positiveText, negativeText);
    }

    public static AlertDialog showConfirmationDialog(Context context, dialogs.AlertDialogListener listener, String title,
                                                     String message, String positiveText, String negativeText) {
        return showAlertDialog(context, listener, title, message, positiveText, negativeText);
    }

    // ---- network and errors -------------------------------------------------------------------

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // A missing ConnectivityManager is treated the same as having no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Only the active network counts: the result says it is connected, not that any server can
        // be reached.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Title and message for a failed call: the server's own message when its error body carries
     * one, otherwise a text for the kind of failure.
     */
    public static String[] getErrorMessages(Context context, Throwable throwable) {
        // These defaults are returned for a null throwable, and for any other exception whose
        // message is empty.
        String title = context.getString(StringResourceIds.error);
        String message = context.getString(StringResourceIds.something_went_wrong);
        // The HttpException branch never falls through to the generic case. A 400 response with
        // body {"message":"Email taken"} yields [error, "Email taken"], but a body with neither
        // key keeps the generic text rather than the exception's own message.
        if (throwable instanceof HttpException) {
            String serverMessage = readServerMessage((HttpException) throwable);
            if (!TextUtils.isEmpty(serverMessage)) {
                message = serverMessage;
            }
        } else if (throwable instanceof UnknownHostException) {
            // A host that cannot be resolved is reported as having no internet, with its own
            // title.
            title = context.getString(StringResourceIds.no_internet);
            message = context.getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE);
        } else if (throwable instanceof SocketTimeoutException) {
            title = context.getString(StringResourceIds.time_out);
            message = context.getString(StringResourceIds.connection_error_network);
        } else if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            message = throwable.getMessage();
        }
        return new String[]{title, message};
    }

    public static String[] getErrorTitleAndMessage(Context context, Throwable throwable) {
        return getErrorMessages(context, throwable);
    }

    public static String[] getErrorStrings(Context context, Throwable throwable) {
        return getErrorMessages(context, throwable);
    }

    /**
     * string() consumes the OkHttp error body, which can be read only once. A body that is not a
     * JSON object, or that fails to parse, yields null, and the caller then keeps its default
     * text.
     */
    private static String readServerMessage(HttpException exception) {
        try {
            if (exception.response() != null && exception.response().errorBody() != null) {
                JsonElement body = JsonParser.parseString(exception.response().errorBody().string());
                if (body.isJsonObject()) {
                    JsonObject object = body.getAsJsonObject();
                    // "message" is checked before "error", so {"error":"x","message":"y"} gives
                    // "y".
                    for (String key : new String[]{"message", "error"}) {
                        // Only primitive values count. A nested object under "message" is skipped
                        // in favour of "error", and a number such as 404 comes back as the text
                        // "404".
                        if (object.has(key) && object.get(key).isJsonPrimitive()) {
                            return object.get(key).getAsString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return null;
    }

    // ---- language and theme from the stored preferences -----------------------------------------

    /** Sets the app language on the context's resources (and as the default locale). */
    public static void setLocale(Context context, String languageCode) {
        if (context == null || TextUtils.isEmpty(languageCode)) {
            return;
        }
        // Splits on '-' or '_', so "pt-BR" and "pt_BR" both become Locale("pt","BR") and "en"
        // becomes Locale("en"). Any part after the second is ignored.
        String[] parts = languageCode.split("[-_]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // This changes the process-wide default, which isMetric and the keyboard-language fallback
        // read. After setLocale(context, "en") the default has no country, so isMetric returns
        // true even on a device set to the US.
        Locale.setDefault(locale);
        // The change is made on a copy of the configuration. updateConfiguration then applies it
        // to this context's Resources only; other contexts keep their locale until the same call
        // reaches them.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void setLocale(Context context, SharedPreferences preferences) {
        apply(context, preferences);
    }

    public static void applyLanguage(Context context, String languageCode) {
        setLocale(context, languageCode);
    }

    public static void applyLocale(Context context, String languageCode) {
        setLocale(context, languageCode);
    }

    /** Applies the language stored in the preferences. */
    public static void apply(Context context, SharedPreferences preferences) {
        if (preferences != null) {
            // When no language is stored, the static AppPreferences.languageCode is used as it
            // stands at the moment of the call.
            setLocale(context, preferences.getString(AppPreferences.KEY_LANGUAGE, AppPreferences.languageCode));
        }
    }

    public static void applyPreferences(Context context, SharedPreferences preferences) {
        apply(context, preferences);
    }

    public static void applyPreference(Context context, SharedPreferences preferences) {
        apply(context, preferences);
    }

    public static void applySettings(Context context, SharedPreferences preferences) {
        apply(context, preferences);
    }

    public static void applyAppSetting(Context context, SharedPreferences preferences) {
        apply(context, preferences);
    }

    public static void init(Context context, SharedPreferences preferences) {
        apply(context, preferences);
    }

    public static void initialize(Context context, SharedPreferences preferences) {
        apply(context, preferences);
    }

    public static void applyTheme(Context context, SharedPreferences preferences) {
        if (preferences != null) {
            // An unset theme reads as "", which the String overload ignores, so the activity keeps
            // its manifest theme.
            applyTheme(context, preferences.getString(AppPreferences.KEY_THEME, ""));
        }
    }

    /** Sets the named theme style on an activity; an empty or unknown name keeps its theme. */
    public static void applyTheme(Context context, String themeKey) {
        if (context instanceof Activity && !TextUtils.isEmpty(themeKey)) {
            // The stored value is a style name, looked up in the app's own package. An unknown
            // name resolves to 0, and applyThemeStyle ignores 0.
            applyThemeStyle((Activity) context, context.getResources().getIdentifier(themeKey, "style", context.getPackageName()));
        }
    }

    /** Dark screens get light status-bar icons. */
    public static void applyTheme(Context context, boolean darkTheme) {
        // darkTheme true passes light=false, which clears the light-status-bar flag and so gives
        // light icons.
        setStatusBarLight(context, !darkTheme);
    }

    public static void applyThemeStyle(Activity activity, int styleId) {
        if (activity != null && styleId != 0) {
            activity.setTheme(styleId);
        }
    }

    public static void applyActivityTheme(Context context, String themeKey) {
        applyTheme(context, themeKey);
    }

    public static void applyAppTheme(Context context, String themeKey) {
        applyTheme(context, themeKey);
    }

    public static void applyWindowStyle(Context context, String themeKey) {
        applyTheme(context, themeKey);
    }

    public static void setStatusBarColor(Context context, int color) {
        // A colour of 0 (fully transparent) is taken to mean "no colour" and skipped. Below API 21
        // nothing happens.
        if (context instanceof Activity && color != 0 && Build.VERSION.SDK_INT >= 21) {
            ((Activity) context).getWindow().setStatusBarColor(color);
        }
    }

    public static void applyStatusBarColor(Context context, int color) {
        setStatusBarColor(context, color);
    }

    public static void setStatusBarLight(Context context, boolean light) {
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
            View decor = ((Activity) context).getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; every other system UI flag on the
            // decor view is kept.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /** First-run overlays are only kept for a known (logged-in) user. */
    public static void applyOverlayStyle(Context context, int userId) {
        // This can only switch overlays off. A non-zero user id leaves the static flag as it was,
        // and the flag lasts as long as the process.
        if (userId == 0) {
            AppPreferences.showAllOverlays = false;
        }
    }

    /** Stores the id this app instance reports itself under. */
    public static void setAppId(Context context, String appId) {
        if (context != null && !TextUtils.isEmpty(appId)) {
            AppPreferences.putString(context, AppPreferences.KEY_APP_ID, appId);
        }
    }

    /** Restarts the app at its launcher screen, e.g. after the language changed. */
    public static void restart(Activity activity, boolean clearTask) {
        if (activity == null) {
            return;
        }
        // If the package has no launcher entry, the current activity's class is started again
        // instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            intent = new Intent(activity, activity.getClass());
        }
        if (clearTask) {
            // With clearTask, the existing back stack is removed, so no old screen survives with
            // stale resources. Without it, the launch screen is stacked on top of the current
            // task. The calling activity is not finished here in either case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    // ---- feature switches ---------------------------------------------------------------------

    /** 0 shows the floating quick-action button. */
    public static int getFabMode(Context context) {
        return AppPreferences.getInt(context, KEY_FAB_MODE);
    }

    public static boolean isUnifiedFeed(Context context) {
        // These three switches default to true when nothing has been stored under their key.
        return AppPreferences.getPreferences(context).getBoolean(KEY_UNIFIED_FEED, true);
    }

    public static boolean isNewFeedEnabled(Context context) {
        return AppPreferences.getPreferences(context).getBoolean(KEY_NEW_FEED, true);
    }

    public static boolean isGlobalContentSearch(Context context) {
        return AppPreferences.getPreferences(context).getBoolean(KEY_GLOBAL_CONTENT_SEARCH, true);
    }

    /** Kilometres everywhere except where miles are the custom (US, Liberia, Myanmar). */
    public static boolean isMetric() {
        String country = Locale.getDefault().getCountry();
        // A device whose locale has no country compares unequal to all three codes and so counts
        // as metric.
        return !("US".equals(country) || "LR".equals(country) || "MM".equals(country));
    }

    // ---- content --------------------------------------------------------------------------------

    public static boolean canComment(Content content) {
        // Missing content or a missing permissions object yields false, so every action is denied
        // unless it is granted explicitly; canViewComment and canLike follow the same rule.
        return content != null && content.getPermissions() != null && content.getPermissions().canComment();
    }

    public static boolean canViewComment(Content content) {
        return content != null && content.getPermissions() != null && content.getPermissions().canViewComment();
    }

    public static boolean canViewComments(Content content) {
        return canViewComment(content);
    }

    public static boolean canLike(Content content) {
        return content != null && content.getPermissions() != null && content.getPermissions().canLike();
    }

    /** Opens the comments (isForComment) or likes tab of an item. */
    public static void openReactions(Activity activity, boolean isForComment, Content content) {
        if (activity == null || content == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The reactions screen receives the whole item plus these flags. The permission flags are
        // computed here, so a null permissions object arrives as false for all three.
        bundle.putParcelable("extra_content", content);
        bundle.putInt("extra_id", content.getId());
        bundle.putBoolean("extra_is_for_comment", isForComment);
        bundle.putBoolean("extra_can_comment", canComment(content));
        bundle.putBoolean("extra_can_view_comment", canViewComment(content));
        bundle.putBoolean("extra_can_like", canLike(content));
        bundle.putBoolean("extra_is_liked", content.isLiked());
        // A failure to start the screen is only logged; the user sees nothing happen.
        try {
            CommentsAndLikesActivity.start(activity, bundle);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public static void openMediaReactions(Activity activity, boolean isForComment, Content content) {
        openReactions(activity, isForComment, content);
    }

    /** Opens the comments (isForComment) or likes tab of a social post (the bundle FeedItemPresenter builds). */
    public static void openReactions(Activity activity, boolean isForComment, com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel feed) {
        if (activity == null || feed == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_social_feed", feed);
        bundle.putInt("extra_id", feed.getPostId());
        bundle.putBoolean("extra_is_for_comment", isForComment);
        bundle.putBoolean("extra_is_liked", feed.isLiked());
        // The origin is passed as the enum constant's name. Renaming that constant changes the
        // string the screen receives.
        bundle.putString("extra_from", CommentsAndLikesActivity.OpenSource.FEED.name());
        // Unlike the Content overload, missing permissions leave these keys out of the bundle
        // instead of writing false. The receiving screen's own defaults then decide.
        if (feed.getPermissions() != null) {
            bundle.putBoolean("extra_can_like", feed.getPermissions().canLike());
            bundle.putBoolean("extra_can_comment", feed.getPermissions().canComment());
            bundle.putBoolean("extra_can_view_comment", feed.getPermissions().canViewComment());
        }
        bundle.putString("extra_label", feed.getRawText());
        try {
            CommentsAndLikesActivity.start(activity, bundle);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public static void openUserProfile(Context context, int userId, boolean showMessageButton) {
        // Calls without an Activity, or with user id 0, are ignored silently, because the profile
        // screen is started from an activity.
        if (!(context instanceof Activity) || userId == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra_user_id", userId);
        bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", showMessageButton);
        AppContentActivity.start((Activity) context, AppContentActivity.ScreenType.USER_DETAILS, bundle);
    }

    /** The name (or image url) only labels the request; the profile screen loads the user by id. */
    public static void openUserProfile(Context context, int userId, String label, boolean showMessageButton) {
        // label is not used; only the id reaches the profile screen.
        openUserProfile(context, userId, showMessageButton);
    }

    public static void openProfile(Context context, int userId, String userName, boolean showMessageButton) {
        openUserProfile(context, userId, showMessageButton);
    }

    // ---- sort options -------------------------------------------------------------------------

    /** A feed sort option: 1 newest, 2 my feed, 3 most replies. */
    public static Sort createSort(Context context, int id) {
        Sort sort = new Sort();
        sort.setId(id);
        int label;
        // Any id other than 2 or 3 gets the "latest" text, including 1 and out-of-range values, so
        // createSort(context, 7) produces a second "latest" option with id 7.
        switch (id) {
            case 2:
                label = StringResourceIds.social_feed;
                break;
            case 3:
                label = R.string.most_replies;
                break;
            default:
                label = StringResourceIds.latest;
                break;
        }
        // Title and label hold the same resolved string.
        sort.setTitle(context.getString(label));
        sort.setLabel(context.getString(label));
        return sort;
    }

    /** The home feed's sort options, the first one selected. */
    public static ArrayList<Sort> getSorts(Context context) {
        ArrayList<Sort> sorts = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            sorts.add(createSort(context, id));
        }
        // A fresh list is built on every call with id 1 selected. The selection is never stored,
        // so getSortLabel always returns the label of the "latest" option.
        sorts.get(0).setSelected(true);
        return sorts;
    }

    public static String getSortLabel(Context context) {
        for (Sort sort : getSorts(context)) {
            if (sort.isSelected()) {
                return sort.getLabel();
            }
        }
        return "";
    }

    // ---- mail, phone, web ---------------------------------------------------------------------

    public static void sendEmail(Context context, String email) {
        if (context == null || TextUtils.isEmpty(email)) {
            return;
        }
        String address = email.toLowerCase(Locale.US).startsWith("mailto:") ? email.substring(7) : email;
        startSafely(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public static void composeEmail(Context context, String email) {
        sendEmail(context, email);
    }

    public static void openEmail(Context context, String email) {
        sendEmail(context, email);
    }

    /** Opens the dialler with the number; it does not place the call. */
    public static void dialPhone(Context context, String phone) {
        if (context == null || TextUtils.isEmpty(phone)) {
            return;
        }
        // "tel:" is 4 characters long and is removed before the rest is trimmed. ACTION_DIAL needs
        // no call permission, unlike ACTION_CALL.
        String number = phone.toLowerCase(Locale.US).startsWith("tel:") ? phone.substring(4) : phone;
        startSafely(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
    }

    public static void dial(Context context, String phone) {
        dialPhone(context, phone);
    }

    public static void callPhone(Context context, String phone) {
        dialPhone(context, phone);
    }

    private static void startSafely(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler app is caught and turned into a toast; any other exception
            // from startActivity propagates to the caller.
            Toast.makeText(context, context.getString(StringResourceIds.no_app_to_handle_this_request), Toast.LENGTH_SHORT).show();
        }
    }

    public static void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on for pages that need them. Overview mode
        // together with a wide viewport scales a page to fit the view's width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // WebView debugging is a process-wide setting, so this call applies to every WebView in
        // the app, not only this one.
        Utilities.enableWebViewDebugging(webView);
    }

    public static void connect(LinkPreviewInitializer helper, Activity activity) {
        // A null helper is ignored, so a screen without link previews can pass null.
        if (helper != null) {
            helper.connect(activity);
        }
    }

    public static void start(LinkPreviewInitializer helper, Activity activity) {
        connect(helper, activity);
    }

    public static void attachLinkPreview(LinkPreviewInitializer helper, Context context) {
        if (helper != null) {
            helper.connect(context);
        }
    }

    public static void detachLinkPreview(LinkPreviewInitializer helper, Context context) {
        if (helper != null) {
            helper.disconnect();
        }
    }

    // ---- small formatting and ui helpers ------------------------------------------------------

    public static void hideKeyboard(Activity activity) {
        Utilities.hideSoftKeyboard(activity);
    }

    public static int dpToPx(int dp, Context context) {
        // The pixel value is rounded to the nearest whole pixel: 10dp at density 2.625 is 26.25
        // and becomes 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The prefix in bold followed by the text ("You: hello"). */
    public static CharSequence formatWithPrefix(String prefix, String text) {
        String p = prefix == null ? "" : prefix;
        SpannableString spannable = new SpannableString(p + (text == null ? "" : text));
        // Bold covers exactly the prefix. For "You: " and "hello" that is characters 0 to 5; a
        // null or empty prefix gives a zero-length span and plain text. With EXCLUSIVE_EXCLUSIVE,
        // text inserted at either edge of the span is not bold.
        spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, p.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static String getFirstName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Runs of whitespace act as one separator, so "  Ana  Maria " gives "Ana". A name of only
        // spaces trims to "", and splitting that returns [""], so the result is "".
        return name.trim().split("\\s+")[0];
    }

    public static String getCityState(Location location) {
        if (location == null) {
            return "";
        }
        // Empty parts are dropped with their separator, so a location with only a city gives
        // "Springfield".
        return joinNonEmpty(", ", location.getCity(), location.getState());
    }

    public static String formatAddress(Location location) {
        if (location == null) {
            return "";
        }
        // State and zip are joined by a space first and then treated as a single part. "1 Main
        // St", "Springfield", "IL", "62701", "US" gives "1 Main St, Springfield, IL 62701, US";
        // with no state, only the zip stays in that slot.
        return joinNonEmpty(", ", location.getAddress(), location.getCity(),
                joinNonEmpty(" ", location.getState(), location.getZipCode()), location.getCountry());
    }

    private static String joinNonEmpty(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Null, empty and blank parts are skipped and the kept ones are trimmed. The separator
            // goes only between kept parts, so the result never starts or ends with one.
            if (!TextUtils.isEmpty(part) && !TextUtils.isEmpty(part.trim())) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    /** Size in bytes of a local file, 0 when it does not exist. */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
        return file.exists() ? file.length() : 0;
    }

    /** A picked media file may be at most Defaults.limit MB. */
    public static boolean isMediaSizeValid(String path) {
        // Long arithmetic keeps the byte limit from overflowing int; a limit of 25 means
        // 26,214,400 bytes. A path whose size reads as 0, including a missing file, always passes.
        return getFileSize(path) <= Defaults.limit * 1024L * 1024L;
    }

    /**
     * Splits a survey submission result (JSON) into the questions with their results
     * ("RESULT_ARRAY") and the user's answers ("ANS_ARRAY").
     */
    public static HashMap<String, Object> parseResult(String submissionResult) {
        // Both keys are always present. Null, empty or malformed input gives two empty lists, and
        // if "answers" fails to parse after the questions were read, the questions are kept.
        HashMap<String, Object> result = new HashMap<>();
        ArrayList<Object> questions = new ArrayList<>();
        ArrayList<Object> answers = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(submissionResult)) {
                Gson gson = new Gson();
                JsonObject object = JsonParser.parseString(submissionResult).getAsJsonObject();
                // Each element becomes a Map from String to Object. Gson reads untyped JSON
                // numbers as Double, so an id of 3 arrives as 3.0.
                java.lang.reflect.Type listType = new TypeToken<ArrayList<Map<String, Object>>>() { }.getType();
                // ResultModel writes its question list under "quesions".
                if (object.has("quesions")) {
                    List<Object> list = gson.fromJson(object.get("quesions"), listType);
                    questions.addAll(list);
                }
                if (object.has("answers")) {
                    List<Object> list = gson.fromJson(object.get("answers"), listType);
                    answers.addAll(list);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        result.put("RESULT_ARRAY", questions);
        result.put("ANS_ARRAY", answers);
        return result;
    }

    /**
     * Fills the home screen's action menu: a button for each stored menu ("app_dynamic_menu") the
     * user can submit to, then one for the QR scanner, in the hub's button colour. A tap hands the
     * menu entry (or the scan) to the listener.
     */
    public static void populateActionButtons(AppStyle appStyle, Activity activity, ContentActionListener listener, ViewGroup layout) {
        if (layout == null) {
            return;
        }
        // TRANSPARENT stands for "no tint". A colour string that cannot be parsed is logged and
        // the buttons stay untinted.
        int color = Color.TRANSPARENT;
        if (appStyle != null && !TextUtils.isEmpty(appStyle.getButtonColor())) {
            try {
                color = Color.parseColor(appStyle.getButtonColor());
            } catch (IllegalArgumentException e) {
                Utilities.Log(e);
            }
        }
        // Old buttons are removed first, so calling this again rebuilds the row instead of
        // appending to it.
        layout.removeAllViews();
        AppMenu[] menus = null;
        try {
            // The stored value is a JSON array of menus. A missing or malformed value leaves menus
            // null, and then only the scan button is added.
            menus = new Gson().fromJson(AppPreferences.getString(activity, "app_dynamic_menu"), AppMenu[].class);
        } catch (Exception e) {
            Utilities.Log(e);
        }
        for (final AppMenu menu : menus != null ? menus : new AppMenu[0]) {
            // Null entries and menus that cannot be submitted to are skipped. Stored order is
            // kept, and the scan button is always added last.
            if (menu != null && menu.canSubmit()) {
                // Each lambda captures its own final menu, so every button reports the entry it
                // was created for.
                addActionButton(activity, layout, menu.getTitle(), color, v -> listener.onFeedAction(menu.getTitle(), menu));
            }
        }
        addActionButton(activity, layout, activity.getString(StringResourceIds.campaign_scan), color, v -> listener.onQrScanClick());
    }

    private static void addActionButton(Activity activity, ViewGroup layout, String title, int color, View.OnClickListener click) {
        TextView button = new TextView(activity);
        button.setText(title);
        // A button colour that parses to fully transparent also counts as "no tint", because it
        // equals the sentinel value.
        if (color != Color.TRANSPARENT) {
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(color));
        }
        button.setOnClickListener(new ClickListenerWrapper(click));
        layout.addView(button);
    }
}
