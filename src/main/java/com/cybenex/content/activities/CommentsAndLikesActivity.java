/*
 * Hosts a two-tab screen that lists the comments on an item and the users who liked it, with a
 * custom toolbar header showing the item's image or its author's avatar. A caller fills a Bundle
 * and calls start, which copies it into Intent extras with defaults. onCreate applies preferences,
 * then reads the extras into fields, builds the toolbar and builds the pager, in that order,
 * because setupToolbar and init both read the fields that readIntentExtras sets. Page selection
 * dims the unselected tab labels. Clicks on the title reopen the item's detail screen, chosen by
 * the origin extra.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import com.google.android.material.tabs.TabLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import app.content2.AttachmentPagerAdapter;
import app.content3.EmptyViewModel;
import app.contentlist.CommentFragment;
import app.contentlist.LikedUsersFragment;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.util.ImageLoader;
import preferences.AppPreferences;
import app.util.ClickListenerWrapper;

/** Shows the list of users who have liked the item and the comments on that item */
public class CommentsAndLikesActivity extends BaseActivity<EmptyViewModel> {

  private static final String EXTRA_ID = "extra_id";
  private static final String EXTRA_CONTENT_TYPE = "CONTENT_TYPE";

  private static final String EXTRA_CAN_LIKE = "extra_can_like";
  private static final String EXTRA_CAN_COMMENT = "extra_can_comment";
  private static final String EXTRA_CAN_VIEW_COMMENT = "extra_can_view_comment";
  private static final String EXTRA_IS_LIKED = "extra_is_liked";
  private static final String EXTRA_IS_FOR_COMMENT = "extra_is_for_comment";
  private static final String EXTRA_CONTENT = "extra_content";
  private static final String EXTRA_SOCIAL_FEED = "extra_social_feed";
  private static final String EXTRA_FROM_WHERE = "extra_from";
  private static final String EXTRA_APP_LABEL = "extra_label";
  private static final String EXTRA_TITLE_CLICK_ENABLE = "extra_title_click_enable";

  /**
   * Set from the Intent in readIntentExtras and passed on to LikedUsersFragment in init, together
   * with isLiked.
   */
  public boolean canLike;
  public boolean isLiked;
  /**
   * Boxed, but always assigned from getIntExtra, so it is non-null after readIntentExtras has run
   * with extras present.
   */
  public Integer contentId;
  public AttachmentPagerAdapter pagerAdapter;
  public TabLayout tabLayout;
  public ViewPager viewPager;
  public boolean isForComment;
  public boolean canComment;
  public boolean canViewComment;
  public int contentType;
  public UserProfileImageView headerImage, userImage;
  public RelativeLayout titleContainer;
  public ImageView backButton;
  public TextView titleView, tapToExpandView;
  /**
   * Defaults to empty but is replaced by the label extra, which start copies with getString and
   * which can therefore be null when the caller's bundle lacks it.
   */
  public String label = "";
  public boolean titleClickEnabled;

  /**
   * Stays null when the from-extra is empty or missing, and then title clicks do nothing.
   */
  public OpenSource origin;
  public Content content;
  public SocialFeedDataModel socialFeedData;

  @Override
  public int getLayoutResId() {
    return LayoutIds.activity_comments_likes;
  }

  @Override
  public boolean hasContent() {
    return false;
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    // No factory is supplied; the base class is left to obtain EmptyViewModel from
    // getViewModelClass alone.
    return null;
  }

  @Override
  public Class<EmptyViewModel> getViewModelClass() {
    return EmptyViewModel.class;
  }

