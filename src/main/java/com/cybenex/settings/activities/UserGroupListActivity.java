package com.cybenex.settings.activities;

import android.app.Activity;

import com.cybenex.users.newmodels.UserProfileAttribute;

/**
 * Picks the user groups of the "usergroup" CHOICE attribute: the same multiple choice as
 * ChoiceSelectorActivity over the groups the attribute offers, answered on request 307.
 */
public class UserGroupListActivity extends ChoiceSelectorActivity {

    /**
     * Static, so it hides the parent's start. Calling ChoiceSelectorActivity.start would open the
     * parent screen instead of this one.
     */
    public static void start(Activity activity, UserProfileAttribute attribute, String label, String hint) {
        activity.startActivityForResult(intent(activity, UserGroupListActivity.class, attribute, label, hint), REQUEST_CODE_MULTIPLE);
    }
}
