/*
 * Callers go through start or startForResult, which put the ScreenType's enum name and a Bundle
 * (empty when null) into the intent. onCreate turns the name back into a ScreenType and has
 * createScreen build the matching fragment, which it adds to the window's content view. An
 * exception or a null fragment ends the activity instead. Later screens are pushed by
 * navigateWithTransitions onto the back stack, and openChat hands a message to the chat activity.
 */
package com.cybenex.dashboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import anniversary.ProfileFragment;
import anniversary.SocialFeedDetailsFragment;
import app.contentlist.ContentDetailFragment;
import app.contentlist.UserRecognitionsFragment;
import app.leaderboard2.LeaderboardFragment;
import app.leaderboard2.UserPostsFragment;
import app.summary.SummaryFragment;
import app.torbefen.ClaimRewardListFragment;
import app.torbefen.ClaimedRewardDetailFragment;
import app.torbefen.ClaimedRewardDetailsFragment;
import app.torbefen.TangoRewardFragment;
import app.torbefen.TorbeFenListFragment;

import com.cybenex.app.fragments.AboutScreenFragment;
import com.cybenex.app.fragments.ReferralCodeFragment;
import com.cybenex.app.fragments.TermsAndConditionsFragment;
import com.cybenex.base.BaseFragment2;
import com.cybenex.chat.activities.ChatActivity;
import com.cybenex.chat.new_models.Message;
import com.cybenex.content.new_models.Content;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import java.util.List;

import notificationconfig.NotificationConfigurationFragment;
import transition.ElementPair;

/**
 * Full-screen host for the screens opened from outside the dashboard's tabs (profile drawer,
 * notifications, surveys, rewards). The ScreenType picks the screen, the Bundle carries what the
 * caller passes it; screens inside can push further screens, and back pops them. A type with no
 * screen in the app (SURVEY_SUBMISSION) closes again at once.
 */
public class AppContentActivity extends AppCompatActivity implements BaseFragment2.NavigationListener {

    public enum ScreenType {
        CONTENT_DETAILS, SOCIAL_FEED_DETAILS, USER_RECOGNITIONS, USER_POSTS, USER_DETAILS,
        NOTIFICATION_CONFIGURATION, ABOUT_SCREEN, TERMS_OF_SERVICE, REFER_APP,
        REWARD_LIST, REWARD_DETAILS, CLAIMED_REWARD_LIST, CLAIMED_REWARD_DETAILS, TANGO_REWARD,
        SURVEY_SUMMARY, SURVEY_SUBMISSION, LEADER_BOARD_DETAILS
    }

    /**
     * Intent extra keys: the screen type travels as its enum name and the arguments as a nested
     * Bundle.
     */
    private static final String EXTRA_SCREEN_TYPE = "extra_app_content_screen_type";
    private static final String EXTRA_SCREEN_ARGS = "extra_app_content_screen_args";

    public static void start(Context context, ScreenType screenType, Bundle args) {
        context.startActivity(buildIntent(context, screenType, args));
    }

    public static void startForResult(Activity activity, ScreenType screenType, Bundle args, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, screenType, args), requestCode);
    }

    private static Intent buildIntent(Context context, ScreenType screenType, Bundle args) {
        Intent intent = new Intent(context, AppContentActivity.class);
        intent.putExtra(EXTRA_SCREEN_TYPE, screenType.name());
        // A null args becomes an empty Bundle, so the receiving side always finds one.
        intent.putExtra(EXTRA_SCREEN_ARGS, args != null ? args : new Bundle());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the screens itself; adding again would stack
        // a second copy on top.
        if (savedInstanceState != null) {
            return;
        }
        Fragment screen = null;
        try {
            String type = getIntent().getStringExtra(EXTRA_SCREEN_TYPE);
            Bundle args = getIntent().getBundleExtra(EXTRA_SCREEN_ARGS);
            // valueOf throws on a null or unknown name; the catch logs it and the activity
            // finishes below.
            screen = createScreen(ScreenType.valueOf(type), args != null ? args : new Bundle());
        } catch (Exception e) {
            Utilities.Log(e);
        }
        // Null comes from a missing parcelable, a type without a case such as SURVEY_SUBMISSION,
        // or an exception.
        if (screen == null) {
            finish();
            return;
        }
        // Added without a back stack entry, so back from this first screen closes the activity.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen)
                .commit();
    }

    private Fragment createScreen(ScreenType type, Bundle args) throws Exception {
        switch (type) {
            case CONTENT_DETAILS:
                // Each case reads its own keys from args; a missing details parcelable yields null
                // and closes the screen.
                Content content = args.getParcelable("extra_content");
                return content != null ? ContentDetailFragment.newInstance(content) : null;
            case SOCIAL_FEED_DETAILS:
                SocialFeedDataModel feed = args.getParcelable("extra_social_feed");
                return feed != null ? SocialFeedDetailsFragment.newInstanceWithFeed(feed.getPostId(), feed) : null;
            case USER_RECOGNITIONS:
                return UserRecognitionsFragment.newInstance(args);
            case USER_POSTS:
                return UserPostsFragment.newInstance(args);
            case USER_DETAILS:
                return ProfileFragment.newInstance(args);
            case NOTIFICATION_CONFIGURATION:
                return NotificationConfigurationFragment.newInstance(args.getBoolean("extra_is_from_flow"));
            case ABOUT_SCREEN:
                return AboutScreenFragment.newInstance();
            case TERMS_OF_SERVICE:
                return new TermsAndConditionsFragment();
            case REFER_APP:
                return ReferralCodeFragment.newInstance();
            case REWARD_LIST:
                return ClaimRewardListFragment.newInstance(args.getString("extra_label"));
            case REWARD_DETAILS:
                return ClaimedRewardDetailsFragment.newInstance(args);
            case CLAIMED_REWARD_LIST:
                return TorbeFenListFragment.newInstance();
            case CLAIMED_REWARD_DETAILS:
                return ClaimedRewardDetailFragment.newInstance(args);
            case TANGO_REWARD:
                // The presence of extra_id picks the claim variant; otherwise the label variant is
                // built from extra_url and extra_label with a fixed true flag.
                if (args.containsKey("extra_id")) {
                    return TangoRewardFragment.newClaimInstance(args.getInt("extra_id"), args.getString("extra_url"));
                }
                return TangoRewardFragment.newLabelInstance(args.getString("extra_url"), true, args.getString("extra_label"));
            case SURVEY_SUMMARY:
                return SummaryFragment.newInstance(args);
            case LEADER_BOARD_DETAILS:
                return LeaderboardFragment.newInstanceFromBundle(args);
            default:
                return null;
        }
    }

    @Override
    public void navigateWithTransitions(Fragment fragment, List<ElementPair<View, String>> sharedElements) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Lets the fragment manager optimise the replace, which shared-element transitions between
        // the two fragments rely on.
        transaction.setReorderingAllowed(true);
        if (sharedElements != null) {
            for (ElementPair<View, String> pair : sharedElements) {
                // Pairs with a null view or a null name are skipped, since addSharedElement needs
                // both.
                if (pair.first != null && pair.second != null) {
                    transaction.addSharedElement(pair.first, pair.second);
                }
            }
        }
        // Each pushed screen adds a back stack entry; popping it brings back the fragment it
        // replaced.
        transaction.replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void openChat(Message message) {
        ChatActivity.startChatActivity(this, message, null);
    }

    /**
     * Empty: this host takes no action on the connection callback.
     */
    @Override
    public void onConnected() {
    }
}
