package com.cybenex.hemediapicker.album.mvp;

import android.Manifest;
import android.app.Activity;

/**
 * Base of the list pickers (audio, GIF, documents). From Android 11 on they ask for the media
 * permission set; older releases ask for the storage set.
 */
public abstract class BaseAlbumActivity extends BasePermissionActivity {

    public static final String[] MEDIA_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] STORAGE_PERMISSIONS = PERMISSION_STORAGE;

    /**
     * Thin wrappers so callers can pass either permission set. Granted means every permission in
     * the array is granted.
     */
    public boolean hasStoragePermissions(Activity activity, String[] permissions) {
        return checkPermissions(activity, permissions);
    }

    public void requestStoragePermissions(Activity activity, String[] permissions, int requestCode) {
        requestPermission(activity, permissions, requestCode);
    }
}
