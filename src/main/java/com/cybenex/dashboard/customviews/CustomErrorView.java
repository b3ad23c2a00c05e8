/*
 * Full-screen-height empty-state panel that turns errors into a title, a description, an icon and
 * an optional retry button. Callers pass any Throwable to setErrorData. That method routes
 * ErrorEvents by the type of their cause: HTTP status, no host, or socket timeout. Anything else
 * goes to handleGenericError, which shows only ErrorException messages and just logs other errors.
 * Every display path ends in showErrorState, which reuses the views found in initViews. A retry
 * tap is reported through the listener set with setOnUnifiedFeedItemClickListener.
 */
package com.cybenex.dashboard.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.GlobalSearchException;
import errors.NoContentException;
import errors.NotificationException;
import errors.SearchUserException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.util.ClickListenerWrapper;

import callbacks.ContentListProvider;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

import chat.ChatStrings;

public class CustomErrorView extends LinearLayout {

    private View inflatedView;
    private View emptyStateView;
    private Context context;
    private TextView titleView, descriptionView, retryButton;
    private ImageView iconView;
    /**
     * Stays null until a listener is set, and until then retry taps are ignored.
     */
    private ContentListProvider itemClickListener;

    public CustomErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The child views must exist before any handle method runs, since showErrorState uses them
        // directly.
        initViews();
    }

    /**
     * Picks an icon by exception subtype. Null and every unlisted type get the no-content icon.
     */
    public Drawable getErrorIcon(Throwable throwable) {
        int noContentIcon = DrawableRes.ic_error_no_content;
        if (throwable != null) {
            if (throwable instanceof NoContentException) {
                noContentIcon = (DrawableRes.ic_error_no_content);
            } else if (throwable instanceof NotificationException) {
                noContentIcon = (DrawableRes.ic_error_notification);
            } else if (throwable instanceof GlobalSearchException) {
                noContentIcon = (DrawableRes.ic_error_global_search);
            } else if (throwable instanceof SearchUserException) {
                noContentIcon = (DrawableRes.ic_error_search_user);
            }

        }

        return getResources().getDrawable(noContentIcon);
    }

    private void initViews() {
        // The panel's height is the screen height minus 120 dp, so it fills most of the screen,
        // not just its content.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getHeightOfDisplay());
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Inflating without a root leaves the layout unattached. Only its empty-state child is
        // added to this view, with the same size parameters.
        inflatedView = inflate(context, LayoutIds.layout_emtpy_state_home, null);
        emptyStateView = inflatedView.findViewById(ViewIds.rlEmptyState);
        emptyStateView.setLayoutParams(layoutParams);
        titleView = emptyStateView.findViewById(ViewIds.tvConnectivityTitle);
        descriptionView = emptyStateView.findViewById(ViewIds.tvConnectivityDesc);
        retryButton = emptyStateView.findViewById(ViewIds.tvTryAgain);
        iconView = emptyStateView.findViewById(ViewIds.ivConnectivity);
        addView(emptyStateView);
        retryButton.setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // 18 is the click type reported for the retry button
                    itemClickListener.onItemClick(18, null, 0);
                }
            }
        }));
    }

    public void handleApiError(ErrorException exception) throws Exception {
        // No title is shown. The server message is the description, and an empty message falls
        // back to the generic unavailable text. No retry button is shown.
        showErrorState("", TextUtils.isEmpty(exception.getMessage()) ? context.getString(ChatStrings.info_not_available) :
                exception.getMessage(), getErrorIcon(exception), false);
    }

    public void handleGatewayTimeout(ErrorEvent event) throws Exception {
        showErrorState("", context.getString(ChatStrings.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE)
                , getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);
    }

    /**
     * Only ErrorException gets a visible state. Any other throwable, including null, is just
     * logged and leaves the current display as it was.
     */
    public void handleGenericError(Throwable throwable) throws Exception {
        try {
            if (throwable instanceof ErrorException) {
                handleApiError((ErrorException) throwable);
            } else {
                Utilities.Log(throwable);
            }
        } catch (Exception exception) {
            Utilities.Log(exception);
        }
    }

    /**
     * Expects the event's cause to be a retrofit HttpException, which setErrorData checks before
     * calling. Status 500, 502 and 503 show maintenance, 401 ends the session, 504 shows the
     * gateway timeout, and 403, 404 and every other code show the generic error.
     */
    public void handleHttpError(ErrorEvent event) throws Exception {
        int errorCode = ((HttpException) event.getCause()).code();
        switch (errorCode) {
            case 502:
                handleServerMaintenance(event);
                break;
            case 503:
                handleServerMaintenance(event);
                break;
            case 500:
                handleServerMaintenance(event);
                break;
            case 401:
                handleUnauthorized();
                break;
            case 403:
                handleUnknownError(event);
                break;
            case 404:
                handleUnknownError(event);
                break;
            case 504:
                handleGatewayTimeout(event);
                break;
            default:
                handleUnknownError(event);
                break;
        }
    }

    public int getHeightOfDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // For example, a 1920 px screen at density 3 makes 120 dp equal 360 px, leaving 1560.
        return height - Utilities.dpToPx(120, getResources());
    }

    /**
     * Maintenance has both a title and a description but no retry button.
     */
    public void handleServerMaintenance(ErrorEvent event) throws Exception {
        showErrorState(context.getString(StringResourceIds.server_maintenance),
                context.getString(ChatStrings.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE),
                getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);

    }

    /**
     * No connection and timeout are the only paths with a fixed text that also show the retry
     * button.
     */
    public void handleNoInternet(ErrorEvent event) throws Exception {
        showErrorState(context.getString(StringResourceIds.no_internet),
                context.getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE),
                getResources().getDrawable(DrawableRes.ic_connection_error), true);
    }

    public void handleTimeout(ErrorEvent event) throws Exception {

        showErrorState(context.getString(StringResourceIds.time_out),
                context.getString(StringResourceIds.connection_error_network),
                getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);

    }

    public void handleUnknownError(ErrorEvent event) throws Exception {
        // The helper returns a title at index 0 and a message at index 1. Both are shown with the
        // generic error icon and a retry button.
        String[] exception = ActionHelper.getErrorTitleAndMessage(context, event.getCause());
        String errorOcurredAt = TextUtils.join(",", exception);
        showErrorState(exception[0], exception[1],
                getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);
    }

    /**
     * Shows nothing in this view and hands the expired session to the session manager.
     */
    public void handleUnauthorized() throws Exception {
        SessionManager.onSessionExpired(context);
    }

    /**
     * An empty title or description hides its view, false hides the retry button, and a null
     * drawable hides the icon. Any exception while updating is logged so error display cannot
     * crash the screen.
     */
    private void showErrorState(String message, String description, Drawable drawable, boolean visibiltityRetryButtonLayout) {
        try {
            emptyStateView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(message)) {
                int retryButtonColor = ThemeHelper.getButtonBackgroundColor(titleView.getContext());
                // A theme colour of 0 means none is set, and the layout's own text colour is kept.
                if (retryButtonColor != 0) {
                    titleView.setTextColor(ThemeHelper.getButtonBackgroundColor(titleView.getContext()));
                }
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(message);
            } else
                titleView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(description)) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            } else
                descriptionView.setVisibility(View.GONE);

            if (visibiltityRetryButtonLayout) {
                retryButton.setVisibility(View.VISIBLE);
                int retryButtonColor = ThemeHelper.getButtonBackgroundColor(retryButton.getContext());
                if (retryButtonColor != 0) {
                    retryButton.setTextColor(ThemeHelper.getButtonBackgroundColor(retryButton.getContext()));
                    // The same theme colour is used for the retry button's border as for its text.
                    ThemeHelper.setBackgroundStrokeColor(retryButton, ThemeHelper.getButtonBackgroundColor(context));
                }
            } else
                retryButton.setVisibility(View.GONE);

            if (drawable != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawable);
            } else
                iconView.setVisibility(View.GONE);
        } catch (Exception e) {
            Utilities.Log(e);
        }

    }

    /**
     * This has to be called by calling class to set error data
     *
     * @param throwable throwable returned by error event
     */
    public void setErrorData(Throwable throwable) {

        try {
            // Only ErrorEvent carries a network cause worth sorting. Its unrecognised causes are
            // unwrapped before generic handling, while other throwables are passed as they are.
            if (throwable instanceof ErrorEvent) {
                ErrorEvent event = (ErrorEvent) throwable;
                if (event.getCause() instanceof HttpException) {
                    //Handling http errors 404,401 etc
                    handleHttpError(event);
                } else if (event.getCause() instanceof UnknownHostException) {
                    //No internet connection
                    handleNoInternet(event);
                } else if (event.getCause() instanceof SocketTimeoutException) {
                    //Connection timeout or internet connection faulty
                    handleTimeout(event);
                } else {
                    handleGenericError(throwable.getCause());
                }

            } else {
                handleGenericError(throwable);
            }
        } catch (Exception exception) {
            Utilities.Log(exception);
        }

    }

    public void setOnUnifiedFeedItemClickListener(ContentListProvider itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
