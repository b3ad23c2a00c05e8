/*
 * Shows a reward page in a WebView, sending the user token and tenant as request headers, plus the
 * claim id when not opened from the reward menu. Arguments from one of two factory methods are
 * read in onCreate. onViewCreated then sets the toolbar title and builds the WebView. Its clients
 * turn page alerts and confirms into native dialogs, prefix page titles with the label, and swap
 * the page for an error view when loading fails. The page reports its outcome through a JavaScript
 * bridge that records tangoSuccess or closes the screen. Closing either goes back inside the
 * dashboard, or broadcasts the result and finishes the host activity.
 */
package app.torbefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.rewards.BaseRewardsViewModel;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import errors.ErrorException;
import errors.ErrorType;

import preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TangoRewardFragment extends com.cybenex.base.BaseFragment2<BaseRewardsViewModel> {

    /**
     * Sent as the claimId header only when not opened from the reward menu. It reads back 0 when
     * the claim factory was not used.
     */
    public int claimId;
    /**
     * Set by onReceivedError, then read and reset in onPageFinished, which picks the error message
     * from it.
     */
    public boolean loadFailed = false;
    public WebView webView;
    public String url;
    public AlertDialog dialog;
    /**
     * Checked in onPageStarted before showing the loader, and cleared in onPageFinished and
     * onReceivedError.
     */
    public boolean pageInProgress;
    public boolean fromRewardMenu;
    /**
     * Last value posted by the page bridge. It is broadcast on close only when the host is not
     * DashboardActivity.
     */
    public boolean tangoSuccess;

    public LocalBroadcastManager broadcastManager;

    /**
     * Empty by default, so page titles get no prefix unless a label argument was given.
     */
    public String label = "";

    /**
     * Claim variant with no label. fromRewardMenu reads back false, so loadRewardUrl sends claimId
     * as a header.
     */
    public static TangoRewardFragment newClaimInstance( int id, String url) {
        TangoRewardFragment fragment = new TangoRewardFragment();
        Bundle b = new Bundle();
        b.putString("extra_url", url);
        b.putInt("extra_id", id);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Menu variant that stores no id, so claimId reads back 0. When fromRewardMenu is true the
     * claimId header is left out.
     */
    public static TangoRewardFragment newLabelInstance(String url, boolean fromRewardMenu, String label) {
        TangoRewardFragment fragment = new TangoRewardFragment();
        Bundle b = new Bundle();
        b.putString("extra_url", url);
        b.putString("extra_label", label);
        b.putBoolean("extra_is_from_reward_menu", fromRewardMenu);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void retry() {

    }

    @Override
    public void onThemeUpdated() {

    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_tagno_reward;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public Class<BaseRewardsViewModel> getViewModelClass() {
        return BaseRewardsViewModel.class;
    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    /**
     * Runs after onCreate has read url, and loads only when url is non-empty.
     */
    public final void initViews(View view) throws Exception {

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        webView = view.findViewById(ViewIds.wvLogin);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true means the alert is handled here. The JsResult is then resolved
                // by the dialog (a button, back or a touch outside), or the page script stays blocked.
                showConfirmDialog(message, result, true);
                return true;

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                showConfirmDialog(message, result, false);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    if (!TextUtils.isEmpty(label)) {
                        title = label + " - " + title;
                    }
                    setToolbarTitle(title);
                }
            }
        });
        // All WebView cookies are cleared before the first load, so the page starts without
        // earlier cookies.
        CookieManager.getInstance().removeAllCookies(null);

        webView.setWebViewClient(new RewardWebViewClient());
        // Page script reaches the bridge as a global object named postMessage, calling
        // postMessage.postMessage(jsonString).
        webView.addJavascriptInterface(new JsBridge(), "postMessage");
        if (!TextUtils.isEmpty(url)) {
            Utilities.e("TangoReward", url);
            loadRewardUrl(url);
        }
    }

    /**
     * Arguments are read before super.onCreate. The back callback is bound to this fragment's
     * lifecycle, so it is removed when the fragment is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

            if (getArguments() != null) {
                url = getArguments().getString("extra_url");
                claimId = getArguments().getInt("extra_id");
                fromRewardMenu = getArguments().getBoolean("extra_is_from_reward_menu");

                // The containsKey guard keeps label as "" for the claim variant instead of null.
                if (getArguments().containsKey("extra_label")) {
                    label = getArguments().getString("extra_label");
                }
            }

            setHasOptionsMenu(true);

            getActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    closeWithResult();
                }
            });

        super.onCreate(savedInstanceState);
    }

    /**
     * Inside DashboardActivity this only goes back, and tangoSuccess is not sent. Elsewhere the
     * result goes out as a local broadcast with action reward_redeemed_action before the activity
     * finishes. broadcastManager is set in initViews, so this path expects the views to have been
     * built.
     */
    public final void closeWithResult() {
        if (getActivity() instanceof DashboardActivity) {
            getActivity().onBackPressed();
        } else {
            Intent intent = new Intent("reward_redeemed_action");
            intent.putExtra("tangoSuccess", tangoSuccess);
            broadcastManager.sendBroadcast(intent);
            getActivity().finish();
        }
    }

    /**
     * Blanks the page before destroying the WebView. Any exception is logged, so super.onDestroy
     * still runs.
     */
    @Override
    public void onDestroy() {
        Utilities.e("TangoReward", "finish");
        try {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.destroy();
                Utilities.e("TangoReward", "finished");
            }
        } catch (Exception e) {
            logError(e);
        }
        super.onDestroy();
    }

    /**
     * Home closes with the result. Every item, not only home, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            closeWithResult();

        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            setToolbarTitle(label);
            initViews(view);
        } catch (Exception e) {
            logError(e);
        }

    }


    /**
     * WebView calls these methods on its own background thread, not the main thread. The input
     * must be a JSON object string: a tangoSuccess key records the result, a tangoError key closes
     * the screen, and anything else or invalid JSON is ignored. The return value is always false.
     */
    public class JsBridge {

        @JavascriptInterface
        public boolean postMessage(String event) {
            if (!TextUtils.isEmpty(event)) {
                try {
                    JSONObject object = new JSONObject(event);
                    // When both keys are present, tangoSuccess wins and the screen stays open.
                    if (object.has("tangoSuccess")) {
                        tangoSuccess = object.getBoolean("tangoSuccess");
                    } else if (object.has("tangoError")) {
                        // An error message closes the screen, on the main thread through the
                        // page's view, with tangoSuccess still holding its last value (false by
                        // default).
                        webView.post(TangoRewardFragment.this::closeWithResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }


    /**
     * Keeps the last error code from onReceivedError so onPageFinished for the same load can
     * choose the message.
     */
    public class RewardWebViewClient extends WebViewClient {
        public int errorCode = 0;

        /**
         * Returning false lets the WebView follow every link itself, and those follow-up requests
         * carry none of the headers added in loadRewardUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            return false;
        }

        /**
         * For a failed load this runs after onReceivedError, so the flag set there selects the
         * error view. Code -2, WebViewClient.ERROR_HOST_LOOKUP, shows the host-name message when
         * the network is up and the connection message when it is down. Any other code shows the
         * two generic strings joined.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoader();

            if (loadFailed) {

                if (errorCode == -2) {
                    if (ActionHelper.isNetworkAvailable(getActivity())) {
                        handleError(new ErrorException(getActivity().getString(StringResourceIds.error_host_name), ErrorType.ERROR_VIEW));
                    } else {
                        handleError(new ErrorException(getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));
                    }
                } else {
                    handleError(new ErrorException(getString(StringResourceIds.title_submissions) + getString(StringResourceIds.check_after_sometime), ErrorType.ERROR_VIEW));
                }
                webView.setVisibility(View.GONE);
                // Reset so the next load starts from success unless a new error arrives.
                loadFailed = false;
            } else {

                // A page that loaded without error is still hidden, with the connection message,
                // if the network is gone by the time it finishes.
                if (ActionHelper.isNetworkAvailable(getActivity())) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    handleError(new ErrorException(getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE),
                            ErrorType.ERROR_VIEW));

                    webView.setVisibility(View.GONE);
                }
            }
            pageInProgress = false;
        }

        /**
         * Each start clears the failure flag and shows the WebView again, so a later load after an
         * error starts clean.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(!pageInProgress) {
                showLoader();
            }
            loadFailed = false;
            webView.setVisibility(View.VISIBLE);
        }

        /**
         * Only records the failure; the error view is chosen later in onPageFinished.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {

                loadFailed = true;
            pageInProgress = false;
            this.errorCode = errorCode;
            Utilities.e("TangoReward Eroor", errorCode + " " + description);
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Utilities.e("TangoReward Eroor", "onReceivedHttpError");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handler in super cancels the load; this override only adds a log line.
            super.onReceivedSslError(view, handler, error);
            Utilities.e("TangoReward Eroor", "onReceivedSslError");
        }
    }

    /**
     * Only one dialog is shown at a time; a new one dismisses the old one. Alerts get only a
     * positive button. Confirms also get cancel, which resolves the JsResult as false, as does
     * dismissing either with back or a touch outside.
     */
    public final void showConfirmDialog(String message, final JsResult result, boolean isAlert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The builder only creates an empty dialog; the message and buttons are set on the dialog
        // itself.
        dialog = builder.create();
        dialog.setMessage(message);
        if (!isAlert) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(StringResourceIds.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        result.cancel();
                    } catch (Exception e) {
                        logError(e);
                    }
                    dialog.dismiss();
                }
            });
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(isAlert ? StringResourceIds.ok : StringResourceIds.album_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
                dialog.dismiss();
            }
        });
        // Back or a touch outside answers the page as cancel, so its script goes on.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The headers are read from AppPreferences at call time and go only with this request. For
     * example, claim id 42 opened outside the reward menu sends user-token, tenant and claimId
     * "42", while the menu variant sends only the first two. Clearing the cache, disk files
     * included, makes the page load fresh.
     */
    public final void loadRewardUrl(String url) {
        Utilities.v("URL", url);

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("user-token", AppPreferences.userToken);
        extraHeaders.put("tenant", AppPreferences.tenant);
        if (!fromRewardMenu) {
            extraHeaders.put("claimId", String.valueOf(claimId));
        }
        webView.clearCache(true);
        webView.loadUrl(url, extraHeaders);
    }
}
