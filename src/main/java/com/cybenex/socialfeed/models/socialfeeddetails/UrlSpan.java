/*
 * Clickable span for a rich-text link, created by SocialFeedDataModel.createUrlSpan. Besides the
 * link text, it keeps the model and the link's position in the rich text's link list, so that
 * UrlTask can look up the real URL when the link is tapped.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import android.app.Activity;
import android.view.View;

import com.cybenex.autolinklibrary.LinkMode;

import app.links.PressableSpan;

import app.util.AppExecutors;

public class UrlSpan extends PressableSpan {
    public final SocialFeedDataModel model;
    public final LinkMode mode;
    public final String text;
    public final Activity activity;
    public final int index;

    public UrlSpan(SocialFeedDataModel model, int normalTextColor, int pressedTextColor, boolean showUnderline, LinkMode mode, String actionTxt, int index, Activity mActivity) {
        super(normalTextColor,pressedTextColor,showUnderline);
        this.model = model;
        this.mode = mode;
        this.text = actionTxt;
        this.index = index;
        this.activity = mActivity;
    }

    @Override
    public void onClick(View widget) {
        AppExecutors.getInstance().execute(new UrlTask(this));
    }
}
