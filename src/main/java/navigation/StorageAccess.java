package navigation;

import android.Manifest;

import androidx.fragment.app.Fragment;

/**
 * Asks for read access to shared storage through a fragment; the fragment's permission result
 * (request code 1) tells the caller to open its picker.
 */
public final class StorageAccess {

    private StorageAccess() {
    }

    public static void requestAccess(Fragment fragment) {
        // The result comes to this fragment's onRequestPermissionsResult under request code 1.
        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }
}
