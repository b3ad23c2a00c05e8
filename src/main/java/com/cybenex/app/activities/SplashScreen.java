/*
 * Starts the app from a hub domain the user types in. A chain of observers runs the steps in
 * order: the domain lookup result triggers the token update, the token result stores the session
 * and loads the permissions, and the permissions result saves them, sets the session flags and
 * opens the dashboard. The domain field carries the typed name through every step. Errors from all
 * three view models are shown as text on the screen.
 */
package com.cybenex.app.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.cybenex.app.model.UpdateAccessTokenRequestModel;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.network.LoadingState;
import com.google.gson.Gson;

import java.util.UUID;

import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.ViewIds;
import app.viewmodel2.AccessTokenViewModel;
import app.viewmodel2.AppPermissionsViewModel;
import app.viewmodel2.DomainViewModel;
import preferences.AppPreferences;

/**
 * The app's start screen: the user names the hub's domain, the hub is looked up (hub/domain), the
 * session token is taken for this device (update-legacy-token), the app permissions are loaded,
 * and the session state that DashboardActivity reads is set before it is started.
 */
public class SplashScreen extends AppCompatActivity {

    private DomainViewModel domainViewModel;
    private AccessTokenViewModel accessTokenViewModel;
    private AppPermissionsViewModel permissionsViewModel;
    private EditText domainInput;
    private Button continueButton;
    private ProgressBar progress;
    private TextView message;
    /**
     * This holds the trimmed name last submitted, not the live input. The observers read it, and
     * onSaveInstanceState keeps it across recreation under "domain".
     */
    private String domain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored domain lets the observers still see the name after the activity is recreated.
        if (savedInstanceState != null) {
            domain = savedInstanceState.getString("domain");
        }
        setContentView(LayoutIds.activity_splash_screen);
        domainInput = findViewById(ViewIds.splash_domain_input);
        continueButton = findViewById(ViewIds.splash_continue_button);
        progress = findViewById(ViewIds.splash_progress);
        message = findViewById(ViewIds.splash_message);
        // The session is initialised before the device id is checked or any request is made.
        SessionManager.initSession();
        SessionManager.initSessionData(this);
        // A random UUID is created only when no device id is present, so an existing id is kept.
        if (TextUtils.isEmpty(AppPreferences.deviceId)) {
            AppPreferences.deviceId = UUID.randomUUID().toString();
        }
        domainViewModel = ViewModelProviders.of(this).get(DomainViewModel.class);
        accessTokenViewModel = ViewModelProviders.of(this).get(AccessTokenViewModel.class);
        permissionsViewModel = ViewModelProviders.of(this).get(AppPermissionsViewModel.class);
        // Only the domain lookup drives the progress bar; the token and permission steps do not
        // show it.
        domainViewModel.getLoadingState().observe(this, state -> progress.setVisibility(state == LoadingState.LOADING ? View.VISIBLE : View.GONE));
        domainViewModel.getError().observe(this, this::showError);
        accessTokenViewModel.getErrorData().observe(this, this::showError);
        permissionsViewModel.getError().observe(this, this::showError);
        // The returned hub object is not read. The submitted domain string becomes the tenant and
        // is passed to the token update.
        domainViewModel.getDomain().observe(this, hub -> {
            AppPreferences.tenant = domain;
            accessTokenViewModel.updateAccessToken(new UpdateAccessTokenRequestModel(), AppPreferences.deviceId, domain);
        });
        // The token and user are stored first, and only then are the permissions requested.
        accessTokenViewModel.getAccessTokenData().observe(this, session -> {
            AppPreferences.userToken = session.getToken();
            AppPreferences.saveUser(this, session.getUser());
            permissionsViewModel.loadPermissions();
        });
        // The permissions are saved as JSON under the session key, and the selected hub, logged-in
        // and ready flags are set before the dashboard is started. finish then removes this screen
        // from the back stack.
        permissionsViewModel.getPermissions().observe(this, permissions -> {
            AppPreferences.putString(this, SessionManager.KEY_APP_PERMISSIONS, new Gson().toJson(permissions));
            AppPreferences.selectedHubId = domain;
            AppPreferences.isLoggedIn = true;
            AppPreferences.appReady = true;
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.putExtra("is_from_login", true);
            startActivity(intent);
            finish();
        });
        continueButton.setOnClickListener(v -> {
            // The input is trimmed. An empty name only clears the message and starts no lookup.
            domain = domainInput.getText().toString().trim();
            message.setText("");
            if (!TextUtils.isEmpty(domain)) {
                domainViewModel.loadDomain(domain);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("domain", domain);
    }

    private void showError(Throwable error) {
        // The cause's message is preferred, so a wrapper exception shows the text of the error it
        // wraps.
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        message.setText(cause.getMessage());
    }

    /** The display name of a content uri, or the last path segment of any other uri; null if none. */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content URIs are queried for their display name. Any exception from the provider
        // falls through to the path.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex returns -1 when there is no display-name column, and the name
                    // then stays null.
                    if (column >= 0) result = cursor.getString(column);
                }
            } catch (Exception ignored) {
                // Providers that refuse the query leave the name to the path.
            }
        }
        if (result == null) {
            result = uri.getPath();
            // The part after the last slash is kept, so "/docs/a/report.pdf" gives "report.pdf". A
            // path with no slash gives lastIndexOf of -1, so the substring starts at 0 and returns
            // the whole path.
            if (result != null) result = result.substring(result.lastIndexOf('/') + 1);
        }
        return result;
    }
}