  /**
   * Opens the activity
   *
   * @param activity Current activity
   * @param bundle {@link Bundle} containing the required arguments
   */
  public static void start(Activity activity, Bundle bundle) throws Exception {
    // Copies only the known keys from the caller's bundle, so any other entries in the bundle are
    // not forwarded to the activity.
    Intent intent = new Intent(activity, CommentsAndLikesActivity.class);
    if (bundle.containsKey(EXTRA_CONTENT)) {
      intent.putExtra(EXTRA_CONTENT, (Content) bundle.getParcelable(EXTRA_CONTENT));
    }
    intent.putExtra(EXTRA_CAN_LIKE, bundle.getBoolean(EXTRA_CAN_LIKE));
    intent.putExtra(EXTRA_IS_LIKED, bundle.getBoolean(EXTRA_IS_LIKED));
    if (bundle.containsKey(EXTRA_SOCIAL_FEED)) {
      intent.putExtra(
          EXTRA_SOCIAL_FEED, (SocialFeedDataModel) bundle.getParcelable(EXTRA_SOCIAL_FEED));
    }
    // Bundle.getInt returns 0 for a missing key, so a bundle without an id starts the screen with
    // id 0, not with the -1 default used by readIntentExtras.
    intent.putExtra(EXTRA_ID, bundle.getInt(EXTRA_ID));
    intent.putExtra(EXTRA_IS_FOR_COMMENT, bundle.getBoolean(EXTRA_IS_FOR_COMMENT));
    intent.putExtra(EXTRA_FROM_WHERE, bundle.getString(EXTRA_FROM_WHERE));
    // The comment flags default to false, so comments are hidden unless the caller grants them
    // explicitly.
    if (bundle.containsKey(EXTRA_CAN_COMMENT)) {
      intent.putExtra(EXTRA_CAN_COMMENT, bundle.getBoolean(EXTRA_CAN_COMMENT));
    } else {
      intent.putExtra(EXTRA_CAN_COMMENT, false);
    }
    if (bundle.containsKey(EXTRA_CAN_VIEW_COMMENT)) {
      intent.putExtra(EXTRA_CAN_VIEW_COMMENT, bundle.getBoolean(EXTRA_CAN_VIEW_COMMENT));
    } else {
      intent.putExtra(EXTRA_CAN_VIEW_COMMENT, false);
    }

    // A missing content type becomes -1, which selects the "likes" label in init and no special
    // header handling.
    if (bundle.containsKey(EXTRA_CONTENT_TYPE)) {
      intent.putExtra(EXTRA_CONTENT_TYPE, bundle.getInt(EXTRA_CONTENT_TYPE, -1));
    } else {
      intent.putExtra(EXTRA_CONTENT_TYPE, -1);
    }

    intent.putExtra(EXTRA_APP_LABEL, bundle.getString(EXTRA_APP_LABEL));
    // Title clicks stay off unless requested; setupToolbar uses this flag to show the tap hint and
    // attach the click listeners.
    intent.putExtra(EXTRA_TITLE_CLICK_ENABLE, bundle.getBoolean(EXTRA_TITLE_CLICK_ENABLE, false));

    activity.startActivity(intent);
  }

