/*
 * Clickable span for a hashtag, built by SocialFeedDataModel.createHashtagSpan. It keeps the post
 * model, the link mode, the activity and the hashtag text. On a tap it queues a HashtagTask on
 * AppExecutors, which passes these to the activity's mention listener.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import android.app.Activity;
import android.view.View;

import com.cybenex.autolinklibrary.LinkMode;

import app.links.PressableSpan;

import app.util.AppExecutors;

public class HashtagSpan  extends PressableSpan {

    public final LinkMode mode;
    public final Activity activity;
    public final String text;
    public final SocialFeedDataModel model;

    public HashtagSpan(SocialFeedDataModel model, int normalTextColor, int pressedTextColor, boolean strikethrough, boolean showUnderline, LinkMode mode, Activity mActivity, String hashtagText) {
        super(normalTextColor,pressedTextColor,strikethrough,showUnderline);
        this.model = model;
        this.mode = mode;
        this.activity = mActivity;
        this.text = hashtagText;
    }

    @Override
    public void onClick(View widget) {
        AppExecutors.getInstance().execute(new HashtagTask(this));
    }
}
