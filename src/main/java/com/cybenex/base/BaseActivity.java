/*
 * Shared base for the app's screens. It wraps each subclass layout in a common frame, builds the
 * typed view model, sets up the navigation drawer, progress loader and empty-state panel, and
 * turns failures into toasts, alerts, empty-state panels or log lines. Subclasses supply the view
 * model class and factory, the layout, and hooks for retrying, loading, content checks, permission
 * grants and socket state. onCreate must call setContentView before init, because init looks up
 * views that exist only once the base layout and the subclass layout have been inflated together.
 * handleError is the entry point for failures: it sorts them by cause, and each handler then
 * switches on the event's ErrorType. Two broadcast receivers are registered only between onResume
 * and onPause; they retry a visible empty state when the network returns and pass socket status on
 * to the subclass.
 */
package com.cybenex.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;
import com.cybenex.content.activities.HEPostStory;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.customviews.CustomDrawerLayout;
import com.cybenex.dashboard.customviews.ProfileView;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.util.Utilities;
import com.cybenex.util.ActionHelper;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.GlobalSearchException;
import errors.LeaderboardEmptyException;
import errors.NoContentException;
import errors.NotificationException;
import errors.SearchUserException;

import preferences.AppPreferences;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

import views.ViewHelper;

import linkpreview.LinkPreviewInitializer;

import chat.ChatLayouts;
import chat.ChatStrings;
import chat.ChatStyles;
import chat.ChatViewIds;

/**
 * Generic over the view model type so that subclasses get a typed viewModel field. It listens for
 * clicks (only the try-again button is handled) and receives alert button callbacks from
 * ActionHelper dialogs.
 */
public abstract class BaseActivity<V extends androidx.lifecycle.ViewModel> extends AppCompatActivity implements View.OnClickListener, ActionHelper.AlertDialogListener {
    /**
     * Built during field initialisation with the activity itself, before onCreate has run.
     */
    public final ViewHelper viewHelper = new ViewHelper(this);
    /**
     * Maps a permission request code to the string resource that describes it. It is filled by
     * requestRuntimePermissions and created in init, so it is null before onCreate.
     */
    public SparseIntArray permissionDescriptions;
    /**
     * Set in init. Several members cast it to BaseViewModel, so those features work only when the
     * subclass's view model extends that class.
     */
    public V viewModel;
    public ProgressBar progressBar;
    public RelativeLayout baseLayout;
    public CustomDrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Toolbar toolbar;
    /**
     * Start at the resource defaults in init and may then be replaced by theme values in
     * applyToolbarColors. They are used to tint the loader, menu icons, the overflow icon and the
     * status bar.
     */
    public int toolbarBackgroundColor;
    public int toolbarForegroundColor;
    /**
     * Views of the empty-state panel, looked up in init. They stay null if the inflated layout has
     * no such panel.
     */
    public RelativeLayout emptyStateLayout;
    public TextView emptyStateTitle;
    public TextView emptyStateDesc;
    public TextView tryAgainButton;
    public ImageView emptyStateImage;
    /**
     * Held so that finishActionMode can end the current contextual mode; this class never assigns
     * it, so subclasses must.
     */
    public ActionMode actionMode;
    public LinkPreviewInitializer sessionHelper;
    public FrameLayout contentFrame;

    /**
     * Registered in onResume for connectivity broadcasts. It runs on every connectivity change,
     * including loss of the network.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A retry happens only when the screen has not opted out and the network is now
                // up. retryIfEmptyStateVisible then limits it to screens that currently show the
                // error panel.
                if (networkAvailabilityEnabled && ActionHelper.isNetworkAvailable(context)) {
                    retryIfEmptyStateVisible();
                }
                // postValue is used rather than setValue so the update is queued to the main
                // thread. The value is posted on every broadcast, true or false, so observers also
                // hear about lost connectivity.
                if (viewModel instanceof BaseViewModel) {
                    ((BaseViewModel) viewModel).getNetworkAvailability().postValue(ActionHelper.isNetworkAvailable(context));
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };

    /**
     * Registered in onResume for the custom socket status action. It turns the integer extra into
     * subclass callbacks.
     */
    public BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    // getInt returns 0 when the key is missing. Type 1 means connected and type 2
                    // means reconnecting; any other value, including that 0, is ignored.
                    int socketType = intent.getExtras().getInt("extra_socket_type");
                    if (socketType == 1) {
                        onSocketConnected();
                    } else if (socketType == 2) {
                        Utilities.e("BaseActivity", "onSocketReConnecting");
                        onSocketReconnecting();
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };

