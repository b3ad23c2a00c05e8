package anniversary;

import androidx.fragment.app.FragmentActivity;

import com.cybenex.util.ActionHelper;

import app.util.AppExecutors;

/**
 * Opens the tagged user's profile from the fragment's activity.
 */
public class ProfileClickCallback implements AppExecutors.TaskCallback {
    public final UserNameSpan span;

    public ProfileClickCallback(UserNameSpan span) {
        this.span = span;
    }

    @Override
    public void run() {
        // getActivity() is read when the callback runs, not when the span was created.
        FragmentActivity activity = span.fragment.getActivity();
        ActionHelper.openUserProfile(
                activity, span.userId,
                span.userName, true);
    }
}
