/*
 * Task that AppExecutors runs when a UserNameSpan is tapped. It opens that span's user profile
 * from the feed view's activity, passing the user id, the image URL and true.
 */
package com.cybenex.socialfeed.view;

import com.cybenex.util.ActionHelper;

import app.util.AppExecutors;

public class ProfileOpenCallback implements AppExecutors.TaskCallback {
    public final UserNameSpan userNameSpan;
    public ProfileOpenCallback(UserNameSpan userNameSpan) {
        this.userNameSpan = userNameSpan;
    }

    @Override
    public void run() {
        ActionHelper.openUserProfile(userNameSpan.feedView.activity, userNameSpan.userId, userNameSpan.imageUrl, true);
    }
}
