/*
 * Subclasses supply onPermissionGranted, which this class calls itself only when every permission
 * is already held. When some are missing, the request goes to the hosting activity, and the system
 * reports the user's answer to that activity rather than to this layout.
 */
package com.cybenex.customview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * RelativeLayout that can ask for runtime permissions: requestPermission calls
 * onPermissionGranted at once when every permission is held, otherwise asks the hosting activity.
 */
public abstract class BaseRelativeLayout extends RelativeLayout {

    /** Storage access needed to save downloads. */
    public static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void onPermissionGranted(int requestCode);

    public void requestPermission(String[] wanted, int requestCode) {
        boolean granted = true;
        // Stops at the first permission not held; an empty array counts as all granted and calls
        // back at once.
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            onPermissionGranted(requestCode);
            return;
        }
        // Unwraps ContextWrapper layers, such as a themed context, until an Activity turns up; if
        // none does, nothing is requested and no callback runs.
        Activity activity = findActivity(getContext());
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, wanted, requestCode);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