  /**
   * Called by the page change listener that init registers, so each page switch restyles the tab
   * labels.
   */
  public static void handlePageSelected(CommentsAndLikesActivity activity, int position) {
    activity.updateTabAlpha(position);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      ActionHelper.applyPreferences(this, AppPreferences.getPreferences(this));

      // Read values from {@link Intent} that was used to start the activity
      readIntentExtras();

      setupToolbar();

      // init runs only if the steps above succeed; an exception at any step is logged and the rest
      // of the setup is skipped.
      init();
    } catch (Exception e) {
      logException(e);
    }
  }

  public final void init() throws Exception {
    viewPager = findViewById(ViewIds.viewPager);
    tabLayout = findViewById(ViewIds.tabLayout);

    pagerAdapter = new AttachmentPagerAdapter(getSupportFragmentManager());

    // Users who liked the item
    Bundle bundle = new Bundle();
    // The liked-users fragment reads the id under the "argument_id" key, while the other values
    // reuse this activity's extra keys.
    bundle.putInt("argument_id", contentId);
    bundle.putInt(EXTRA_CONTENT_TYPE, contentType);
    bundle.putBoolean(EXTRA_CAN_LIKE, canLike);
    bundle.putBoolean(EXTRA_IS_LIKED, isLiked);

    LikedUsersFragment likedUsersFragment = LikedUsersFragment.newInstance(bundle);

    // User can view the comments on the item
    if (canViewComment) {
      // Comment fragment
      CommentFragment commentFragment =
          CommentFragment.newInstance(
              contentId,
              canComment,
              canViewComment,
              null,
              CommentFragment.CommentType.Recognition.getValue());
      // Setup pager adapter and add the fragments to it
      pagerAdapter.addFragment(commentFragment, getString(StringResourceIds.comments));
    } else {
      tabLayout.setVisibility(View.GONE);
    }

    // Content type 7 uses the "applauded" label
    if (contentType == 7) {
      pagerAdapter.addFragment(likedUsersFragment, getString(StringResourceIds.applauded));
    } else {
      pagerAdapter.addFragment(likedUsersFragment, getString(StringResourceIds.likes));
    }

    viewPager.setAdapter(pagerAdapter);
    // Must follow setAdapter, since setupWithViewPager builds one tab per adapter page with the
    // titles given to addFragment.
    tabLayout.setupWithViewPager(viewPager);

    // Setup tab layout colors
    tabLayout.setBackgroundColor(getToolbarBackgroundColor());
    tabLayout.setTabTextColors(getToolbarForegroundColor(), getToolbarForegroundColor());
    tabLayout.setSelectedTabIndicatorColor(getToolbarForegroundColor());

    // Change selected tab based on the initial argument
    if (isForComment) {
      viewPager.setCurrentItem(0);
      // Applied directly because the page change listener is registered only afterwards and would
      // not fire for this initial selection.
      updateTabAlpha(0);
    } else {
      viewPager.setCurrentItem(1);
      updateTabAlpha(1);
    }

    viewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageSelected(int i) {
            handlePageSelected(CommentsAndLikesActivity.this, i);
          }

          @Override
          public void onPageScrolled(int i, float v, int i1) {
            // no impl
          }

          @Override
          public void onPageScrollStateChanged(int i) {
            // no impl
          }
        });
  }

  public final void readIntentExtras() {
    if (getIntent().getExtras() != null) {
      contentId = getIntent().getIntExtra(EXTRA_ID, -1);
      isForComment = getIntent().getBooleanExtra(EXTRA_IS_FOR_COMMENT, false);
      canComment = getIntent().getBooleanExtra(EXTRA_CAN_COMMENT, false);
      canLike = getIntent().getBooleanExtra(EXTRA_CAN_LIKE, false);
      isLiked = getIntent().getBooleanExtra(EXTRA_IS_LIKED, false);
      canViewComment = getIntent().getBooleanExtra(EXTRA_CAN_VIEW_COMMENT, false);
      contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, -1);
      titleClickEnabled = getIntent().getBooleanExtra(EXTRA_TITLE_CLICK_ENABLE, false);
      content = getIntent().getParcelableExtra(EXTRA_CONTENT);
      socialFeedData = getIntent().getParcelableExtra(EXTRA_SOCIAL_FEED);
      // Comment posting depends on comment viewing: with viewing off, canComment is false whatever
      // the caller passed.
      if (!canViewComment) {
        canComment = false;
      }
      label = getIntent().getStringExtra(EXTRA_APP_LABEL);
      String from = getIntent().getStringExtra(EXTRA_FROM_WHERE);
      if (!TextUtils.isEmpty(from)) {
        // The from-extra must be the exact name of an OpenSource constant, for example "FEED";
        // valueOf throws for any other string.
        origin = OpenSource.valueOf(from);
      }
    }
  }

  @Override
  public void setLoading(boolean loading) {
    // no impl
  }

  public final void setupToolbar() {
    // Setup the toolbar
    View view = LayoutInflater.from(this).inflate(LayoutIds.layout_toolbar_only_title, null);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayShowCustomEnabled(true);

    // change the background
    view.setBackgroundColor(getToolbarBackgroundColor());
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getToolbarBackgroundColor()));
    getSupportActionBar().setCustomView(view);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setHideOnContentScrollEnabled(false);
    ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
    getSupportActionBar().setElevation(0);
    headerImage = view.findViewById(ViewIds.ivImage);
    titleContainer = view.findViewById(ViewIds.rlMain);
    userImage = view.findViewById(ViewIds.ivUserImage);
    tapToExpandView = view.findViewById(ViewIds.tvTapToExpand);
    backButton = view.findViewById(ViewIds.ivBack);
    titleView = view.findViewById(ViewIds.tvTitle);
    titleView.setText(label);

    boolean noImage = true;

    // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(getToolbarBackgroundColor());
    }

    // Social feed data takes precedence over content: the header shows the post author's avatar
    // and name, and noImage is cleared even when no author is set.
    if (socialFeedData != null) {
      if (socialFeedData.getCreatedBy() != null) {
        String userImageUrl = socialFeedData.getCreatedBy().getProfileImageUrl();
        userImage.setVisibility(View.VISIBLE);
        headerImage.setVisibility(View.GONE);
        userImage.setNameAndImageUrl(
            Utilities.getName(
                socialFeedData.getCreatedBy().getFirstName(),
                socialFeedData.getCreatedBy().getLastName()),
            userImageUrl);
      }
      noImage = false;
    } else if (content != null) {
      userImage.setVisibility(View.GONE);
      headerImage.setVisibility(View.VISIBLE);
      String url = "";
      // For content type 7 the recognition type's image is tried first, then the item's image,
      // then its video URL; other types try only the image and then the video. The first non-empty
      // URL wins.
      if (content.getType() == 7) {
        if (content.getRecognitionType() != null
            && !TextUtils.isEmpty(content.getRecognitionType().getImageUrl())) {
          url = content.getRecognitionType().getImageUrl();
          noImage = false;
        } else if (content.getImage() != null
            && !TextUtils.isEmpty(content.getImage().getUrl())) {
          url = content.getImage().getUrl();
          noImage = false;
        } else if (content.getVideo() != null
            && !TextUtils.isEmpty(content.getVideo().getUrl())) {
          url = content.getVideo().getUrl();
          noImage = false;
        } else {
          // With no usable URL both header images are hidden and url stays empty.
          userImage.setVisibility(View.GONE);
          headerImage.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().loadImage(this, url, headerImage);
      } else {
        if (content.getImage() != null && !TextUtils.isEmpty(content.getImage().getUrl())) {
          url = content.getImage().getUrl();
          noImage = false;
        } else if (content.getVideo() != null
            && !TextUtils.isEmpty(content.getVideo().getUrl())) {
          url = content.getVideo().getUrl();
          noImage = false;
        } else {
          userImage.setVisibility(View.GONE);
          headerImage.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().loadImage(this, url, headerImage);
      }
    } else {
      userImage.setVisibility(View.GONE);
      headerImage.setVisibility(View.GONE);
    }

    // Without a header image the tap hint is pulled left by a negative start margin. With
    // dpToPx(60) = 180 px, margin = 180 - 360 = -180 px, the negative of 60 dp.
    if (noImage) {
      try {
        int margin =
            Utilities.dpToPx(60, getResources()) - Utilities.dpToPx(60, getResources()) * 2;
        LinearLayout.LayoutParams layoutParams =
            (LinearLayout.LayoutParams) tapToExpandView.getLayoutParams();
        layoutParams.setMargins(
            margin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        // Set as both the left margin and the start margin, so the shift also holds where start
        // margins take precedence, such as right-to-left layouts.
        layoutParams.setMarginStart(margin);
        tapToExpandView.setLayoutParams(layoutParams);
      } catch (Exception e) {
        logException(e);
      }
    }

    // Theming
    titleView.setTextColor(getToolbarForegroundColor());
    tapToExpandView.setTextColor(getToolbarForegroundColor());
    backButton.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
    // The wrapper forwards clicks to this activity's onClick, which compares the view with
    // backButton to decide what to do.
    backButton.setOnClickListener(new ClickListenerWrapper(this));

    if (titleClickEnabled) {
      tapToExpandView.setVisibility(View.VISIBLE);
      // The title view and its container are both routed to onClick, which treats either one as a
      // title tap.
      titleView.setOnClickListener(new ClickListenerWrapper(this));
      titleContainer.setOnClickListener(new ClickListenerWrapper(this::onClick));
    } else {
      tapToExpandView.setVisibility(View.GONE);
    }
  }

  /**
   * Change the alpha of the tab
   *
   * @param pos Position of the tab for which we want to change the alpha
   */
  public final void updateTabAlpha(int pos) {
    try {
      // Relies on the TabLayout's first child holding one tab view per tab, with each tab's text
      // view at child index 1. A different view tree throws a cast or null error, which the catch
      // logs without changing any alpha.
      for (int i = 0; i < tabLayout.getTabCount(); i++) {
        TextView tabTextView =
            (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i))
                .getChildAt(1);
        if (i == pos) {
          // The selected tab is fully opaque; every other tab is drawn at 60% opacity.
          tabTextView.setAlpha(1.f);
        } else {
          tabTextView.setAlpha(0.6f);
        }
      }
    } catch (Exception ex) {
      Utilities.Log(ex);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // finish is called explicitly after the default back handling.
    finish();
  }

  @Override
  public void onPermissionGranted(int permission) {
    // no impl
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    if (view == backButton) {
      onBackPressed();
    } else if (view == titleView || view == titleContainer) {
      // A CONTENT origin opens the item's detail screen only when a Content was passed in;
      // otherwise the tap is ignored. In both origins this screen finishes after launching the new
      // one.
      if (origin == OpenSource.CONTENT) {
        if (content != null) {
          Bundle bundle = new Bundle();
          bundle.putParcelable(EXTRA_CONTENT, content);
          AppContentActivity.start(
              this, AppContentActivity.ScreenType.CONTENT_DETAILS, bundle);
          finish();
        }
      } else if (origin == OpenSource.FEED) {
        // For a FEED origin the passed post data is preferred; without it a model carrying only
        // the post id (contentId) is sent instead.
        SocialFeedDataModel socialFeedDataModel = new SocialFeedDataModel();
        socialFeedDataModel.setPostId(contentId);
        Bundle bundle = new Bundle();
        if (socialFeedData != null) {
          bundle.putParcelable(EXTRA_SOCIAL_FEED, socialFeedData);
        } else {
          bundle.putParcelable(EXTRA_SOCIAL_FEED, socialFeedDataModel);
        }
        AppContentActivity.start(
            this, AppContentActivity.ScreenType.SOCIAL_FEED_DETAILS, bundle);
        finish();
      }
    }
  }

  public enum OpenSource {
    CONTENT,
    FEED
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item triggers back navigation, and the event is still passed to the base class
    // afterwards.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onReconnecting() {
    // no impl
  }

  @Override
  public void onConnected() {
    // no impl
  }

  @Override
  public void retryRequest() {
    // no impl
  }
}
