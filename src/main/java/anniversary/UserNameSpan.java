/*
 * Clickable span for a tagged user, holding the fragment, a user id and a name. A tap runs a
 * ProfileClickCallback on the shared AppExecutors instance, which opens that user's profile from
 * the fragment's current activity.
 */
package anniversary;

import android.view.View;

import app.links.PressableSpan;

import app.util.AppExecutors;

public class UserNameSpan extends PressableSpan {
    public final SocialFeedDetailsFragment fragment;
    public final int userId;
    public final String userName;

    public UserNameSpan(SocialFeedDetailsFragment fragment, int normalTextColor, int pressedTextColor,
                        boolean shouldUnderline, int userId, String userName) {
        super(normalTextColor, pressedTextColor, shouldUnderline);

        this.fragment = fragment;
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public void onClick(View widget) {
        AppExecutors.getInstance().execute(new ProfileClickCallback(this));
    }
}
