/*
 * Shows who celebrated a recognition post and, when allowed, its comments, as tabs in a ViewPager
 * under a toolbar tinted with the caller's colour. Callers go through start, which copies known
 * keys from a Bundle into the launch intent and fills defaults for the permission flags and
 * content type. onCreate then runs readIntentExtras, setupToolbar and init in that order, because
 * the toolbar and the tab fragments both read the fields that readIntentExtras fills. The selected
 * tab's label is drawn at full opacity and the others are dimmed, updated on each page change. The
 * back button closes the screen, and a title tap may open the related content or feed post.
 */
package com.cybenex.dashboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.content2.AttachmentPagerAdapter;
import app.content3.EmptyViewModel;
import app.contentlist.CommentFragment;
import app.contentlist.LikedUsersFragment;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import ui.ToolbarViewIds;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import preferences.AppPreferences;

public class RecognitionCommentsAndLikesActivity extends BaseActivity<EmptyViewModel> {
    /**
     * Applied to the toolbar, the interaction strip, the tab strip and the status bar; defaults to
     * blue_default when the extra is absent.
     */
    public int toolbarColor;
    /**
     * 1 shows a birthday line in the toolbar and 2 an anniversary line; -1 when the caller
     * supplied none.
     */
    public int contentType;
    public boolean isForComment;
    /**
     * Cleared in readIntentExtras whenever canViewComment is false.
     */
    public boolean canComment;
    public boolean canViewComment;
    public boolean canLike;
    public boolean isLiked;
    /**
     * From extra_id, or -1 if missing; passed to both fragments and used as the feed post id on a
     * title tap.
     */
    public Integer contentId;
    public ViewPager viewPager;
    public AttachmentPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public Content content;
    public ImageView backButton;
    public TextView titleView;
    /**
     * Stays null when extra_from is empty, and then a title tap does nothing.
     */
    public SourceType sourceType;
    public UserData user;
    /**
     * Chooses between the celebrating and celebrated labels for the liked-users tab.
     */
    public String recognizedDate;

