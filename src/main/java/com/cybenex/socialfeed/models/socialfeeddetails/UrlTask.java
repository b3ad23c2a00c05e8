/*
 * Carries out a UrlSpan tap: URLs open through SessionManager.openLink, emails go to
 * ActionHelper.sendEmail and phone numbers to ActionHelper.dialPhone, each with the span's
 * activity.
 */
package com.cybenex.socialfeed.models.socialfeeddetails;

import android.text.TextUtils;

import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.util.ActionHelper;

import app.util.AppExecutors;

import app.res.SessionManager;

public class UrlTask  implements AppExecutors.TaskCallback {
    private final UrlSpan span;

    public UrlTask(UrlSpan span) {
        this.span = span;
    }

    @Override
    public void run() {
        if (span.mode == LinkMode.MODE_URL) {
            String actionTxt = span.text;
            //Show url from rich text links list at this index
            if (SocialFeedDataModel.getRichText(span.model)!=null && SocialFeedDataModel.getRichText(span.model).getLinkUrls()!=null && SocialFeedDataModel.getRichText(span.model).getLinkUrls().size()>span.index) {
                actionTxt = SocialFeedDataModel.getRichText(span.model).getLinkUrls().get(span.index);
            }
            if (!TextUtils.isEmpty(actionTxt)) {
                SessionManager.openLink(span.activity, actionTxt, "", false, false);
            }
        } else if (span.mode == LinkMode.MODE_EMAIL) {
            ActionHelper.sendEmail(span.activity, span.text);
        } else if (span.mode == LinkMode.MODE_PHONE) {
            ActionHelper.dialPhone(span.activity, span.text);
        }
    }
}
