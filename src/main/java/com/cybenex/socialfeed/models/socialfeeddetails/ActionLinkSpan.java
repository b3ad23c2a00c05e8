/*
 * Clickable span for a mentioned user. It keeps the activity, the mention id and the user name,
 * and on a tap hands an ActionLinkTask to the shared AppExecutors instance, which opens the user's
 * profile.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import android.app.Activity;
import android.view.View;

import app.links.PressableSpan;

import app.util.AppExecutors;

public class ActionLinkSpan extends PressableSpan {

    public final Activity activity;
    public final int index;
    public final String text;

    public ActionLinkSpan(SocialFeedDataModel model, int normalTextColor, int pressedTextColor, boolean showUnderline, Activity mActivity, int index, String text) {
        super(normalTextColor,pressedTextColor,showUnderline);
        this.activity = mActivity;
        this.index = index;
        this.text = text;
    }

    @Override
    public void onClick(View widget) {
        AppExecutors.getInstance().execute(new ActionLinkTask(this));
    }
}
