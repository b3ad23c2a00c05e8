package providers;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A view that knows the activity it is shown in.
 */
public interface ActivityContextProvider {

    /**
     * The same hosting activity, typed for AppCompat APIs.
     */
    AppCompatActivity getActivityContext();

    /** The hosting activity when it is one that can open feed screens, else null. */
    Activity getCurrentActivity() throws Exception;
}