    /**
     * A missing permission flag becomes false and a missing CONTENT_TYPE becomes -1, so
     * readIntentExtras always finds them. Content, user, toolbar colour and date are copied only
     * when present, so the reading side's defaults apply. Other keys are copied with Bundle's
     * defaults, so a missing extra_id arrives as 0, not the -1 that readIntentExtras would use.
     */
    public static void start(Activity activity, Bundle bundle) throws Exception {
        Intent intent = new Intent(activity, RecognitionCommentsAndLikesActivity.class);

        if (bundle.containsKey("extra_content")) {
            intent.putExtra("extra_content", (Content) bundle.getParcelable("extra_content"));
        }
        intent.putExtra("extra_is_liked", bundle.getBoolean("extra_is_liked"));
        intent.putExtra("extra_id", bundle.getInt("extra_id"));
        intent.putExtra("extra_is_for_comment", bundle.getBoolean("extra_is_for_comment"));
        intent.putExtra("extra_from", bundle.getString("extra_from"));

        if (bundle.containsKey("extra_can_comment")) {
            intent.putExtra("extra_can_comment", bundle.getBoolean("extra_can_comment"));
        } else {
            intent.putExtra("extra_can_comment", false);
        }

        if (bundle.containsKey("extra_can_like")) {
            intent.putExtra("extra_can_like", bundle.getBoolean("extra_can_like"));
        } else {
            intent.putExtra("extra_can_like", false);
        }

        if (bundle.containsKey("extra_can_view_comment")) {
            intent.putExtra("extra_can_view_comment", bundle.getBoolean("extra_can_view_comment"));
        } else {
            intent.putExtra("extra_can_view_comment", false);
        }

        if (bundle.containsKey("CONTENT_TYPE")) {
            intent.putExtra("CONTENT_TYPE", bundle.getInt("CONTENT_TYPE", -1));
        } else {
            intent.putExtra("CONTENT_TYPE", -1);
        }

        intent.putExtra("extra_label", bundle.getString("extra_label"));
        intent.putExtra("extra_title_click_enable", bundle.getBoolean("extra_title_click_enable", false));
        if (bundle.containsKey("extra_user")) {
            intent.putExtra("extra_user", (UserData) bundle.getParcelable("extra_user"));
        }

        if (bundle.containsKey("extra_toolbar_color")) {
            intent.putExtra("extra_toolbar_color", bundle.getInt("extra_toolbar_color"));
        }

        if (bundle.containsKey("extra_recognized_date")) {
            intent.putExtra("extra_recognized_date", bundle.getString("extra_recognized_date"));
        }

        activity.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_recognition_comment_likes;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public Class<EmptyViewModel> getViewModelClass() {
        return EmptyViewModel.class;
    }

    @Override
    public void retryRequest() {

    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters, because setupToolbar and init read the fields set by readIntentExtras.
        // Any exception skips the remaining steps and is only logged.
        try {
            ActionHelper.applyPreference(this, AppPreferences.getPreference(this));
            readIntentExtras();
            setupToolbar();
            init();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void setLoading(boolean isLoaded) {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void init() throws Exception {
        RelativeLayout rlMain = findViewById(ViewIds.rlMain);

        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);
        pagerAdapter = new AttachmentPagerAdapter(getSupportFragmentManager());
        Bundle data = new Bundle();

        // The liked-users fragment gets the id, type, like permission, like state and user through
        // its own argument bundle.
        data.putInt("argument_id", contentId);
        data.putInt("extra_milestone_type", contentType);
        data.putBoolean("extra_can_like", canLike);
        data.putBoolean("extra_is_liked", isLiked);
        data.putParcelable("extra_user", user);
        LikedUsersFragment likedUsersFragment = LikedUsersFragment.newInstance(data);
        CommentFragment commentFragment;

        // With comments visible, the pager holds comments at index 0 and liked users at index 1.
        // Otherwise only the liked-users page exists and the tab strip is hidden.
        if (canViewComment) {
            commentFragment = CommentFragment.newInstance(contentId, canComment, canViewComment, user, CommentFragment.CommentType.MILESTONE.getValue());
            pagerAdapter.addFragment(commentFragment, getString(StringResourceIds.comments));
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        if (DateUtils.isToday(recognizedDate)) {
            pagerAdapter.addFragment(likedUsersFragment, getString(StringResourceIds.celebrating));
        } else {
            pagerAdapter.addFragment(likedUsersFragment, getString(StringResourceIds.celebrated));
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(toolbarColor);
        // Selected and unselected text colours are the same, so the selection is shown only by the
        // alpha set in updateTabAlphas.
        tabLayout.setTabTextColors(getResources().getColor(ColorIds.text_color), getResources().getColor(ColorIds.text_color));

        // Index 0 is the comments page when it exists; isForComment picks it, otherwise the
        // liked-users page at index 1 is chosen.
        if (isForComment) {
            viewPager.setCurrentItem(0);
            updateTabAlphas(0);  // Update the tab alphas for the initial position
        } else {
            viewPager.setCurrentItem(1);
            updateTabAlphas(1);  // Update the tab alphas for the initial position
        }

        // Alphas are updated on selection, so both a swipe and a tab tap restyle the labels.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Not used but required
            }

            @Override
            public void onPageSelected(int i) {
                updateTabAlphas(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Not used but required
            }
        });
    }

    /**
     * Walks the TabLayout's child views, expecting its first child to hold one LinearLayout per
     * tab with the label TextView at index 1. For example, with two tabs and position 1 selected,
     * tab 0 gets alpha 0.6 and tab 1 gets 1.0. If the views are shaped differently, the cast or
     * null error is caught and logged, and the remaining labels are left as they were.
     */
    public final void updateTabAlphas(int selectedPosition) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TextView textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1);
                if (i == selectedPosition) {
                    textView.setAlpha(1.0f);
                } else {
                    textView.setAlpha(0.6f);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public final void readIntentExtras() {
        // Without any extras every field keeps its Java default, so contentId stays null and all
        // the flags stay false.
        if (getIntent().getExtras() != null) {
            contentId = getIntent().getIntExtra("extra_id", -1);
            isForComment = getIntent().getBooleanExtra("extra_is_for_comment", false);
            canComment = getIntent().getBooleanExtra("extra_can_comment", false);
            canLike = getIntent().getBooleanExtra("extra_can_like", false);
            isLiked = getIntent().getBooleanExtra("extra_is_liked", false);
            canViewComment = getIntent().getBooleanExtra("extra_can_view_comment", false);
            contentType = getIntent().getIntExtra("CONTENT_TYPE", -1);
            boolean isTitleClickEnable = getIntent().getBooleanExtra("extra_title_click_enable", false);
            content = getIntent().getParcelableExtra("extra_content");

            user = getIntent().getParcelableExtra("extra_user");
            // Falls back to blue_default because start copies the toolbar colour only when the
            // caller provided one.
            toolbarColor = getIntent().getIntExtra("extra_toolbar_color", getResources().getColor(ColorIds.blue_default));

            // Commenting requires viewing, so canComment is cleared here even if the caller
            // allowed it.
            if (!canViewComment) {
                canComment = false;
            }

            String label = getIntent().getStringExtra("extra_label");

            String from = getIntent().getStringExtra("extra_from");
            recognizedDate = getIntent().getStringExtra("extra_recognized_date");

            // valueOf needs the exact enum name, CONTENT or FEED. Any other non-empty value throws
            // IllegalArgumentException, which onCreate logs, and then setupToolbar and init are
            // skipped.
            if (!TextUtils.isEmpty(from)) {
                sourceType = SourceType.valueOf(from);
            }
        }
    }


    public final void setupToolbar() throws Exception {
        Toolbar toolbar = findViewById(ViewIds.app_bar);
        RelativeLayout rlInteractionDetailsLayout = toolbar.findViewById(ToolbarViewIds.rlInteractionDetails);
        UserProfileImageView ivUser = toolbar.findViewById(ToolbarViewIds.ivUser);
        TextView tvTitle = toolbar.findViewById(ToolbarViewIds.tvTitle);
        TextView tvAnniversaryText = toolbar.findViewById(ToolbarViewIds.tvAnniversary);

        // Without a user, the avatar and title keep whatever the layout defines.
        if (user != null) {
            ivUser.setNameImageUrlAndGroupIcon(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImageUrl(), false);
            tvTitle.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        }

        // contentType 2 shows an anniversary line only for a non-zero year count, and 1 shows a
        // birthday line. Type 2 with a null user hides the line, as there is no year count to show.
        if (contentType == 2 && user != null && user.getAnniversaryYears() != 0) {
            tvAnniversaryText.setVisibility(View.VISIBLE);
            tvAnniversaryText.setText(Utilities.getAnniversaryString(user.getAnniversaryYears(), getResources().getString(StringResourceIds.anniversary)));
        } else if (contentType == 1) {
            tvAnniversaryText.setVisibility(View.VISIBLE);
            tvAnniversaryText.setText(getResources().getString(StringResourceIds.birthday));
        } else {
            tvAnniversaryText.setVisibility(View.GONE);
        }

        // The interaction strip is always shown and tinted to match the toolbar.
        rlInteractionDetailsLayout.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(toolbarColor);
        rlInteractionDetailsLayout.setBackgroundColor(toolbarColor);
        backButton = toolbar.findViewById(ViewIds.ivBack);
        backButton.setColorFilter(getResources().getColor(ColorIds.black), PorterDuff.Mode.SRC_IN);

        // Clicks go to this activity's onClick, which tells views apart by comparing them with
        // backButton.
        backButton.setOnClickListener(this);

        // The light status bar flag (API 23+) switches the status icons to dark for the tinted
        // bar; setting the status bar colour needs API 21+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            getWindow().setStatusBarColor(toolbarColor);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // A title tap for CONTENT opens content details only when content is present. For FEED it
        // builds a model holding just the post id. Both paths then close this screen.
        if (view == backButton) {
            onBackPressed();
        } else if (view == titleView) {
            if (sourceType == SourceType.CONTENT) {
                if (content != null) {
                    Bundle data = new Bundle();
                    data.putParcelable("extra_content", content);
                    AppContentActivity.start(this, AppContentActivity.ScreenType.CONTENT_DETAILS, data);
                    finish();
                }
            } else if (sourceType == SourceType.FEED) {
                SocialFeedDataModel socialFeedDataModel = new SocialFeedDataModel();
                socialFeedDataModel.setPostId(contentId);

                Bundle data = new Bundle();
                data.putParcelable("extra_social_feed", socialFeedDataModel);
                AppContentActivity.start(this, AppContentActivity.ScreenType.SOCIAL_FEED_DETAILS, data);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item acts like back, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public enum SourceType {
        CONTENT, FEED
    }
}
