/*
 * Holds the permission sets the pickers pass in; the storage and record sets each come in a full
 * form and an API-30 form without write access. requestPermission calls checkPermissions first. It
 * then either calls onPermissionGranted at once or shows the system dialog, whose answer arrives
 * in onRequestPermissionsResult and is turned into the same two callbacks with the original
 * request code. Menu creation and item clicks go to menuView once a BaseView has registered
 * itself, but the home/up item is turned into onBackPressed before menuView is consulted.
 */
package com.cybenex.hemediapicker.album.mvp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the picker screens: asks for a permission set and reports the outcome through
 * onPermissionGranted/onPermissionDenied with the request code. A screen view registered as
 * menuView builds and handles the toolbar menu.
 */
public abstract class BasePermissionActivity extends AppCompatActivity {

    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_STORAGE_API_30 = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_RECORD = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_RECORD_API_30 = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Set by the BaseView constructor. While it is null, menu calls fall through to the
     * AppCompatActivity defaults.
     */
    public BaseView<?> menuView;

    public abstract void onPermissionGranted(int requestCode);

    public abstract void onPermissionDenied(int requestCode);

    /**
     * All-or-nothing: returns false at the first permission not granted. An empty array returns
     * true.
     */
    public boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Reports at once when everything is granted already, otherwise asks the user. */
    public void requestPermission(Activity activity, String[] permissions, int requestCode) {
        if (checkPermissions(activity, permissions)) {
            onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as on an interrupted request, counts as denied, and a single
        // non-granted entry makes the whole set denied. For example, {GRANTED, DENIED} leads to
        // onPermissionDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) onPermissionGranted(requestCode);
        else onPermissionDenied(requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuView != null) {
            menuView.onCreateOptionsMenu(menu);
            // onMenuCreated runs after onCreateOptionsMenu so it can reach the inflated items.
            // Returning true makes the menu show.
            menuView.onMenuCreated();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked before menuView so the up arrow goes back even when a view handles other items.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (menuView != null) {
            // Any other item counts as handled once a view is registered, whether or not the view
            // acts on it.
            menuView.onOptionsItemSelected(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
