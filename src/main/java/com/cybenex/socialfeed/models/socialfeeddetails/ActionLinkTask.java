/*
 * Carries out a mention tap by opening the user profile through ActionHelper with the span's index
 * and text, but only while the span's activity exists and is not finishing.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import com.cybenex.util.ActionHelper;

import app.util.AppExecutors;

public class ActionLinkTask implements AppExecutors.TaskCallback {

    private final ActionLinkSpan span;

    public ActionLinkTask(ActionLinkSpan span) {
        this.span = span;
    }

    @Override
    public void run() {
        if (span.activity != null && !span.activity.isFinishing()) {
            ActionHelper.openUserProfile(span.activity, span.index, span.text, true);
        }
    }
}
