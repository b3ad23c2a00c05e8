/*
 * A clickable span for one user's name that holds that user's id, image URL and the feed view that
 * made it. A tap hands a ProfileOpenCallback to the AppExecutors singleton, which opens that
 * profile.
 */
package com.cybenex.socialfeed.view;

import android.view.View;

import app.util.AppExecutors;

import app.links.PressableSpan;

public class UserNameSpan extends PressableSpan {
    public final int userId;
    public final String imageUrl;
    public final SocialFeedView feedView;

    public UserNameSpan(SocialFeedView feedView, int spanColor, int pressedColor, boolean linkHasUnderline, int userId, String imageUrl) {
        super(spanColor, pressedColor, linkHasUnderline);
        this.feedView = feedView;
        this.userId = userId;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View widget) {
        AppExecutors.getInstance().execute(new ProfileOpenCallback(this));
    }

}
