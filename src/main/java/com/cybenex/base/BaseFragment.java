/*
 * An abstract fragment base that inflates a subclass layout, finds the shared toolbar,
 * empty-state, progress bar and shimmer views, obtains the typed ViewModel, and turns errors into
 * toasts, alert dialogs, an empty-state panel or log lines according to each error's type.
 * onCreateView runs initViews, then observeThemeUpdates, then subscribeInteractionDetailsData, in
 * that order. Toolbar colors start from resource defaults and are overwritten by applyThemeColors
 * whenever the theme map supplies them. A connectivity receiver registered in onResume and removed
 * in onPause calls retryLoad when the network returns while the empty state is visible, and the
 * try-again button calls retryLoad directly.
 */
package com.cybenex.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import chat.ChatStrings;
import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.GlobalSearchException;
import errors.NoContentException;
import errors.NotificationException;
import errors.SearchUserException;
import app.util.ClickListenerWrapper;
import app.locations.details.BackPressInterceptor;
import transition.ElementPair;
import linkpreview.LinkPreviewInitializer;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The type Base fragment.
 *
 * @param <V> the type parameter
 */
public abstract class BaseFragment<V extends androidx.lifecycle.ViewModel> extends Fragment implements View.OnClickListener, ActionHelper.AlertDialogListener {
    /**
     * The Hosting activity.
     */
    public Context hostingActivity;

    /**
     * Starts as the blue_default resource in initViews and is replaced by the theme's
     * app_toolbar_background_color when present; it tints the progress bar and is passed to
     * statusBarTinter.
     */
    public int toolbarBackgroundColor;
    /**
     * Starts as the white resource and may be replaced by app_toolbar_foreground_color;
     * tintMenuIcons and the overflow icon use it.
     */
    public int toolbarForegroundColor;
    /**
     * Looked up inside the toolbar; stays null when the layout has no ivNavigationBack view, and
     * then no click listener is attached.
     */
    public ImageView navigationBackButton;
    /**
     * This and the next three views are looked up inside emptyStateLayout, so they are only set
     * when that layout exists.
     */
    public TextView emptyStateTitle;
    public TextView emptyStateDesc;
    public TextView tryAgainButton;
    public ImageView emptyStateImage;

    /**
     * Null when the layout lacks rlEmptyState; showEmptyState, hideEmptyState and
     * displayEmptyLayout then throw internally and only log.
     */
    public RelativeLayout emptyStateLayout;
    /**
     * Obtained after applyThemeColors in initViews, so the first theme pass cannot color it; later
     * theme changes pass it the toolbar background color.
     */
    public LinkPreviewInitializer statusBarTinter;
    /**
     * Used as the loader only when shimmerView is null; may be a detached fallback instance
     * created in initViews.
     */
    public ProgressBar pbLoadingData;
    /**
     * Null when the layout has no shimmerLayout view, which makes showLoader and hideLoader fall
     * back to pbLoadingData.
     */
    public ShimmerFrameLayout shimmerView;
    /**
     * Set in onAttach only when the hosting context implements SharedElementNavigator.
     */
    public SharedElementNavigator adapter;
    public Toolbar toolbar;
    /**
     * The inflated layout; setToolbarTitle searches it again for the toolbar, so that call needs
     * onCreateView to have run.
     */
    public View root;
    /**
     * The View model.
     */
    public V viewModel;

