/*
 * Shows a survey summary page in a WebView, with retake and leaderboard buttons, using a
 * SurveyDetailsViewModel built from the fragment arguments. onViewCreated binds the views, styles
 * the title and buttons, registers observers and then asks the view model to load. Each non-empty
 * URL emitted by the view model's title LiveData is loaded with the saved user token as a header.
 * Loading states toggle the loader and the WebView. SummaryWebClient uses the shared pageLoading
 * and hasLoadError flags to turn failed loads and lost connectivity into error views.
 */
package app.summary;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseFragment2;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import errors.ErrorException;
import errors.ErrorType;

import interaction.viewmodel.SurveyDetailsViewModel;
import interaction.viewmodel.SurveyDetailsViewModelFactory;

import preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import linkpreview.LinkPreviewInitializer;

import app.util.ClickListenerWrapper;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

public class SummaryFragment extends BaseFragment2<SurveyDetailsViewModel> {

    private static final String TAG = "Summary";
    /**
     * While true, onPageStarted skips showing the loader; it is cleared when a page finishes or
     * fails.
     */
    private boolean pageLoading;
    private Bundle args;
    private TextView titleView;
    /**
     * Raised by SummaryWebClient.onReceivedError, then read and reset in onPageFinished.
     */
    private boolean hasLoadError = false;
    private WebView webView;
    private ImageView retakeImage;
    private LinearLayout retakeLayout, leaderboardLayout;
    private RelativeLayout resultLayout;