    /**
     * Used together with getViewModelFactory in init to obtain the view model. Returning null from
     * the factory method selects the default provider.
     */
    public abstract Class<V> getViewModelClass();

    public abstract ViewModelProvider.Factory getViewModelFactory();

    public abstract int getLayoutResId();

    /**
     * Called from the try-again button, and from the connectivity receiver when the empty state is
     * visible. It must reissue the screen's request.
     */
    public abstract void retryRequest();

    public abstract void setLoading(boolean loading);

    /**
     * Decides in every ERROR_VIEW branch whether a failure is a toast over existing content (true)
     * or the full empty-state panel (false).
     */
    public abstract boolean hasContent();

    public abstract void onPermissionGranted(int requestCode);

    public abstract void onConnected();

    public abstract void onReconnecting();

    /**
     * Wraps and mutates the overflow drawable before tinting, so that the tint stays on this
     * toolbar's icon copy and does not reach other users of the same drawable.
     */
    private void tintOverflowIcon(Toolbar toolbar, int tintColor) {
        if (toolbar == null || toolbar.getOverflowIcon() == null) {
            return;
        }
        final Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon == null) {
            return;
        }
        final Drawable wrapped = DrawableCompat.wrap(overflowIcon);
        DrawableCompat.setTint(wrapped.mutate(), tintColor);
        toolbar.setOverflowIcon(wrapped);
    }


    /**
     * Static variant of logException for callers that have only a message; null and empty messages
     * both log the generic text.
     */
    public static void logErrorMessage(String exceptionMessage) {
        try {
            if (!TextUtils.isEmpty(exceptionMessage)) {
                Utilities.e("Solve this Exception", exceptionMessage);
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() throws Exception {

        // Resource defaults come first so that applyToolbarColors can overwrite either color
        // separately when the theme supplies it.
        this.toolbarBackgroundColor = getResources().getColor(ColorIds.blue_default);

        this.toolbarForegroundColor = getResources().getColor(ColorIds.white);

        applyToolbarColors();

        permissionDescriptions = new SparseIntArray();
        // The factory is asked for twice. A subclass should return the same result each time, or
        // the null check and the provider call can disagree.
        if (getViewModelFactory() == null) {
            viewModel = ViewModelProviders.of(this).get(getViewModelClass());
        } else {
            viewModel = ViewModelProviders.of(this, getViewModelFactory()).get(getViewModelClass());
        }
        // Created here so that startSession and connectSession, which use it, must not be called
        // before onCreate.
        sessionHelper = LinkPreviewInitializer.create(BaseActivity.this);
        try {
            progressBar = findViewById(ViewIds.progress_loader);
            // The loader starts hidden and takes the toolbar background color as its spinner tint.
            // SRC_IN keeps the drawable's shape and replaces its color.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            // If the lookup or the tinting throws, for example because the view with that id is
            // not a ProgressBar, a detached ProgressBar replaces it. showProgress and
            // dismissProgress then have no visible effect.
            progressBar = new ProgressBar(BaseActivity.this);
            progressBar.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        }
        try {
            drawerLayout = findViewById(ViewIds.drawer_layout);

            navigationView = findViewById(ViewIds.navigation_view);

            // Only the dashboard gets a usable drawer. It is unlocked and a ProfileView is added
            // to the navigation view. The item listener returns true for every item, which marks
            // it as selected without acting on it.
            if (BaseActivity.this instanceof DashboardActivity) {
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawerLayout.setEnabled(true);
                    drawerLayout.setActivated(true);

                    ProfileView profileView = new ProfileView(BaseActivity.this);
                    navigationView.addView(profileView);

                    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                            return true;
                        }
                    });
                }
            } else {
                // Every other screen locks the drawer closed, empties and hides the navigation
                // view, and removes it from the drawer so that it cannot be swiped open.
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    drawerLayout.setEnabled(false);
                    drawerLayout.setActivated(false);

                    if (navigationView != null) {
                        navigationView.removeAllViews();
                        navigationView.setVisibility(View.GONE);
                        navigationView.setEnabled(false);
                    }
                    drawerLayout.removeView(navigationView);
                }
            }

        } catch (Exception e) {
            logException(e);
        }

        try {
            // If the layout has no empty-state panel, the next lookup throws on null. The
            // remaining panel fields then stay null, and showEmptyState would fail later.
            emptyStateLayout = findViewById(ViewIds.rlEmptyState);

            emptyStateTitle = emptyStateLayout.findViewById(ViewIds.tvConnectivityTitle);

            emptyStateDesc = emptyStateLayout.findViewById(ViewIds.tvConnectivityDesc);

            tryAgainButton = emptyStateLayout.findViewById(ViewIds.tvTryAgain);
            // The activity is the click listener, and onClick routes this button to retryRequest.
            tryAgainButton.setOnClickListener(this);
            emptyStateImage = emptyStateLayout.findViewById(ViewIds.ivConnectivity);
        } catch (Exception e) {
            logException(e);
        }
    }

    public void connectSession() {
        try {
            ActionHelper.connect(sessionHelper, BaseActivity.this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Always false for non-dashboard screens, whose drawer is locked closed in init.
     */
    public boolean isDrawerOpen() {
        if (this instanceof DashboardActivity) {
            return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
        }
        return false;
    }

    /**
     * Casts the view model to BaseViewModel, so a subclass whose view model is not one throws
     * here. onCreate catches that. When details arrive, the app opens reportee picking if the
     * manager may submit for reportees, and the interaction welcome screen otherwise, passing the
     * id, title and whole model as extras.
     */
    public final void observeInteractionDetails() throws NullPointerException {
        ((BaseViewModel) viewModel).getInteractionDetails().observe(this, new Observer<InteractionDetailsModel>() {
            @Override
            public void onChanged(InteractionDetailsModel interactionDetailsModel) {
                if (interactionDetailsModel != null) {
                    Intent intent;
                    if (interactionDetailsModel.getSubmissions() != null && interactionDetailsModel.getSubmissions().isCanManagerSubmitForReportees()) {
                        intent = new Intent(BaseActivity.this, SurveyPickReporteesActivity.class);
                    } else {
                        intent = new Intent(BaseActivity.this, ActivityInteractionWelcome.class);
                    }
                    intent.putExtra("SELECTED_INTERACTION_ID", interactionDetailsModel.getId());
                    intent.putExtra("LABEL", interactionDetailsModel.getTitle());
                    intent.putExtra("SURVEY_DATA_RESULT", interactionDetailsModel);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Handles app-defined errors by their ErrorType. Toast and alert fall back to the "info not
     * available" string when the message is empty. ERROR_VIEW shows an empty state without a title
     * or retry button, with an icon chosen by getErrorIcon from the exception class. ERROR_NONE
     * does nothing.
     */
    public void handleGeneralError(ErrorException errorException) throws Exception {
        if (errorException.getErrorType() == ErrorType.ERROR_TOAST) {
            if (TextUtils.isEmpty(errorException.getMessage())) {
                Toast.makeText(BaseActivity.this, getString(StringResourceIds.info_not_available), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BaseActivity.this, errorException.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        else if (errorException.getErrorType() == ErrorType.ERROR_ALERT) {
            if (TextUtils.isEmpty(errorException.getMessage())) {
                ActionHelper.showAlert(BaseActivity.this, this, getResources().getString(StringResourceIds.error),
                        getResources().getString(StringResourceIds.info_not_available), "", getResources().getString(StringResourceIds.ok));
            } else {
                ActionHelper.showAlert(BaseActivity.this, this, getResources().getString(StringResourceIds.error),
                        errorException.getMessage(), "", getResources().getString(StringResourceIds.ok));
            }
        } else if (errorException.getErrorType() == ErrorType.ERROR_VIEW) {
            if (hasContent()) {
                if (TextUtils.isEmpty(errorException.getMessage())) {
                    Toast.makeText(BaseActivity.this, getString(StringResourceIds.info_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BaseActivity.this, errorException.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                showEmptyState("", (TextUtils.isEmpty(errorException.getMessage())) ? (getString(ChatStrings.info_not_available)) : (errorException.getMessage())
                        , getErrorIcon(errorException), false);
            }

        } else if (errorException.getErrorType() == ErrorType.ERROR_LOG) {
            logException(errorException);
        } else if (errorException.getErrorType() == ErrorType.ERROR_NONE) {

        }
    }

    /**
     * Message for HTTP 504. Unlike the other handlers, the ERROR_VIEW panel has no title and no
     * retry button, and the alert has an empty title.
     */
    public void handleGatewayTimeout(ErrorEvent errorEvent) throws Exception {
        if (errorEvent.getErrorType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(BaseActivity.this, getString(StringResourceIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_VIEW) {
            if (hasContent()) {
                Toast.makeText(BaseActivity.this, getString(StringResourceIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState("", getString(ChatStrings.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);
            }
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_ALERT) {
            ActionHelper.showAlert(BaseActivity.this, this, "",
                    getString(StringResourceIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), "", getResources().getString(StringResourceIds.ok));
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_LOG) {
            logException(errorEvent.getCause());
        }
    }

    /**
     * Only ErrorException subclasses produce visible feedback. Any other throwable is just logged,
     * whatever ErrorType it would have.
     */
    public void handleNonHttpError(Throwable throwable) throws Exception {

        try {
            if (throwable instanceof ErrorException) {
                handleGeneralError((ErrorException) throwable);
            } else {
                logException(throwable);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Called only from handleError after it has checked that the cause is an HttpException, so
     * this cast relies on that order. Mapping: 401 logs the user out, 500, 502 and 503 go to the
     * server-unavailable handler, 504 to the gateway-timeout handler, and everything else,
     * including 403, 404 and 409, to handleGenericError.
     */
    public void handleHttpError(ErrorEvent errorEvent) throws Exception {
        int responseCode;
        HttpException httpException = (HttpException) errorEvent.getCause();
        responseCode = httpException.code();

        switch (responseCode) {
            case 401:
                handleUnauthorized();
                break;

            case 403:
                handleGenericError(errorEvent);
                break;

            case 404:
                /***
                 * Handle 404 error in a general way
                 */
                handleGenericError(errorEvent);
                break;
            case 500:
                handleServerUnavailable(errorEvent);
                break;

            case 502:
                handleServerUnavailable(errorEvent);
                break;

            case 503:
                handleServerUnavailable(errorEvent);
                break;

            case 504:
                handleGatewayTimeout(errorEvent);

                break;

            case 409:
                handleGenericError(errorEvent);
                break;

            default:
                handleGenericError(errorEvent);
                break;
        }
    }

    /**
     * Same four-way ErrorType switch as the other handlers. The panel is titled "server
     * maintenance" and has no retry button, so the user recovers only through a later
     * retryRequest, such as one triggered by connectivity.
     */
    public void handleServerUnavailable(ErrorEvent errorEvent) throws Exception {
        if (errorEvent.getErrorType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(BaseActivity.this, getString(StringResourceIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_VIEW) {
            if (hasContent()) {
                Toast.makeText(BaseActivity.this, getString(StringResourceIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(StringResourceIds.server_maintenance), getString(ChatStrings.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE),
                        getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);
            }
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_ALERT) {
            ActionHelper.showAlert(BaseActivity.this, this, getResources().getString(StringResourceIds.server_maintenance),
                    getString(StringResourceIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), "", getResources().getString(StringResourceIds.ok));
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_LOG) {
            logException(errorEvent.getCause());
        }
    }

    /**
     * A 401 skips the ErrorType switch completely: whatever display was requested, the session is
     * ended.
     */
    public void handleUnauthorized() throws Exception {
        SessionManager.logout(BaseActivity.this);
    }

    /**
     * A retry runs only while the panel is showing, so a reconnect does not reload screens whose
     * content is already visible.
     */
    public void retryIfEmptyStateVisible() throws Exception {
        if (emptyStateLayout != null && emptyStateLayout.getVisibility() == View.VISIBLE) {
            retryRequest();
        }
    }

    /**
     * Reached when the cause is an UnknownHostException. Its empty-state panel is the one that
     * offers the try-again button, so the user can retry by hand once back online.
     */
    public void handleNoInternet(ErrorEvent errorEvent) throws Exception {
        /***
         * If error type is to show toast when there is not internet
         */
        if (errorEvent.getErrorType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(BaseActivity.this, getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        }
        /***
         * Handle error view when there is no internet. Need to open custom empty layout for this if none of content visible on screen
         */
        else if (errorEvent.getErrorType() == ErrorType.ERROR_VIEW) {
            if (hasContent()) {
                Toast.makeText(BaseActivity.this, getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(StringResourceIds.no_internet), getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), getResources().getDrawable(DrawableRes.ic_connection_error), true);
            }
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_ALERT) {
            ActionHelper.showAlert(BaseActivity.this, this, getResources().getString(StringResourceIds.no_internet),
                    getResources().getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE),
                    "", getResources().getString(StringResourceIds.ok));
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_LOG) {
            logException(errorEvent.getCause());
        }
    }

    /**
     * Thin layers between the socket receiver and the abstract hooks, which subclasses can
     * override to intercept before onConnected or onReconnecting runs.
     */
    public void onSocketConnected() throws Exception {
        onConnected();
    }

    public void onSocketReconnecting() throws Exception {
        onReconnecting();
    }

    /**
     * Reached when the cause is a SocketTimeoutException. It is handled like a connection problem
     * and, in the empty state, offers the retry button.
     */
    public void handleTimeout(ErrorEvent errorEvent) throws Exception {
        if (errorEvent.getErrorType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(BaseActivity.this, getString(StringResourceIds.connection_error_network), Toast.LENGTH_SHORT).show();
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_VIEW) {
            if (hasContent()) {
                Toast.makeText(BaseActivity.this, getString(StringResourceIds.connection_error_network), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(StringResourceIds.time_out), getString(StringResourceIds.connection_error_network),
                        getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);
            }
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_ALERT) {
            ActionHelper.showAlert(BaseActivity.this, this, getResources().getString(StringResourceIds.time_out),
                    getResources().getString(StringResourceIds.connection_error_network),
                    "", getResources().getString(StringResourceIds.ok));
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_LOG) {
            logException(errorEvent.getCause());
        }
    }

    /**
     * getErrorMessages is expected to return at least two strings, a title and a body. Toasts join
     * them with a newline, and alerts and the panel show them as title and description. The panel
     * shows a retry button.
     */
    public void handleGenericError(ErrorEvent errorEvent) throws Exception {
        if (errorEvent.getErrorType() == ErrorType.ERROR_TOAST) {
            String[] message = ActionHelper.getErrorMessages(BaseActivity.this, errorEvent.getCause());
            String messageToDisplay = message[0] + "\n" + message[1];
            Toast.makeText(BaseActivity.this, messageToDisplay, Toast.LENGTH_SHORT).show();
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_ALERT) {

            String[] message = ActionHelper.getErrorMessages(BaseActivity.this, errorEvent.getCause());
            ActionHelper.showAlert(BaseActivity.this, this, message[0],
                    message[1], "", getResources().getString(StringResourceIds.ok));
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_VIEW) {
            String[] message = ActionHelper.getErrorMessages(BaseActivity.this, errorEvent.getCause());
            if (hasContent()) {
                String messageToDisplay = message[0] + "\n" + message[1];
                Toast.makeText(BaseActivity.this, messageToDisplay, Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(message[0], message[1],
                        getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);
            }
        } else if (errorEvent.getErrorType() == ErrorType.ERROR_LOG) {
            logException(errorEvent.getCause());
        }
    }

    /**
     * Both drawer methods do nothing outside the dashboard or when either drawer view is missing,
     * which matches the locked drawer that init sets up on other screens.
     */
    public void openNavigationDrawer() {
        if (this instanceof DashboardActivity) {
            if (drawerLayout != null && navigationView != null) {
                drawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    public void closeNavigationDrawer() {
        if (this instanceof DashboardActivity) {
            if (drawerLayout != null && navigationView != null) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * Opens this app's system details page. The result comes back to onActivityResult with request
     * code 0.
     */
    public void openAppSettingsForResult() {

        Intent i = new Intent();

        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.setData(Uri.parse("package:" + getPackageName()));

        startActivityForResult(i, 0);
    }

    /**
     * Records the description for this request code and sets the global requested flag before
     * checking anything. If every permission is already granted, onPermissionGranted runs at once
     * without a system prompt. If any one needs a rationale, the explanation dialog appears first
     * and the system request runs only when its positive button is tapped.
     */
    public void requestRuntimePermissions(final String[] permissions, final int requestCode) {
        AppPreferences.permissionRequested = true;
        permissionDescriptions.put(requestCode, getPermissionDescription(requestCode));

        // Any denied permission makes the sum non-zero
        int summedPermissionState = 0;
        boolean isRationaleVisible = false;
        for (String permission : permissions) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1. For camera and microphone with
            // only the microphone denied, 0 + (-1) = -1, which differs from 0 and leads to a
            // request.
            summedPermissionState += ContextCompat.checkSelfPermission(BaseActivity.this, permission);
            isRationaleVisible = isRationaleVisible || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        if (summedPermissionState != PackageManager.PERMISSION_GRANTED) {
            if (isRationaleVisible) {
                showAlertDialog(getPermissionDescription(requestCode), ChatStrings.dialog_positive_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runtime permissions exist only from API 23. Below that, tapping OK
                        // closes the dialog without requesting.
                        if (Build.VERSION.SDK_INT >= 23) {
                            ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {
            onPermissionGranted(requestCode);

        }
    }

    /**
     * Re-runs the onLayoutInflated hook; the flag is not used.
     */
    public void updateLayout(boolean enabled) {
        onLayoutInflated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(getLayoutResId());
            init();

            observeInteractionDetails();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tints only the items already in the menu when this runs, using the toolbar foreground
        // color. tintMenuIcons is the fuller version, which also colors text-only items and the
        // overflow icon.
        try {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null && menu.getItem(i).getIcon() != null) {
                    Drawable wrapped = DrawableCompat.wrap(menu.getItem(i).getIcon());
                    DrawableCompat.setTint(wrapped.mutate(), getToolbarForegroundColor());
                    menu.getItem(i).setIcon(wrapped);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // Receivers are registered before super.onResume and live only while the screen is in the
        // foreground, so no connectivity retries or socket callbacks arrive while it is paused.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(socketReceiver, new IntentFilter("action_status_socket_connection"));
        super.onResume();
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps that from blocking super.onPause.
        try {
            unregisterReceiver(connectivityReceiver);

            unregisterReceiver(socketReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the first permission in the result is fine location, base handling stops here:
        // neither onPermissionGranted nor the settings dialog runs.
        if (permissions != null && permissions.length > 0
                && permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return ;
        }

        int grantResultSum = 0;
        for (int grantResult : grantResults) {
            grantResultSum += grantResult;
        }

        // An empty grantResults array, which is what a cancelled request returns, sums to 0 too,
        // so the length check stops it from counting as granted.
        if (grantResults.length > 0 && grantResultSum == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            // After a denial, the settings dialog appears only when no denied permission would
            // show a rationale, the state the platform reports once the user has chosen not to be
            // asked again. Otherwise nothing is shown, and the next requestRuntimePermissions call
            // shows the rationale.
            boolean isRationaleVisible = false;
            for (String permission : permissions) {
                int checkPermission = ContextCompat.checkSelfPermission(BaseActivity.this, permission);
                isRationaleVisible = isRationaleVisible || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

            }

            if (!isRationaleVisible) {
                showAlertDialog(getPermissionSettingsDescription(requestCode), ChatStrings.dialog_positive_button_settings, settingsClickListener);
            }
        }
    }

    /**
     * Opens this app's settings page in a new task, kept out of history and recents. On devices
     * below M, tapping the button only closes the dialog.
     */
    public DialogInterface.OnClickListener settingsClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onPositiveButtonClick() {
        if (this instanceof HEPostStory || (Object) this instanceof AppContentActivity) {
            finish();
        }
    }

    @Override
    public void onNegativeButtonClick() {
    }

    @Override
    public void onClick(View view) {
        if (view == tryAgainButton) {
            retryRequest();
        }
    }

    /**
     * If the empty-state panel is missing, the visibility call throws and setLoading(true) never
     * runs; the failure is only logged.
     */
    public void showLoading() {
        try {
            emptyStateLayout.setVisibility(View.GONE);
            setLoading(true);
        } catch (Exception e) {
            logException(e);
        }
    }

    public void hideLoading() {
        try {
            setLoading(false);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Whether a returning connection retries the empty state; a screen that checks the network
     * itself (and shows its own dialog) turns it off.
     */
    public boolean networkAvailabilityEnabled = true;

    public void setNetworkAvailability(boolean enabled) {
        this.networkAvailabilityEnabled = enabled;
    }

    /** Shows / hides the screen's progress loader while a request runs. */
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** Takes the empty-state (error) panel off the screen, e.g. before a retry. */
    public void hideErrorView() {
        if (emptyStateLayout != null) {
            emptyStateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as hideLoading, except that the error panel is hidden first. If the panel is missing,
     * setLoading(false) is skipped.
     */
    public void showContentView() {
        try {
            emptyStateLayout.setVisibility(View.GONE);
            setLoading(false);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Chooses the rationale text for a request code. Codes 4 and 6 both give camera and 5 and 8
     * both give microphone. Any code outside 1 to 8 gets the generic runtime-permissions text.
     * Example: code 6 returns the camera description.
     */
    public int getPermissionDescription(int requestCode) {
        int resId = ChatStrings.runtime_permissions_txt;
        switch (requestCode) {
            case 1:
                resId = ChatStrings.permission_photo_description;
                break;
            case 2:
                resId = ChatStrings.permission_location_description;
                break;
            case 3:
                resId = ChatStrings.permission_calender_description;
                break;
            case 4:
                resId = ChatStrings.permission_camera_description;
                break;
            case 5:
                resId = ChatStrings.permission_microphone_description;
                break;
            case 6:
                resId = ChatStrings.permission_camera_description;
                break;
            case 7:
                resId = ChatStrings.permission_video_description;
                break;
            case 8:
                resId = ChatStrings.permission_microphone_description;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Same code table as getPermissionDescription, but returns the variant that tells the user to
     * enable the permission in settings. It is used once the system no longer shows a rationale.
     */
    public int getPermissionSettingsDescription(int requestCode) {
        int resId = ChatStrings.runtime_permissions_txt;
        switch (requestCode) {
            case 1:
                resId = ChatStrings.permission_photo_description_settings;
                break;
            case 2:
                resId = ChatStrings.permission_location_description_settings;
                break;
            case 3:
                resId = ChatStrings.permission_calender_description_settings;
                break;
            case 4:
                resId = ChatStrings.permission_camera_description_settings;
                break;
            case 5:
                resId = ChatStrings.permission_microphone_description_settings;
                break;
            case 6:
                resId = ChatStrings.permission_camera_description_settings;
                break;
            case 7:
                resId = ChatStrings.permission_video_description_settings;
                break;
            case 8:
                resId = ChatStrings.permission_microphone_description_settings;
                break;

            default:
                break;
        }
        return resId;
    }

    /**
     * Window.setStatusBarColor exists from API 21. It is called with the toolbar background color,
     * so the status bar matches the toolbar.
     */
    public void setStatusBarColor2(int color) {
        if (getWindow() != null) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * The helper created in init takes the current toolbar background color before it starts, so
     * call this after applyToolbarColors has run. Any failure, including a null helper before
     * onCreate, is only logged.
     */
    public void startSession() {
        try {
            sessionHelper.setColor(getToolbarBackgroundColor());
            ActionHelper.start(sessionHelper, this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The dialog always has a cancel button with no listener, which only dismisses it. The message
     * and positive label are string resource ids, not text.
     */
    public void showAlertDialog(int message, int positiveButton, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, ChatStyles.AppCompatAlertDialogStyle);

        alertDialogBuilder.setMessage(message).setPositiveButton(positiveButton, onClickListener).setNegativeButton(getString(StringResourceIds.cancel), null).create().show();

    }


    /**
     * Icons are tinted. Items with no icon but a non-empty title get a foreground span across the
     * whole title instead. The overflow icon is tinted last, which needs toolbar to have been set
     * by one of the setupToolbar methods.
     */
    public void tintMenuIcons(Menu menu) {
        try {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null) {
                    if (menu.getItem(i).getIcon() != null) {
                        Drawable wrapped = DrawableCompat.wrap(menu.getItem(i).getIcon());
                        DrawableCompat.setTint(wrapped.mutate(), getToolbarForegroundColor());
                        menu.getItem(i).setIcon(wrapped);
                    } else if (!TextUtils.isEmpty(menu.getItem(i).getTitle())) {
                        SpannableString s = new SpannableString(menu.getItem(i).getTitle());
                        s.setSpan(new ForegroundColorSpan(getToolbarForegroundColor()), 0, s.length(), 0);
                        menu.getItem(i).setTitle(s);
                    }
                }
            }
            tintOverflowIcon(this.toolbar, getToolbarForegroundColor());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Both toolbar setup methods store the app bar in the toolbar field, which tintMenuIcons later
     * needs. They differ only in the back-arrow flag passed to ThemeHelper.
     */
    public void setupToolbarWithBack(String title) {
        try {
            toolbar = findViewById(ViewIds.app_bar);
            ThemeHelper.setupActivityToolbar(BaseActivity.this, toolbar, title, true);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Logs the class and line of the throwable's top stack frame. Example output: "Class name :
     * a.B, Line No: 42, Exception : msg". A null throwable or an empty stack trace throws inside
     * the try and ends up as a printed stack trace.
     */
    public void logException(Throwable throwable) {
        try {
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                Utilities.e("Solve this Exception", String.format(Locale.getDefault(), "Class name : %1$s, Line No: %2$d, Exception : %3$s", throwable.getStackTrace()[0].getClassName(), throwable.getStackTrace()[0].getLineNumber(), throwable.getMessage()));
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupToolbar(String title) {
        try {
            this.toolbar = findViewById(ViewIds.app_bar);

            ThemeHelper.setupActivityToolbar(BaseActivity.this, this.toolbar, title, false);
        } catch (Exception e) {
            logException(e);
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Theme values replace each default only when their key is present. Color.parseColor throws on
     * a malformed value, and the catch then logs it. If the background parsed but the foreground
     * did not, the new background is kept but the status bar is not updated.
     */
    public void applyToolbarColors() throws Exception {
        try {
            HashMap<String, String> colors = ThemeHelper.loadStyle(BaseActivity.this);
            if (colors != null && colors.containsKey("app_toolbar_background_color")) {
                toolbarBackgroundColor = Color.parseColor(colors.get("app_toolbar_background_color"));
            }

            if (colors != null && colors.containsKey("app_toolbar_foreground_color")) {
                toolbarForegroundColor = Color.parseColor(colors.get("app_toolbar_foreground_color"));
            }

            setStatusBarColor2(toolbarBackgroundColor);
        } catch (Exception e) {
            logException(e);
        }
    }

    public int getToolbarBackgroundColor() {
        return toolbarBackgroundColor;
    }

    public int getToolbarForegroundColor() {
        return toolbarForegroundColor;
    }

    public CustomDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        baseLayout = (RelativeLayout) getLayoutInflater().inflate(ChatLayouts.activity_base_layout, null);
        onLayoutInflated();
        contentFrame = baseLayout.findViewById(ChatViewIds.act_content);
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
        super.setContentView(baseLayout);
    }

    /**
     * Empty hook for subclasses. It runs while the base layout is inflated but before the subclass
     * layout is added, and again from updateLayout.
     */
    public void onLayoutInflated() {

    }

    /**
     * Single entry point for failures. ErrorEvents are sorted by cause: HttpException, then
     * UnknownHostException, then SocketTimeoutException. Any other cause, and any throwable that
     * is not an ErrorEvent, goes to handleNonHttpError. Exceptions thrown by the handlers
     * themselves, such as a missing empty-state panel, are logged here instead of crashing.
     */
    public void handleError(Throwable throwable) {

        try {
            if (throwable instanceof ErrorEvent) {
                ErrorEvent errorEvent = (ErrorEvent) throwable;

                if (errorEvent.getCause() instanceof HttpException) {
                    handleHttpError(errorEvent);
                } else if (errorEvent.getCause() instanceof UnknownHostException) {
                    handleNoInternet(errorEvent);
                } else if (errorEvent.getCause() instanceof SocketTimeoutException) {
                    handleTimeout(errorEvent);
                } else {
                    handleNonHttpError(errorEvent.getCause());
                }
            } else {
                handleNonHttpError(throwable);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * A null throwable, and any class not listed, gets the no-content icon.
     */
    public final Drawable getErrorIcon(Throwable throwable){
        int localErrorIcon = DrawableRes.ic_error_no_content;
        if (throwable != null) {
            if (throwable instanceof NoContentException) {
                localErrorIcon=DrawableRes.ic_error_no_content;
            }else if(throwable instanceof NotificationException){
                localErrorIcon = DrawableRes.ic_error_notification;
            }else if(throwable instanceof GlobalSearchException){
                localErrorIcon = DrawableRes.ic_error_global_search;
            }else if(throwable instanceof SearchUserException){
                localErrorIcon = DrawableRes.ic_error_search_user;
            }else if(throwable instanceof LeaderboardEmptyException){
                localErrorIcon = DrawableRes.ic_leaderboard_empty;
            }else {
                localErrorIcon = DrawableRes.ic_error_no_content;
            }
        }
        return getResources().getDrawable(localErrorIcon);
    }

    /**
     * Needs the panel views from init; if they are missing, this throws. An empty title or
     * description hides its TextView, a null icon hides the image, and the title and retry button
     * take the theme's primary color.
     */
    public final void showEmptyState(String title, String description, Drawable icon, boolean showTryAgain) {
        emptyStateLayout.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(title)) {
            emptyStateTitle.setVisibility(View.GONE);
        } else {
            emptyStateTitle.setTextColor(ThemeHelper.getPrimaryColor(this));
            emptyStateTitle.setVisibility(View.VISIBLE);

            emptyStateTitle.setText(title);
        }

        if (TextUtils.isEmpty(description)) {
            emptyStateDesc.setVisibility(View.GONE);
        } else {
            emptyStateDesc.setVisibility(View.VISIBLE);
            emptyStateDesc.setText(description);
        }

        if (showTryAgain) {
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setTextColor(ThemeHelper.getPrimaryColor(this));
            ThemeHelper.setBackgroundFillColor(tryAgainButton, ThemeHelper.getPrimaryColor(this));
        } else {
            tryAgainButton.setVisibility(View.GONE);
        }

        if (icon == null) {
            emptyStateImage.setVisibility(View.GONE);
        } else {
            emptyStateImage.setVisibility(View.VISIBLE);
            emptyStateImage.setImageDrawable(icon);
        }
    }
}