    /**
     * The ViewModel is cast to BaseViewModel; the observer is bound to the view lifecycle owner,
     * so it stops receiving data when the fragment's view is destroyed. onCreateView catches only
     * the declared NullPointerException around this call; any other exception reaches its outer
     * catch.
     */
    private void subscribeInteractionDetailsData() throws NullPointerException {
        ((BaseViewModel) viewModel).getInteractionDetails().observe(getViewLifecycleOwner(), new Observer<InteractionDetailsModel>() {
            @Override
            public void onChanged(final InteractionDetailsModel result) {
                // A null emission opens nothing.
                if (result != null) {
                    Intent intent;
                    // Both conditions are needed to open the reportee picker; a missing
                    // submissions object or a false flag leads to the welcome screen instead.
                    if (result.getSubmissions() != null && result.getSubmissions().isCanManagerSubmitForReportees()) {
                        intent = new Intent(getContext(), SurveyPickReporteesActivity.class);
                    } else {
                        intent = new Intent(getContext(), ActivityInteractionWelcome.class);
                    }
                    // The same three extras go to either screen, including the whole model under
                    // SURVEY_DATA_RESULT.
                    intent.putExtra("SELECTED_INTERACTION_ID", result.getId());
                    intent.putExtra("LABEL", result.getTitle());
                    intent.putExtra("SURVEY_DATA_RESULT", result);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Each part is shown only when it has content: an empty or null title or description hides
     * that text view, a null drawable hides the image, and tryAgain decides the button. For
     * example handleAppException passes an empty title, so only the description and image appear.
     * Any exception, such as missing views, is logged rather than thrown.
     */
    private void showEmptyState(final String title, final String description, Drawable drawable, boolean tryAgain) {
        try {
            emptyStateLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                // The title color is reapplied from the current theme on every call, so a theme
                // change is reflected the next time the panel is shown.
                emptyStateTitle.setTextColor(ThemeHelper.getThemeColor(getActivity()));
                emptyStateTitle.setVisibility(View.VISIBLE);
                emptyStateTitle.setText(title);
            } else {
                emptyStateTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(description)) {
                emptyStateDesc.setVisibility(View.VISIBLE);
                emptyStateDesc.setText(description);
            } else {
                emptyStateDesc.setVisibility(View.GONE);
            }
            // Only the no-internet, timeout and generic API paths pass true; the button is wired
            // to onClick, which calls retryLoad.
            if (tryAgain) {
                tryAgainButton.setVisibility(View.VISIBLE);
                tryAgainButton.setTextColor(ThemeHelper.getThemeColor(getActivity()));
                ThemeHelper.setBackgroundFillColor(tryAgainButton, ThemeHelper.getThemeColor(getActivity()));
            } else {
                tryAgainButton.setVisibility(View.GONE);
            }
            if (drawable != null) {
                emptyStateImage.setVisibility(View.VISIBLE);
                emptyStateImage.setImageDrawable(drawable);
            } else {
                emptyStateImage.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

    /**
     * Log error message.
     *
     * @param message the message
     */
    public static void logErrorMessage(String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                Utilities.e("Solve this Exception", message);
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks an illustration by the throwable's class; a null throwable or any class not listed
     * falls back to the no-content image.
     */
    private Drawable getErrorDrawable(Throwable throwable) {
        int drawableRes;
        if (throwable != null) {
            if (throwable instanceof NoContentException) {
                drawableRes = DrawableRes.ic_error_no_content;
            } else if (throwable instanceof NotificationException) {
                drawableRes = DrawableRes.ic_error_notification;
            } else if (throwable instanceof GlobalSearchException) {
                drawableRes = DrawableRes.ic_error_global_search;
            } else if (throwable instanceof SearchUserException) {
                drawableRes = DrawableRes.ic_error_search_user;
            } else {
                drawableRes = DrawableRes.ic_error_no_content;
            }
        } else {
            drawableRes= DrawableRes.ic_error_no_content;
        }
        return getResources().getDrawable(drawableRes);
    }

    /**
     * Handle error.
     *
     * @param err the err
     */
    public void handleError(Throwable err) {
        // Entry point for errors. An ErrorEvent is routed by the class of its cause:
        // HttpException, UnknownHostException and SocketTimeoutException each have a handler, and
        // any other cause is unwrapped and handed to handleGenericError. Any non-ErrorEvent
        // throwable goes to handleGenericError as is. For example an ErrorEvent wrapping an
        // HttpException with code 503 ends in handleServiceUnavailable.
        try {
            if (err instanceof ErrorEvent) {
                ErrorEvent errorEvent = (ErrorEvent) err;
                if (errorEvent.getCause() instanceof HttpException) {
                    handleHttpException(errorEvent);
                } else if (errorEvent.getCause() instanceof UnknownHostException) {
                    handleNoInternet(errorEvent);
                } else if (errorEvent.getCause() instanceof SocketTimeoutException) {
                    handleTimeout(errorEvent);
                } else {
                    // Here the cause, not the event, is passed, so an ErrorException carried
                    // inside an ErrorEvent still reaches handleAppException.
                    handleGenericError(err.getCause());
                }
            } else {
                handleGenericError(err);
            }
        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

    /**
     * Hide empty state.
     */
    public void hideEmptyState() {
        // Hides only the container; its child views keep their last text and visibility.
        try {
            emptyStateLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

    /**
     * Hide loader.
     */
    public void hideLoader() {
        // The progress bar is hidden in both branches, so whichever loader showLoader displayed is
        // cleared; the shimmer is stopped before it is hidden.
        try {
            if (shimmerView != null) {
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                if (pbLoadingData != null) {
                    pbLoadingData.setVisibility(View.GONE);
                }
            } else {
                if (pbLoadingData != null) {
                    pbLoadingData.setVisibility(View.GONE);
                }
            }

        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

    /**
     * Steps run in a fixed order: toolbar and back handlers, default colors, theme override,
     * ViewModel, status bar tinter, empty state, progress bar, shimmer. Since applyThemeColors
     * runs before pbLoadingData and statusBarTinter are assigned in this call, its tinting of
     * those is skipped on the first view creation, and the progress bar is tinted again further
     * down.
     */
    private void initViews(View view) throws Exception {
        try {
            toolbar = view.findViewById(ViewIds.app_bar);
            if (toolbar != null) {
                try {
                    // Its own try means a failure here still lets the navigation listener below be
                    // set.
                    navigationBackButton = toolbar.findViewById(ViewIds.ivNavigationBack);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (toolbar != null) {
                    // The toolbar navigation icon and the custom back button both forward to the
                    // activity's back press.
                    toolbar.setNavigationOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().onBackPressed();
                        }
                    }));
                }
                if (navigationBackButton != null) {
                    navigationBackButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().onBackPressed();
                        }
                    }));
                }
            }
        } catch (Exception ex) {
            logThrowable(ex);
        }
        // Resource defaults are set before applyThemeColors so that keys missing from the theme
        // map keep these values.
        toolbarBackgroundColor = getResources().getColor(ColorIds.blue_default);
        toolbarForegroundColor = getResources().getColor(ColorIds.white);

        applyThemeColors();

        // The provider is scoped to this fragment, so onActivityCreated later receives the same
        // ViewModel instance from the same store.
        if (getViewModelFactory() == null) {
            viewModel = ViewModelProviders.of(this).get(getViewModelClass());
        } else {
            viewModel = ViewModelProviders.of(this, getViewModelFactory()).get(getViewModelClass());
        }
        statusBarTinter = LinkPreviewInitializer.getInstance(getActivity());
        try {
            // When rlEmptyState is absent, findViewById returns null and the next line throws; the
            // catch then leaves the remaining empty-state fields unassigned.
            emptyStateLayout = view.findViewById(ViewIds.rlEmptyState);
            emptyStateTitle = emptyStateLayout.findViewById(ViewIds.tvConnectivityTitle);
            emptyStateDesc = emptyStateLayout.findViewById(ViewIds.tvConnectivityDesc);
            tryAgainButton = emptyStateLayout.findViewById(ViewIds.tvTryAgain);
            // The fragment itself listens; onClick compares the clicked view with tryAgainButton.
            tryAgainButton.setOnClickListener(this);
            emptyStateImage = emptyStateLayout.findViewById(ViewIds.ivConnectivity);
        } catch (Exception ex) {
            logThrowable(ex);
        }
        try {
            pbLoadingData = view.findViewById(ViewIds.progress_loader);
            if (pbLoadingData != null) {
                pbLoadingData.setVisibility(View.GONE);
                pbLoadingData.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception ex) {
            // If the lookup or tinting throws, a ProgressBar not attached to any layout is created
            // from hostingActivity so later show and hide calls have a non-null target.
            pbLoadingData = new ProgressBar(hostingActivity);
            pbLoadingData.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
            pbLoadingData.setVisibility(View.GONE);
        }

        try {
            // A missing shimmerLayout gives null, setVisibility throws, and the catch sets the
            // field to null so loaders use the progress bar.
            shimmerView = view.findViewById(ViewIds.shimmerLayout);
            shimmerView.setVisibility(View.GONE);
        } catch (Exception ex) {
            shimmerView = null;
        }
    }

    /**
     * Handle app exception.
     *
     * @param errorException the error exception
     * @throws Exception the exception
     */
    public void handleAppException(ErrorException errorException) throws Exception {
        if (errorException.getErrorType() == ErrorType.ERROR_TOAST) {
            if (TextUtils.isEmpty(errorException.getMessage())) {
                Toast.makeText(getActivity(), getString(StringResourceIds.info_not_available), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), errorException.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (errorException.getErrorType() == ErrorType.ERROR_ALERT) {
            if (TextUtils.isEmpty(errorException.getMessage())) {
                ActionHelper.showAlertDialog(getContext(), this, getContext().getResources().getString(StringResourceIds.error), getContext().getResources().getString(StringResourceIds.info_not_available), "", getContext().getResources().getString(StringResourceIds.ok));
            } else {
                ActionHelper.showAlertDialog(getContext(), this, getContext().getResources().getString(StringResourceIds.error), errorException.getMessage(), "", getContext().getResources().getString(StringResourceIds.ok));
            }
        } else if (errorException.getErrorType() == ErrorType.ERROR_VIEW) {
            if (shouldUseToastForErrors()) {
                if (TextUtils.isEmpty(errorException.getMessage())) {
                    Toast.makeText(getActivity(), getString(StringResourceIds.info_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), errorException.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // An empty title hides the title view; the image depends on the exception class
                // via getErrorDrawable, and no retry button is offered.
                showEmptyState("", TextUtils.isEmpty(errorException.getMessage()) ? getString(ChatStrings.info_not_available) : errorException.getMessage(), getErrorDrawable(errorException), false);
            }
        } else if (errorException.getErrorType() == ErrorType.ERROR_LOG) {
            logThrowable(errorException);
        } else if (errorException.getErrorType() == ErrorType.ERROR_NONE) {

        }
    }

    /**
     * Handle gateway timeout.
     *
     * @param err the err
     * @throws Exception the exception
     */
    public void handleGatewayTimeout(ErrorEvent err) throws Exception {
        // Used for HTTP 504. The view variant shows only a description and the server image with
        // no retry button, and the alert has an empty title.
        if (err.getErrorType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(getActivity(), getString(StringResourceIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (err.getErrorType() == ErrorType.ERROR_VIEW) {
            if (shouldUseToastForErrors()) {
                Toast.makeText(getActivity(), getString(StringResourceIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState("", getString(ChatStrings.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);
            }
        } else if (err.getErrorType() == ErrorType.ERROR_ALERT) {
            ActionHelper.showAlertDialog(getContext(), this, "", getString(StringResourceIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), "", getContext().getResources().getString(StringResourceIds.ok));
        } else if (err.getErrorType() == ErrorType.ERROR_LOG) {
            logThrowable(err.getCause());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fetches the ViewModel again after initViews; since the owner is the same fragment, the
        // existing instance is returned.
        super.onActivityCreated(savedInstanceState);
        if (getViewModelFactory() == null) {
            viewModel = ViewModelProviders.of(this).get(getViewModelClass());
        } else {
            viewModel = ViewModelProviders.of(this, getViewModelFactory()).get(getViewModelClass());
        }
    }

    /**
     * Handle generic error.
     *
     * @param e the e
     * @throws Exception the exception
     */
    public void handleGenericError(Throwable e) throws Exception {
        // ErrorException instances get user-facing handling; every other throwable, including
        // null, is only logged.
        try {
            if (e instanceof ErrorException) {
                handleAppException((ErrorException) e);
            } else {
                logThrowable(e);
            }
        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

    /**
     * Handle http exception.
     *
     * @param err the err
     * @throws Exception the exception
     */
    public void handleHttpException(ErrorEvent err) throws Exception {
        // The cast relies on handleError having checked that the cause is an HttpException. Status
        // codes map as follows: 401 logs the session out, 500, 502 and 503 show the unavailable
        // message, 504 the gateway timeout message, and 403, 404 and any other code the generic
        // API error. For example code 502 goes to handleServiceUnavailable.
        HttpException httpException = ((HttpException) err.getCause());
        int errorResponseCode = httpException.code();
        switch (errorResponseCode) {
            case 401:
                handleUnauthorized();
                break;
            case 403:
                handleGenericApiError(err);
                break;
            case 500:
                handleServiceUnavailable(err);
                break;
            case 502:
                handleServiceUnavailable(err);
                break;
            case 503:
                handleServiceUnavailable(err);
                break;
            case 504:
                handleGatewayTimeout(err);
                break;
            case 404:
                handleGenericApiError(err);
                break;
            default:
                handleGenericApiError(err);
        }
    }

    /**
     * Handle service unavailable.
     *
     * @param err the err
     * @throws Exception the exception
     */
    public void handleServiceUnavailable(ErrorEvent err) throws Exception {
        // Used for HTTP 500, 502 and 503; the view variant uses the server_maintenance title and
        // offers no retry button.
        if (err.getErrorType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(getActivity(), getString(StringResourceIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (err.getErrorType() == ErrorType.ERROR_VIEW) {
            if (shouldUseToastForErrors()) {
                Toast.makeText(getActivity(), getString(StringResourceIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(StringResourceIds.server_maintenance), getString(ChatStrings.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);
            }
        } else if (err.getErrorType() == ErrorType.ERROR_ALERT) {
            ActionHelper.showAlertDialog(getContext(), this, getString(StringResourceIds.server_maintenance), getString(StringResourceIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), "", getContext().getResources().getString(StringResourceIds.ok));
        } else if (err.getErrorType() == ErrorType.ERROR_LOG) {
            logThrowable(err.getCause());
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before super.onAttach so it is available as soon as attachment
        // completes; a null context leaves hostingActivity unchanged.
        try {
            if (context != null) {
                hostingActivity = context;
            }
            // Hosts that do not implement SharedElementNavigator leave adapter untouched.
            if (context instanceof SharedElementNavigator) {
                adapter = (SharedElementNavigator) context;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.Log(ex);
        }

        super.onAttach(context);
    }

    /**
     * Retry if empty state visible.
     *
     * @throws Exception the exception
     */
    public void retryIfEmptyStateVisible() throws Exception {
        // Reloads only while the empty state is on screen, so connectivity broadcasts do not
        // reload content that loaded correctly.
        if (emptyStateLayout != null && emptyStateLayout.getVisibility() == View.VISIBLE) {
            retryLoad();
        }
    }

    /**
     * Handle no internet.
     *
     * @param err the err
     * @throws Exception the exception
     */
    public void handleNoInternet(ErrorEvent err) throws Exception {
        // Used when the cause is UnknownHostException; the view variant includes a retry button so
        // the user can reload once connected.
        if (err.getErrorType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(getActivity(), getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (err.getErrorType() == ErrorType.ERROR_VIEW) {
            if (shouldUseToastForErrors()) {
                Toast.makeText(getActivity(), getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(StringResourceIds.no_internet), getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), getResources().getDrawable(DrawableRes.ic_connection_error), true);
            }
        } else if (err.getErrorType() == ErrorType.ERROR_ALERT) {
            ActionHelper.showAlertDialog(getContext(), this, getContext().getResources().getString(StringResourceIds.no_internet), getContext().getResources().getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), "", getContext().getResources().getString(StringResourceIds.ok));
        } else if (err.getErrorType() == ErrorType.ERROR_LOG) {
            logThrowable(err.getCause());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the framework behavior.
        super.onCreate(savedInstanceState);
    }

    /**
     * Handle timeout.
     *
     * @param err the err
     * @throws Exception the exception
     */
    public void handleTimeout(ErrorEvent err) throws Exception {
        // Used for SocketTimeoutException; the view variant shows the time_out title with a retry
        // button.
        if (err.getErrorType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(getActivity(), getString(StringResourceIds.connection_error_network), Toast.LENGTH_SHORT).show();
        } else if (err.getErrorType() == ErrorType.ERROR_VIEW) {
            if (shouldUseToastForErrors()) {
                Toast.makeText(getActivity(), getString(StringResourceIds.connection_error_network), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(StringResourceIds.time_out), getString(StringResourceIds.connection_error_network), getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);
            }
        } else if (err.getErrorType() == ErrorType.ERROR_ALERT) {
            ActionHelper.showAlertDialog(getContext(), this, getContext().getResources().getString(StringResourceIds.time_out), getContext().getResources().getString(StringResourceIds.connection_error_network), "", getContext().getResources().getString(StringResourceIds.ok));
        } else if (err.getErrorType() == ErrorType.ERROR_LOG) {
            logThrowable(err.getCause());
        }
    }

    /**
     * Handle generic api error.
     *
     * @param err the err
     * @throws Exception the exception
     */
    public void handleGenericApiError(ErrorEvent err) throws Exception {
        // ActionHelper.getErrorMessages builds the texts from the cause; index 0 and index 1 are
        // read in every branch, so the array must have at least two entries. Toasts join the two
        // with a newline, alerts and the empty state use them as title and description.
        if (err.getErrorType() == ErrorType.ERROR_TOAST) {
            String[] messages = ActionHelper.getErrorMessages(getContext(), err.getCause());
            Toast.makeText(getActivity(), messages[0] + "\n" + messages[1], Toast.LENGTH_SHORT).show();
        } else if (err.getErrorType() == ErrorType.ERROR_ALERT) {
            String[] messages = ActionHelper.getErrorMessages(getContext(), err.getCause());
            ActionHelper.showAlertDialog(getContext(), this, messages[0], messages[1], "", getContext().getResources().getString(StringResourceIds.ok));
        } else if (err.getErrorType() == ErrorType.ERROR_VIEW) {
            String[] messages = ActionHelper.getErrorMessages(getContext(), err.getCause());
            TextUtils.join(",", messages);
            if (shouldUseToastForErrors()) {
                Toast.makeText(getActivity(), messages[0] + "\n" + messages[1], Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(messages[0], messages[1], getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);
            }
        } else if (err.getErrorType() == ErrorType.ERROR_LOG) {
            logThrowable(err.getCause());
        }
    }

    /**
     * Handle unauthorized.
     *
     * @throws Exception the exception
     */
    public void handleUnauthorized() throws Exception {
        // A 401 response ends the session through SessionManager rather than showing an error.
        SessionManager.logout(getActivity());
    }

    /**
     * Gets layout res id.
     *
     * @return the layout res id
     */
    public abstract int getLayoutResId();


    /**
     * Gets view model factory.
     *
     * @return the view model factory
     */
    public abstract ViewModelProvider.Factory getViewModelFactory();

    /**
     * Gets view model class.
     *
     * @return the view model class
     */
    public abstract Class<V> getViewModelClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, because the fragment framework adds the
        // returned view to the container itself.
        root = inflater.inflate(getLayoutResId(), container, false);
        try {
            // If initViews throws, theme observation and the interaction subscription are skipped,
            // but the inflated view is still returned.
            initViews(root);
            observeThemeUpdates();
            try {
                subscribeInteractionDetailsData();
            } catch (NullPointerException ex) {
                Utilities.Log(ex);
            }
        } catch (Exception ex) {
            logThrowable(ex);
        }

        return root;
    }

    /**
     * Retry load.
     */
    public abstract void retryLoad();

    /**
     * Left empty without calling super, so this base adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    // Maps a permission request type to the text explaining it in the settings.
    public int getPermissionDescriptionId(int code) {
        // Codes 1 to 5 select a specific settings explanation; any other code keeps the generic
        // runtime permissions text. For example code 4 returns the camera description.
        int permissionId = ChatStrings.runtime_permissions_txt;
        switch (code) {
            case 1:
                permissionId = ChatStrings.permission_photo_description_settings;
                break;
            case 2:
                permissionId = ChatStrings.permission_location_description_settings;
                break;
            case 3:
                permissionId = ChatStrings.permission_calender_description_settings;
                break;
            case 4:
                permissionId = ChatStrings.permission_camera_description_settings;
                break;
            case 5:
                permissionId = ChatStrings.permission_microphone_description_settings;
                break;
        }

        return permissionId;
    }

    /**
     * Only a DashboardActivity context opens the navigation drawer; any other context does
     * nothing.
     */
    public void navigateToDashboard(Context mContext){
        if(mContext instanceof DashboardActivity){
            ((DashboardActivity) mContext).openNavigationDrawer();
        }
    }

    /**
     * Each icon is wrapped and mutated before tinting, so the tint applies to this item's drawable
     * rather than to state shared with other uses of the same resource. Items without icons are
     * skipped, and the toolbar overflow icon is tinted last with the same color.
     */
    public void tintMenuIcons(Menu menu) {
        try {
            for (int index = 0; index < menu.size(); index++) {
                if (menu.getItem(index) != null) {
                    if (menu.getItem(index).getIcon() != null) {
                        Drawable menuItemIcon = menu.getItem(index).getIcon();
                        menuItemIcon = DrawableCompat.wrap(menuItemIcon);
                        DrawableCompat.setTint(menuItemIcon.mutate(), getToolbarForegroundColor());
                        menu.getItem(index).setIcon(menuItemIcon);
                    }
                }
            }
            tintOverflowIcon(toolbar, getToolbarForegroundColor());
        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

    @Override
    public void onDetach() {

        // Adds nothing beyond the framework behavior.
        super.onDetach();
    }

    /**
     * Does nothing when the toolbar or its overflow icon is null; otherwise tints a mutated
     * wrapper and sets it back.
     */
    public void tintOverflowIcon(Toolbar toolbar, int color) {

        if (toolbar != null && toolbar.getOverflowIcon() != null) {
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                Drawable tintedOverflowIcon = DrawableCompat.wrap(overflowIcon);
                DrawableCompat.setTint(tintedOverflowIcon.mutate(), color);
                toolbar.setOverflowIcon(tintedOverflowIcon);
            }
        }
    }

    /**
     * Alert button callbacks for dialogs shown by the error handlers do nothing here; subclasses
     * may override them.
     */
    @Override
    public void onNegativeButtonClick() {

    }

    @Override
    public void onPositiveButtonClick() {

    }

    /**
     * Display empty layout.
     */
    public void displayEmptyLayout() {
        // Shows the container without touching its children, so it displays whatever
        // showEmptyState last set.
        try {
            emptyStateLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

    /**
     * Show loader.
     */
    public void showLoader() {
        // The shimmer is preferred and the empty state is hidden before it starts; in the progress
        // bar branch the empty state is left as is, and the bar is brought to the front so
        // siblings do not cover it.
        try {
            if (shimmerView != null) {
                hideEmptyState();
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
            } else {
                if (pbLoadingData != null) {
                    pbLoadingData.bringToFront();
                    pbLoadingData.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

    /**
     * Set toolbar title.
     *
     * @param title the toolbar title
     */
    public void setToolbarTitle(String title) {
        // Empty or null titles are ignored. The toolbar is looked up again from root, so this must
        // run after onCreateView.
        try {
            if (!TextUtils.isEmpty(title)) {
                toolbar = root.findViewById(ViewIds.app_bar);
                ThemeHelper.setupTitleToolbar(getActivity(), toolbar, title);
            }
        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

    /**
     * Consulted only for ERROR_VIEW errors, where true replaces the empty-state panel with a
     * toast.
     */
    public abstract boolean shouldUseToastForErrors();

    /**
     * Implemented by a host activity; onAttach stores it in adapter so fragments can request
     * shared-element navigation.
     */
    public interface SharedElementNavigator {
        void navigateWithSharedElements(Fragment fragment, List<ElementPair<View, String>> views);
    }


    /**
     * Gets toolbar background color.
     *
     * @return the toolbar background color
     */
    public int getToolbarBackgroundColor() {
        return toolbarBackgroundColor;
    }

    /**
     * Gets toolbar foreground color.
     *
     * @return the toolbar foreground color
     */
    public int getToolbarForegroundColor() {
        return toolbarForegroundColor;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the home button, fragments that do not implement BackPressInterceptor open the
        // dashboard drawer, which only happens inside DashboardActivity, while interceptors get a
        // normal back press. The super result is returned in both cases.
        if (item.getItemId() == android.R.id.home) {

            if (!(this instanceof BackPressInterceptor)) {
                navigateToDashboard(getActivity());
            } else {
                getActivity().onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the device connected to socket, we get control on that method
     *
     * @throws Exception the exception
     */
    public void onSocketConnect() throws Exception {
        // do nothing;
    }

    /**
     * When the device disconnect to socket, we get control on that method
     *
     * @throws Exception the exception
     */
    public void onSocketDisconnect() throws Exception {
        // do nothing;
    }

    // When the theme is changed, this callback should be called to update theme specific data.
    public abstract void onThemeChanged();

    @Override
    public void onPause() {
        try {
            // Unregistering a receiver that is not registered throws; the catch logs it so onPause
            // still calls super.
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            logThrowable(ex);
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        // Registered on each resume and removed on each pause, so broadcasts arrive only while the
        // fragment is resumed.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onResume();
    }

    /**
     * Runs on every connectivity broadcast and acts only when ActionHelper reports a network, then
     * retries only if the empty state is visible.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ActionHelper.isNetworkAvailable(context)) {
                    retryIfEmptyStateVisible();
                }
            } catch (Exception ex) {
                logThrowable(ex);
            }
        }
    };

    /**
     * The int extra extra_socket_type selects the callback: 1 calls onSocketConnect, 2 calls
     * onSocketDisconnect. A missing extra reads as 0, as does any other value, and does nothing;
     * intents without extras are ignored.
     */
    private BroadcastReceiver radioServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    int mode = intent.getExtras().getInt("extra_socket_type");
                    switch (mode) {
                        case 1:
                            onSocketConnect();
                            break;

                        case 2:
                            onSocketDisconnect();
                            break;
                    }
                }
            } catch (Exception ex) {
                logThrowable(ex);
            }
        }

    };

    @Override
    public void onClick(View view) {
        // Only the try-again button triggers a reload; clicks on other views routed here are
        // ignored.
        if (view == tryAgainButton) {
            retryLoad();
        }
    }

    /**
     * Log throwable.
     *
     * @param throwable the throwable
     */
    public void logThrowable(Throwable throwable) {
        // Logs the class name and line number of the throwable's first stack frame plus its
        // message, for example "Class name : X, Line No: 42, Exception : msg". A null or empty
        // message logs a fixed text instead. A null throwable or an empty stack trace throws
        // inside and is only printed.
        try {
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                Utilities.e("Solve this Exception", String.format(Locale.getDefault(), "Class name : %1$s, Line No: %2$d, Exception : %3$s",
                        throwable.getStackTrace()[0].getClassName(),
                        throwable.getStackTrace()[0].getLineNumber(),
                        throwable.getMessage()));
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the theme map and replaces the toolbar colors only for keys that are present.
     * Color.parseColor throws on malformed values; the catch logs it and onThemeChanged is then
     * skipped, so subclasses are notified only after a full successful pass. The status bar is
     * colored only when pbLoadingData is non-null.
     */
    public void applyThemeColors() throws Exception {
        try {
            HashMap<String, String> colorMap = ThemeHelper.loadStyle(getActivity());
            if (colorMap != null && colorMap.containsKey("app_toolbar_background_color")) {
                toolbarBackgroundColor = Color.parseColor(colorMap.get("app_toolbar_background_color"));
            }

            if (colorMap != null && colorMap.containsKey("app_toolbar_foreground_color")) {
                toolbarForegroundColor = Color.parseColor(colorMap.get("app_toolbar_foreground_color"));
            }

            if (colorMap != null && colorMap.containsKey("menu_bar_background_color")) {
                int menuBackgroundColor = Color.parseColor(colorMap.get("menu_bar_background_color"));

            }
            if (pbLoadingData != null) {
                pbLoadingData.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
                if (statusBarTinter != null) {
                    statusBarTinter.setColor(getToolbarBackgroundColor());
                }
            }
            onThemeChanged();
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /**
     * Final, so subclasses cannot replace it. Theme changes are observed only inside a
     * DashboardActivity with a ViewModel, bound to the view lifecycle owner so the observer ends
     * with the view.
     */
    public final void observeThemeUpdates() {
        try {
            if (getActivity() instanceof DashboardActivity) {
                if (((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
                    ((DashboardActivity) getActivity()).getDashboardViewModel().getThemeChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean s) {
                            // Null or false emissions are ignored; only true reapplies the theme
                            // colors.
                            if (s != null && s) {
                                try {
                                    applyThemeColors();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            logThrowable(ex);
        }
    }

}