    //region LifeCycle
    public static SummaryFragment newInstance(Bundle bundle) {

        SummaryFragment fragment = new SummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Finds the views in the inflated layout and sets up the WebView with JavaScript and
     * SummaryWebClient. Any exception is only printed, and the fields not yet assigned stay null.
     */
    private void bindViews(View fragmentView) {
        try {
            titleView = fragmentView.findViewById(ViewIds.tvSurveyTitle);
            webView = fragmentView.findViewById(ViewIds.wvLogin);
            retakeImage = fragmentView.findViewById(ViewIds.ivTakeAgain);
            retakeLayout = fragmentView.findViewById(ViewIds.llTakeAgain);
            leaderboardLayout = fragmentView.findViewById(ViewIds.llLeaderboard);
            resultLayout = fragmentView.findViewById(ViewIds.rlResultAndLeaderBoard);

            LinkPreviewInitializer.initialize(getActivity());

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new SummaryWebClient());
            // SRC_IN tints the retake icon white, replacing its colours while keeping its shape.
            retakeImage.setColorFilter(getResources().getColor(ColorIds.white), android.graphics.PorterDuff.Mode.SRC_IN);
            retakeLayout.setOnClickListener(new ClickListenerWrapper(this));
            leaderboardLayout.setOnClickListener(new ClickListenerWrapper(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The saved token goes in an extra header that applies to this load request.
     */
    private void loadUrl(String finalUrl) {
        Utilities.v("URL", finalUrl);
        Map<String, String> header = new HashMap<>();
        header.put("user-token", AppPreferences.savedToken);
        webView.loadUrl(finalUrl, header);
        Utilities.e(TAG, "loading");
    }
    //endregion

    //region Overrides
    @Override
    public Class<SurveyDetailsViewModel> getViewModelClass() {
        return SurveyDetailsViewModel.class;
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    /**
     * Toasts appear only once the view model reports its details as shown.
     */
    @Override
    public boolean shouldShowToast() {
        return viewModel.isDetailsShown();
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Passes the arguments captured in onCreate, so args must be set before the view model is
        // first requested.
        return new SurveyDetailsViewModelFactory(getActivity().getApplication(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are stored before the superclass call because getViewModelFactory reads args.
        if (getArguments() != null) args = getArguments();
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Utilities.e(TAG, "finish");
        try {
            if (webView != null) {
                // Loading a blank page before destroy stops the page's scripts and loading. The
                // null check covers a view that was never bound.
                webView.loadUrl("about:blank");
                webView.destroy();
                Utilities.e(TAG, "finished");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        try {

            if ((!TextUtils.isEmpty(viewModel.getTitle()))) {
                setToolbarTitle(viewModel.getTitle());
            } else {
                // blank placeholder title when none is set
                setToolbarTitle("       ");
            }
            // bindViews must run first because the title and button steps use its fields. The
            // observers are attached before loadDetails so they are in place when its results
            // arrive. An exception at any step skips the remaining steps.
            bindViews(fragmentView);
            showSummaryTitle();
            updateButtons();
            observeState();
            observeErrors();
            observeUrl();
            viewModel.loadDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_summary;
    }
    //region Utils


    private void observeUrl() {
        // Values from the view model's title LiveData are treated as page URLs, and empty values
        // are ignored.
        viewModel.getTitleLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String finalUrl) {
                if (!TextUtils.isEmpty(finalUrl)) loadUrl(finalUrl);
            }
        });
    }

    private void observeErrors() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    // The loader is hidden first so it does not stay over the error. Only an HTTP
                    // 401 takes the unauthorized path.
                    hideLoader();
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                        handleUnauthorized();
                    } else {
                        handleError(throwable);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }
    private void observeState() throws NullPointerException {
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    dispatchState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }
    private void showSummaryTitle() {
        titleView.setBackgroundColor(getToolbarBgColor());
        titleView.setTextColor(getToolbarFgColor());
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(StringResourceIds.summary));
    }

    private void updateButtons()
    {
        resultLayout.setVisibility(View.GONE);
        // The view model decides whether the leaderboard is visible; this method hides the result
        // layout and shows retake.
        leaderboardLayout.setVisibility(viewModel.getSurveyDetails().getGamificationVisibility());
        retakeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Completion only reveals the WebView; onPageFinished or an error hides the loader later.
     * Other states are ignored.
     */
    private void dispatchState(LoadingState loadingState) throws Exception {
        switch ((loadingState)) {
            case LOADING:
                showLoader();
                break;
            case LOADING_COMPLETED:
                webView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public class SummaryWebClient extends WebViewClient {
        /**
         * Holds the last code from onReceivedError, which onPageFinished compares with
         * ERROR_HOST_LOOKUP.
         */
        private int errorCode = 0;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!pageLoading) showLoader();
            // Each new load starts without an error; the flag is raised again only if
            // onReceivedError fires.
            hasLoadError = false;
            webView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            hideLoader();
            // A host lookup failure shows a host-name error when the device is online and a
            // connection error when offline. Any other code, such as a timeout, gets the
            // submissions text followed by the retry-later text.
            if (hasLoadError) {
                if (errorCode == ERROR_HOST_LOOKUP) {
                    if (ActionHelper.isNetworkAvailable(getActivity())) {
                        handleError(new ErrorException(getActivity().getString(StringResourceIds.error_host_name), ErrorType.ERROR_VIEW));
                    } else {
                        handleError(new ErrorException(getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));
                    }
                } else {
                    handleError(new ErrorException(
                            getString(StringResourceIds.title_submissions) + getString(StringResourceIds.check_after_sometime), ErrorType.ERROR_VIEW));
                }
                webView.setVisibility(View.GONE);
                hasLoadError = false;

            } else {
                // Connectivity is checked even after an error-free load, and the page is hidden
                // with a connection error when the device is offline.
                if (ActionHelper.isNetworkAvailable(getActivity())) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    handleError(new ErrorException(getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));
                    webView.setVisibility(View.GONE);
                }
            }
            pageLoading = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each link itself, so navigation stays inside
            // this view.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hasLoadError = true;
            // pageLoading is also cleared here, so the next onPageStarted shows the loader again.
            pageLoading = false;
            this.errorCode = errorCode;
        }
    }

    //endregion
    //region listener

    @Override
    public void onSocketConnected() throws Exception {

    }

    /**
     * The socket, retry and theme callbacks required by the base fragment do nothing here.
     */
    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public void retry() {

    }

    @Override
    public void onThemeUpdated() {

    }
//endregion
}
