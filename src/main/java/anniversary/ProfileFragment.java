/*
 * Shows one user's profile and lets the viewer act on it. onViewCreated finds the views,
 * subscribes to LiveData from the profile and chat view models, then loads the profile either by
 * deep-link entity id or by numeric user id. Each returned UserData is bound into the header,
 * name, avatar letter, attribute list and the posts and recognitions entries. Visibility of those
 * entries depends on stored app permissions and the viewed user's own permissions. The app bar's
 * scroll offset fades the title container and swaps the toolbar title. Clicks and menu items lead
 * to the image viewer, posts, recognitions, chat, editing, sharing or flagging.
 */
package anniversary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.ProfileActionListener;
import app.feed.adapters.ProfileAttributeAdapter;
import chatroom.viewmodel.ProfileChatViewModel;
import app.util.ClickListenerWrapper;
import app.contentlist.UserRecognitionsFragment;
import app.dialogs.FlagDialog;
import app.leaderboard.ProfileViewModel;
import app.leaderboard.ProfileViewModelFactory;
import app.locations.details.LocationDetailsFragment;
import preferences.AppPreferences;
import report.ReportTarget;
import app.res.ColorIds;
import app.res.MenuIds;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.res.StyleIds;
import app.theme.ThemeHelper;
import transition.ElementPair;
import app.leaderboard2.UserPostsFragment;
import app.util.Validator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.model.UserData;
import com.cybenex.chat.activities.ChatActivity;
import com.cybenex.chat.new_models.Message;
import com.cybenex.chat.new_models.Room;
import com.cybenex.customview.AlphabetImageView;
import com.cybenex.dashboard.customviews.CustomProfileOptionsView;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.network.LoadingState;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment2<ProfileViewModel> implements AppBarLayout.OnOffsetChangedListener,
    ProfileActionListener, ProfileAttributeAdapter.AttributeClickListener, FlagDialog.FlagListener {

  /**
   * Hidden on the viewer's own profile, and on other profiles unless SessionManager.canMessageUser
   * allows it. A click asks chatViewModel to create a room, and observeChatRooms opens the chat
   * when rooms arrive.
   */
  public Button messageButton;

  /**
   * Request code for the edit screen; onActivityResult reloads the profile only for results
   * carrying this code.
   */
  private static final int EDIT_PROFILE_RC = 101;

  /**
   * Copied from the "IS_PROFILE_EDITED" extra returned by the edit screen; true triggers a reload.
   */
  public boolean profileEdited = false;
  public AppBarLayout appBarLayout;
  public ProfileChatViewModel chatViewModel;

  public CustomProfileOptionsView postsOption, recognitionsOption;

  public LinearLayout designationLayout;

  /**
   * Null until the first profile is bound. The options menu, shouldShowToast, retry and most click
   * handlers check it before acting.
   */
  public UserData user;
  /**
   * Read from "extra_user_id" in onCreate; Bundle.getInt yields 0 when the key is absent, and
   * loadUserProfile treats 0 as no id.
   */
  public int userId;
  public LinearLayout titleContainer;
  public TextView toolbarTitle;
  public AlphabetImageView profileImage;

  public ArrayList<UserProfileAttribute> attributes;
  public Toolbar toolbar;

  public RecyclerView attributesList;
  public ProfileAttributeAdapter attributeAdapter;
  public ImageView backButton;

  public TextView profileName;
  public TextView designationText;
  public View fragmentView;
  /**
   * Both are filled in onCreate only when the arguments contain "extra_deep_link_data"; otherwise
   * fromDeepLink stays false.
   */
  public DeepLinkData deepLinkData;
  public boolean fromDeepLink;

  /**
   * Remember the current fade state, so a fade starts only when the scroll percentage crosses a
   * threshold, not on every offset callback.
   */
  public boolean titleVisible = false, containerVisible = true;

  public ProfileFragment() {
    super();
  }

  /**
   * Returns a new instance of this fragment with the given arguments.
   */
  public static ProfileFragment newInstance(Bundle bundle) {
    // The arguments are read in onCreate, so callers put "extra_user_id" here to choose the
    // profile.
    ProfileFragment fragment = new ProfileFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  public static ProfileFragment newInstanceFromDeepLink(DeepLinkData deepLinkData) throws Exception {
    // No user id is stored, so userId stays 0 and loadUserProfile must take the deep-link branch.
    ProfileFragment fragment = new ProfileFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("extra_deep_link_data", deepLinkData);
    bundle.putBoolean("is_from_deep_link", true);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public int getLayoutId() {
    return LayoutIds.activity_profile;
  }

  @Override
  public void onPermissionDenied(int requestCode) {

  }

  @Override
  public void onFlagSubmitted(String reason) throws Exception {
    // Uses the loaded user's id when there is one, otherwise the id taken from the arguments.
    viewModel.submitFlag(user != null ? user.getUserId() : userId, reason, 3);
  }

  /**
   * Only the animation changes; the view's visibility property is left alone, and any value other
   * than VISIBLE fades out. setFillAfter keeps the final alpha, so a faded-out view stays
   * transparent but still takes its layout space.
   */
  public static void fadeView(View view, long duration, int visibility) {
    Animation fadeOut = null;
    if (visibility == View.VISIBLE) {
      fadeOut = new AlphaAnimation(0.0f, 1f);
    } else {
      fadeOut = new AlphaAnimation(1f, 0.0f);
    }
    fadeOut.setDuration(duration);
    fadeOut.setFillAfter(true);
    view.startAnimation(fadeOut);
  }

  public final void updateTitleContainer(float percent) {
    // Fades the container out once 30% of the scroll range is used. Example: range 400 px, offset
    // -150 gives 0.375, so it fades out once. The flag blocks repeats until the value drops below
    // 0.3.
    if (percent >= 0.3f) {
      if (containerVisible) {
        fadeView(titleContainer, 200L, View.INVISIBLE);
        containerVisible = false;
      }

    } else {
      if (!containerVisible) {
        fadeView(titleContainer, 200L, View.VISIBLE);
        containerVisible = true;
      }
    }
  }

  public final void updateToolbarTitle(float percent) {
    // At 60% or more the toolbar shows the user's full name with a wider left margin; below that
    // it returns to the generic profile title.
    if (percent >= 0.6f) {
      if (!titleVisible) {
        fadeView(toolbarTitle, 200L, View.VISIBLE);
        setTitleMargins(true);
        // Before a profile is bound the title keeps its old text, but the style and margins still
        // change.
        if (user != null) {
          toolbarTitle.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        }
        toolbarTitle.setTextAppearance(getActivity(), StyleIds.Style_Profile_UserName);
        toolbarTitle.setTextColor(getToolbarFgColor());

        titleVisible = true;
      }
    } else {
      if (titleVisible) {
        fadeView(toolbarTitle, 200L, View.INVISIBLE);
        setTitleMargins(false);
        toolbarTitle.setText(getString(StringResourceIds.profile));
        toolbarTitle.setTextAppearance(getActivity(), android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
        toolbarTitle.setTextColor(getToolbarFgColor());
        // Starting this fade-in replaces the fade-out started above on the same view, so the
        // generic title ends fully visible.
        fadeView(toolbarTitle, 200L, View.VISIBLE);
        titleVisible = false;
      }
    }
  }

  @Override
  public Class<ProfileViewModel> getViewModelClass() {
    return ProfileViewModel.class;
  }

  public final void initViews() throws Exception {

    // The list must exist before the adapter is built, because the adapter is given this same
    // instance, which bindUserDetails later clears and refills.
    attributes = new ArrayList<>();

    toolbar = fragmentView.findViewById(ViewIds.toolbar);
    messageButton = fragmentView.findViewById(ViewIds.btnMessage);
    designationLayout = fragmentView.findViewById(ViewIds.llDesignation);

    // Hides the default action-bar options for this toolbar; the fragment fills the toolbar's menu
    // itself in onCreateOptionsMenu.
    ThemeHelper.hideActionBarOptions(getActivity(), toolbar);

    toolbarTitle = fragmentView.findViewById(ViewIds.tvToolbarTitle);
    titleContainer = fragmentView.findViewById(ViewIds.ll_title_container);

    appBarLayout = fragmentView.findViewById(ViewIds.appbar_layout);
    backButton = fragmentView.findViewById(ViewIds.ivNavigationBack);

    // Registers this fragment so onOffsetChanged drives the title fades.
    appBarLayout.addOnOffsetChangedListener(this);
    appBarLayout.setEnabled(true);
    appBarLayout.setActivated(true);
    // The header stays hidden until observeUserData receives a profile with attributes; the avatar
    // below is hidden for the same reason.
    appBarLayout.setVisibility(View.GONE);
    designationLayout.setBackgroundColor(getToolbarBgColor());

    profileImage = rootView.findViewById(ViewIds.ivProfileImage);
    profileImage.setOval(true);
    profileImage.bringToFront();
    ((View) profileImage.getParent()).requestLayout();
    // Each wrapper is given this fragment; onClick below tells the wired views apart by reference.
    profileImage.setOnClickListener(new ClickListenerWrapper(this));
    profileImage.setVisibility(View.GONE);

    attributesList = fragmentView.findViewById(ViewIds.rvUserDetails);
    attributesList.setLayoutManager(new LinearLayoutManager(getActivity()));
    attributeAdapter = new ProfileAttributeAdapter(attributes, getActivity(), this);
    attributesList.setAdapter(attributeAdapter);

    attributeAdapter.notifyDataSetChanged();

    postsOption = fragmentView.findViewById(ViewIds.llPosts);
    recognitionsOption = fragmentView.findViewById(ViewIds.llRecognitions);

    profileName = fragmentView.findViewById(ViewIds.tvProfileName);
    designationText = fragmentView.findViewById(ViewIds.tvProfileDesignation);

    toolbarTitle = fragmentView.findViewById(ViewIds.tvToolbarTitle);
    // Scoped to this fragment, separate from the profile view model built by getViewModelFactory.
    chatViewModel = ViewModelProviders.of(this).get(ProfileChatViewModel.class);

    postsOption.setOnClickListener(new ClickListenerWrapper(this));
    recognitionsOption.setOnClickListener(new ClickListenerWrapper(this));
    backButton.setOnClickListener(new ClickListenerWrapper(this));
    messageButton.setOnClickListener(new ClickListenerWrapper(this));

    // Starts with the narrow 25 dp margin that matches the generic title shown while the header is
    // expanded.
    setTitleMargins(false);
    // The empty-state "try again" action goes through retry, which reloads only while no user has
    // been bound.
    fragmentView.findViewById(ViewIds.tvTryAgain)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            retry();
          }
        });

  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    // Builds the profile view model from the hosting activity and its application, so the activity
    // must already be attached.
    return new ProfileViewModelFactory(getActivity().getApplication(), getActivity());
  }

  /**
   * true applies a 55 dp start margin, used with the user's name; false applies 25 dp for the
   * generic title. Both use a 10 dp end margin, zero vertical margins and a layout weight of 16.
   */
  public void setTitleMargins(boolean setmargin) {

    if (setmargin) {
      LinearLayout.LayoutParams param =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
              16);
      param.setMargins(Utilities.dpToPx(55, getResources()), Utilities.dpToPx(0, getResources()),
          Utilities.dpToPx(10, getResources()),
          Utilities.dpToPx(0, getResources()));
      toolbarTitle.setLayoutParams(param);
    } else {
      LinearLayout.LayoutParams param =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
              16);
      param.setMargins(Utilities.dpToPx(25, getResources()), Utilities.dpToPx(0, getResources()),
          Utilities.dpToPx(10, getResources()),
          Utilities.dpToPx(0, getResources()));
      toolbarTitle.setLayoutParams(param);
    }

  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    int maxScroll = appBarLayout.getTotalScrollRange();

    // The share of the scroll range that is used, from 0 when expanded to 1 when fully collapsed.
    // A zero range at offset 0 gives 0/0 = NaN, which fails both threshold tests and so takes the
    // "expanded" branches.
    float percentage = (float) Math.abs(i) / (float) maxScroll;
    updateTitleContainer(percentage);
    updateToolbarTitle(percentage);
  }

  @Override
  public boolean shouldShowToast() {
    // True once a profile has been bound; retry uses it to skip reloading a screen that already
    // shows data.
    return user != null;
  }

  /**
   * On a load failure the header is hidden, collapsed and disabled before the base class shows the
   * error, so no stale header stays on screen.
   */
  public final void observeLoadError() {
    ((ProfileViewModel) viewModel).getBaseErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
      @Override
      public void onChanged(Throwable throwable) {

        profileImage.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.GONE);
        appBarLayout.setExpanded(false);
        appBarLayout.setEnabled(false);
        handleError(throwable);

      }
    });
  }

  /**
   * The user LiveData emits after a flag is submitted. The flagged state is copied onto the bound
   * user, so the next tap on the flag action shows the "already flagged" toast. This needs user to
   * be non-null.
   */
  public final void observeFlagResult() {
    ((ProfileViewModel) viewModel).getUserLiveData().observe(getViewLifecycleOwner(), new Observer<UserData>() {
      @Override
      public void onChanged(UserData data) {

        Toast.makeText(getActivity(), getContext().getResources().getString(StringResourceIds.success_flag_user), Toast.LENGTH_SHORT)
            .show();
        user.setFlagged(data.isFlagged());

      }
    });
  }

  public final void observeChatPermission() {
    // Every emission shows the alert, whatever the Boolean carries.
    chatViewModel.getChatPermissionError().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean check) {
        try {
          ActionHelper.showAlert(getActivity(), getResources().getString(StringResourceIds.error),
              getResources().getString(StringResourceIds.error_chat_permission));

        } catch (Exception e) {
          logError(e);
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled edit screen can return null data, which is ignored here, as is an edit that
    // reports no change.
    if (requestCode == EDIT_PROFILE_RC && data != null) {
      profileEdited = data.getBooleanExtra("IS_PROFILE_EDITED", false);
      if (profileEdited) {
        loadUserProfile();
      }
    }
  }

  public final void observeChatRooms() {
    // Opens a one-to-one chat in the first returned room, filling the message with the viewed
    // user's name and image. An empty list throws and is logged, so no chat opens.
    chatViewModel.getChatRooms().observe(getViewLifecycleOwner(), new Observer<ArrayList<Room>>() {
      @Override
      public void onChanged(ArrayList<Room> rooms) {
        try {
          if (user != null) {

            Message message = new Message();
            message.setRoomId(rooms.get(0).getRoomId());
            message.setRoomType("individual");
            message.setUserId(user.getUserId());
            message.setFirstName(user.getFirstName());
            message.setLastName(user.getLastName());
            message.setProfileImage(user.getUserImage());
            ChatActivity.startChatActivity(getActivity(), message, null);
          }
        } catch (Exception ex) {
          logError(ex);
        }

      }
    });
  }

  @Override
  public void onProfileAction(int attrId, Object data) {
    if (data instanceof UserProfileAttribute) {
      try {
        Gson gson = new Gson();
        // Serialises the attribute value to a JSON tree and reads its "id" field as an int, for
        // example a value of {"id": 12, ...} gives 12.
        int locationId = gson.toJsonTree(((UserProfileAttribute) data).getValue()).getAsJsonObject().get("id").getAsInt();

        ArrayList<ElementPair<View, String>> pairs = new ArrayList<>();
        navigationListener
            .navigate(LocationDetailsFragment.newInstanceById(locationId, postsOption.getTitleText()), pairs);
      } catch (com.google.gson.JsonSyntaxException ex) {
        logError(ex);
      }
    } else if (data instanceof String && Validator.isValidEmail((String) data)) {
      if (getActivity() != null) {
        ActionHelper.sendEmail(getActivity(), (String) data);
      }
    } else if (data instanceof String) {
      if (getActivity() != null) {
        ActionHelper.callPhone(getActivity(), (String) data);
      }
    }
  }

  public final void observeLoadingState() {
    ((ProfileViewModel) viewModel).getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
      @Override
      public void onChanged(LoadingState loadingState) {
        if (loadingState != null) {
          // Only LOADING and LOADING_COMPLETED change the loader; other states and null leave it
          // as it is.
          switch (loadingState) {
            case LOADING:
              showLoader();
              break;
            case LOADING_COMPLETED:
              hideLoader();
              break;
          }
        }

      }
    });
  }

  public final void observeUserData() {

    ((ProfileViewModel) viewModel).getProfileData().observe(getViewLifecycleOwner(), new Observer<UserData>() {
      @Override
      public void onChanged(UserData data) {
        try {
          // A null profile, or one with no attributes, leaves the header hidden and binds nothing.
          // Only a profile with attributes reveals the header and avatar and is bound.
          if (data == null || data.getAttributes() == null || data.getAttributes().isEmpty()) {
          } else {
            appBarLayout.setExpanded(true);
            appBarLayout.setEnabled(true);
            appBarLayout.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            bindUserDetails(data);
          }
        } catch (Exception e) {
          logError(e);
        }

      }
    });
  }

  public final void observeUserError() {
    ((ProfileViewModel) viewModel).getAlertErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
      @Override
      public void onChanged(Throwable throwable) {
        // Alert errors go straight to the base handler, without the header teardown done for load
        // errors.
        handleError(throwable);
      }
    });
  }

  public final void bindUserDetails(UserData data) {
    if (data != null) {

      // Rebuilds the options menu, so onCreateOptionsMenu runs again and can show the edit, flag
      // and share items now that a user exists.
      getActivity().invalidateOptionsMenu();
      this.user = data;
      if (attributes != null) {
        // The same list backs the adapter, so it is emptied here and refilled at the end, then the
        // adapter is notified once.
        attributes.clear();
      }
      // Compares the viewed id with the stored id of the signed-in user to tell an own profile
      // from someone else's.
      if (data.getUserId() == AppPreferences.getUserId(getActivity())) {
        messageButton.setVisibility(View.GONE);

        // The two strings are joined with no separator, so any space must already be part of the
        // resources.
        postsOption.setTitle(getString(StringResourceIds.your) + getString(StringResourceIds.post));
        recognitionsOption.setTitle(getString(StringResourceIds.your) + getString(StringResourceIds.recognition_small));
      } else {
        // Passing an empty last name gives the first name alone, used in titles such as "<first
        // name>'s <posts>".
        String firstname = Utilities.getUserName(data.getFirstName(), "");

        postsOption.setTitle(firstname + "'s " + getString(StringResourceIds.post));
        recognitionsOption.setTitle(firstname + "'s " + getString(StringResourceIds.recognition_small));

        if (SessionManager.canMessageUser(getActivity(), data)) {
          messageButton.setVisibility(View.VISIBLE);
          ThemeHelper.setStrokeAndTextColor(messageButton, ThemeHelper.getButtonBackgroundColor(getActivity()));

        } else {

          messageButton.setVisibility(View.GONE);

        }
      }

      // A preferred name wins over the first name, and the last name is added when present. When
      // both preferred and first names are empty, the name text, description and avatar letter
      // keep their previous values.
      if (!TextUtils.isEmpty(data.getPreferredName())) {

        if (!TextUtils.isEmpty(data.getLastName())) {

          profileName.setText(Utilities.getUserName(data.getPreferredName(), data.getLastName()));
          profileImage.setContentDescription(getString(StringResourceIds.image_for)
              + Utilities.getUserName(data.getPreferredName(), data.getLastName()));

          if (!TextUtils.isEmpty(data.getProfileImageUrl())) {
            profileImage.setLetter(Utilities.getName(data.getPreferredName(), data.getLastName()));

          } else {
            profileImage.setLetter(Utilities.getName(data.getPreferredName(), data.getLastName()));

          }
        } else {

          profileName.setText(Utilities.getUserName(data.getPreferredName(), ""));
          profileImage.setContentDescription(getString(StringResourceIds.image_for)
              + Utilities.getUserName(data.getPreferredName(), ""));
          if (!TextUtils.isEmpty(data.getProfileImageUrl())) {

            profileImage.setLetter(Utilities.getName(data.getPreferredName(), ""));

          } else {

            profileImage.setLetter(Utilities.getName(data.getPreferredName(), ""));

          }
        }
      } else if (!TextUtils.isEmpty(data.getFirstName())) {
        if (!TextUtils.isEmpty(data.getLastName())) {

          profileName.setText(Utilities.getUserName(data.getFirstName(), data.getLastName()));
          profileImage.setContentDescription(getString(StringResourceIds.image_for)
              + Utilities.getUserName(data.getFirstName(), data.getLastName()));

          if (!TextUtils.isEmpty(data.getProfileImageUrl())) {
            profileImage.setLetter(Utilities.getName(data.getFirstName(), data.getLastName()));

          } else {
            profileImage.setLetter(Utilities.getName(data.getFirstName(), data.getLastName()));

          }
        } else {

          profileName.setText(Utilities.getUserName(data.getFirstName(), ""));
          profileImage.setContentDescription(getString(StringResourceIds.image_for)
              + Utilities.getUserName(data.getFirstName(), ""));

          if (!TextUtils.isEmpty(data.getProfileImageUrl())) {
            profileImage.setLetter(Utilities.getName(data.getFirstName(), ""));

          } else {
            profileImage.setLetter(Utilities.getName(data.getFirstName(), ""));

          }
        }
      }

      // Clearing first cancels any earlier request on this view, so an older image load cannot
      // land after the new one. With no URL the empty string is passed as the source.
      if (!TextUtils.isEmpty(data.getProfileImageUrl())) {
        Glide.with(profileImage.getContext()).clear(profileImage);
        com.bumptech.glide.Glide.with(getActivity())
            .asBitmap()
            .load(data.getProfileImageUrl()).skipMemoryCache(false)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .priority(com.bumptech.glide.Priority.IMMEDIATE)
            .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(profileImage) {
              @Override
              protected void setResource(Bitmap bitmap) {
                profileImage.setImageBitmap(bitmap);
              }
            });
      } else {

        Glide.with(profileImage.getContext()).clear(profileImage);
        com.bumptech.glide.Glide.with(getActivity())
            .asBitmap()
            .load("").skipMemoryCache(false)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .priority(com.bumptech.glide.Priority.IMMEDIATE)
            .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(profileImage) {
              @Override
              protected void setResource(Bitmap bitmap) {
                profileImage.setImageBitmap(bitmap);
              }
            });
      }

      try {
        // App-wide feature switches stored as JSON under "app_dynamic_options". A missing or empty
        // string, or a null parse, hides both the posts and recognitions entries.
        String appPermissionsJsonString = AppPreferences.getString(getActivity(), "app_dynamic_options");
        if (!TextUtils.isEmpty(appPermissionsJsonString)) {
          Gson gson = new Gson();
          AppPermissions appPermissions = gson.fromJson(appPermissionsJsonString, AppPermissions.class);
          if (appPermissions != null) {
            // On the viewer's own profile only the app and session switches count; another user's
            // profile also needs that user's own permissions.
            if (data.getUserId() == AppPreferences.getUserId(getActivity())) {
              if (SessionManager.isFeedEnabled(getActivity()) || SessionManager.isContentEnabled(getActivity())) {

                // Example: the session has the feed on, the posts switch is off and the content
                // switch is on, so the posts entry is shown.
                if ((appPermissions.getPostsPermission() != null && appPermissions.getPostsPermission().isEnabled())
                    || (appPermissions.getContentPermission() != null
                    && appPermissions.getContentPermission().isEnabled())) {
                  postsOption.setVisibility(View.VISIBLE);
                } else {
                  postsOption.setVisibility(View.GONE);
                }

              } else {
                postsOption.setVisibility(View.GONE);
              }

              if (SessionManager.isRecognitionEnabled(getActivity())) {
                if (appPermissions.getRecognitionPermission() != null
                    && appPermissions.getRecognitionPermission().isEnabled()) {
                  recognitionsOption.setVisibility(View.VISIBLE);
                } else {
                  recognitionsOption.setVisibility(View.GONE);
                }
              } else {
                recognitionsOption.setVisibility(View.GONE);
              }
            } else {
              if (SessionManager.isFeedEnabled(getActivity()) || SessionManager.isContentEnabled(getActivity())) {
                // && binds tighter than ||, so this reads (posts on and posts allowed) or (content
                // on and content allowed). Example: posts on but not allowed for the user, content
                // on and allowed, gives visible.
                if ((appPermissions.getPostsPermission() != null && appPermissions.getPostsPermission().isEnabled())
                    && (data.getPermissions() != null && data.getPermissions().isPostsAllowed())
                    || (appPermissions.getContentPermission() != null
                    && appPermissions.getContentPermission().isEnabled()) && (data.getPermissions() != null
                    && data.getPermissions().isContentAllowed())) {
                  postsOption.setVisibility(View.VISIBLE);
                } else {
                  postsOption.setVisibility(View.GONE);
                }
              } else {
                postsOption.setVisibility(View.GONE);
              }

              if (SessionManager.isRecognitionEnabled(getActivity())) {
                if (appPermissions.getRecognitionPermission() != null
                    && appPermissions.getRecognitionPermission().isEnabled() && data.getPermissions() != null
                    && data.getPermissions().isRecognitionAllowed()) {
                  recognitionsOption.setVisibility(View.VISIBLE);
                } else {
                  recognitionsOption.setVisibility(View.GONE);
                }
              } else {
                recognitionsOption.setVisibility(View.GONE);
              }
            }
          } else {
            postsOption.setVisibility(View.GONE);
            recognitionsOption.setVisibility(View.GONE);
          }
        } else {
          postsOption.setVisibility(View.GONE);
          recognitionsOption.setVisibility(View.GONE);
        }
      } catch (Exception e) {
        // A parse or lookup failure only prints the stack trace, so both entries keep whatever
        // visibility they had before.
        e.printStackTrace();
      }

      // An empty designation hides the line instead of showing a blank row.
      if (!TextUtils.isEmpty(data.getDesignation())) {
        designationText.setVisibility(View.VISIBLE);
        designationText.setText(data.getDesignation());

      } else {
        designationText.setVisibility(View.GONE);
      }

      // Names and title are already shown in the header, so attributes keyed "firstname",
      // "lastname" or "title" are skipped, as is any attribute whose display value is empty.
      for (UserProfileAttribute attribute : data.getAttributes()) {
        if (!(attribute.getAttributeKey().equals("firstname")) && !(attribute.getAttributeKey().equals("lastname"))
            && !(attribute.getAttributeKey().equals("title")) && !(TextUtils.isEmpty(attribute.getDisplayValue()))) {
          attributes.add(attribute);
        }
      }

      attributeAdapter.notifyDataSetChanged();

    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
    // fragment.
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      userId = getArguments().getInt("extra_user_id");
      // The deep-link flag is read only next to its data, so a bundle from newInstance leaves
      // fromDeepLink false.
      if (getArguments().containsKey("extra_deep_link_data")) {
        fromDeepLink = getArguments().getBoolean("is_from_deep_link");
        deepLinkData = getArguments().getParcelable("extra_deep_link_data");
      }
    }
  }

  @Override
  public void onSocketConnected() throws Exception {

  }

  @Override
  public void onSocketDisconnected() throws Exception {

  }

  @Override
  public void onThemeUpdated() {
  }

  // Not BaseFragment's applyThemeColors hook: that runs from onCreateView, before these views exist.
  public final void applyHeaderColors() throws Exception {

    // The header background color is applied to the toolbar, the app bar and the designation text,
    // and the foreground color to the texts and the back arrow. It runs right after initViews
    // because it reads those fields.
    toolbar.setBackgroundColor(getToolbarBgColor());
    appBarLayout.setBackgroundColor(getToolbarBgColor());
    designationText.setBackgroundColor(getToolbarBgColor());

    profileName.setTextColor(getToolbarFgColor());
    designationText.setTextColor(getToolbarFgColor());
    toolbarTitle.setTextColor(getToolbarFgColor());
    Drawable d = DrawableCompat.wrap(backButton.getDrawable());
    // Mutating the wrapped drawable keeps the tint from reaching other views that share the same
    // drawable.
    DrawableCompat.setTint(d.mutate(), getToolbarFgColor());
    backButton.setImageDrawable(d);

  }

  /**
   * Rebuilds the toolbar's own menu, discarding the menu passed in. Without a loaded user every
   * action is hidden. Editing is offered only on the viewer's own profile, flagging only on
   * another user's.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (toolbar != null) {
      if (toolbar.getMenu() != null) {
        // Clearing first keeps repeated calls, from invalidateOptionsMenu or onHiddenChanged, from
        // adding the items again.
        toolbar.getMenu().clear();
      }
      toolbar.inflateMenu(MenuIds.menu_profile_edit);
      // From here on the toolbar's own menu is used; the menu passed in is not used.
      menu = toolbar.getMenu();
      if (menu != null) {
        if (user != null) {
          // The overflow item is tinted with the header foreground color, and the other three
          // icons are tinted black. mutate keeps each tint on this menu's copy of the drawable.
          Drawable editIcon = menu.findItem(ViewIds.action_menu).getIcon();
          editIcon.mutate();
          editIcon.setColorFilter(getToolbarFgColor(), PorterDuff.Mode.SRC_IN);

          Drawable editProfileIcon = menu.findItem(ViewIds.action_edit_profile).getIcon();
          editProfileIcon.mutate();
          editProfileIcon.setColorFilter(getResources().getColor(ColorIds.black), PorterDuff.Mode.SRC_IN);

          Drawable shareIcon = menu.findItem(ViewIds.action_internal_share_profile).getIcon();
          shareIcon.mutate();
          shareIcon.setColorFilter(getResources().getColor(ColorIds.black), PorterDuff.Mode.SRC_IN);

          Drawable flagIcon = menu.findItem(ViewIds.action_flag_profile).getIcon();
          flagIcon.mutate();
          flagIcon.setColorFilter(getResources().getColor(ColorIds.black), PorterDuff.Mode.SRC_IN);

          if (user.getUserId() == AppPreferences.getUserId(getActivity())) {

            menu.findItem(ViewIds.action_edit_profile).setVisible(true);
            menu.findItem(ViewIds.action_flag_profile).setVisible(false);

          } else {
            menu.findItem(ViewIds.action_edit_profile).setVisible(false);
            menu.findItem(ViewIds.action_flag_profile).setVisible(true);
          }

          // Sharing is offered only when the session enables it, whether the profile is the
          // viewer's own or not.
          if (SessionManager.isProfileShareEnabled(getActivity())) {
            menu.findItem(ViewIds.action_internal_share_profile).setVisible(true);
          } else {
            menu.findItem(ViewIds.action_internal_share_profile).setVisible(false);
          }

        } else {

          menu.findItem(ViewIds.action_edit_profile).setVisible(false);
          menu.findItem(ViewIds.action_internal_share_profile).setVisible(false);
          menu.findItem(ViewIds.action_flag_profile).setVisible(false);

        }
      }
    }
  }

  public final void openProfileImage() {
    try {
      // Opens the full-screen viewer only when the bound user has a full-size image URL, passing a
      // one-item media list and the avatar view.
      if (user != null && !TextUtils.isEmpty(user.getFullImageUrl())) {
        ArrayList<MediaData> mediaList = new ArrayList<>();
        MediaData media = new MediaData();
        media.setType(1);
        media.setUrl(user.getFullImageUrl());
        mediaList.add(media);
        DragToDismissActivity.start(getActivity(), mediaList, 1, 0, profileImage);
      }
    } catch (Exception e) {
      logError(e);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }

  @Override
  public void onHiddenChanged(boolean isVisibleToUser) {
    super.onHiddenChanged(isVisibleToUser);
    // The argument is true when the fragment becomes hidden, so this block runs when it is shown
    // again.
    if (!isVisibleToUser) {
      try {

        if (getActivity() != null) {

          // Rebuilds the menu when the toolbar menu is missing or has no visible items.
          if (toolbar != null && (toolbar.getMenu() == null || (toolbar.getMenu() != null
              && !toolbar.getMenu().hasVisibleItems()))) {
            try {
              getActivity().invalidateOptionsMenu();
              onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
            } catch (Exception e) {
              logError(e);
            }
          }
        }
        // If the view model recorded that an error was shown, the profile is reloaded when the
        // screen comes back.
        if (viewModel.getErrorShown()) {
          loadUserProfile();

        }
      } catch (Exception e) {
        logError(e);
      }
    }
  }

  @Override
  public void retry() {
    // Reloads only when the id is not -1 and no user is bound yet. With the default id 0 and no
    // deep link, loadUserProfile then does nothing.
    if (userId != -1) {
      if (!shouldShowToast()) {
        hideEmptyState();
        loadUserProfile();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int id = menuItem.getItemId();
    // The edit screen's result comes back through onActivityResult under EDIT_PROFILE_RC.
    if (id == ViewIds.action_edit_profile) {
      Intent intent = new Intent(getActivity(), EditProfileInitialActivity.class);
      startActivityForResult(intent, EDIT_PROFILE_RC);
    } else if (id == ViewIds.action_internal_share_profile) {

      try {

        SessionManager.shareProfile(getActivity(), user);

      } catch (Exception e) {
        logError(e);
      }

    } else if (id == ViewIds.action_flag_profile) {

      // The flag item is visible only after a user is bound, so user is set on this path. An
      // already-flagged user gets a toast instead of the dialog.
      if (user.isFlagged()) {

        Toast.makeText(getActivity(), getActivity().getResources().getString(StringResourceIds.user_already_flagged), Toast.LENGTH_SHORT)
            .show();
      } else {
        FlagDialog flagDialog = FlagDialog.newInstance(ReportTarget.USER);
        flagDialog.setListener(this);
        flagDialog.show(getActivity().getSupportFragmentManager(), FlagDialog.class.getName());
      }
    }

    // The base class result is always returned, even when an item was handled above.
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onAttributeClick(UserProfileAttribute attribute, int index) {
    // Keys are compared ignoring case. Email opens a mail composer only when the argument id
    // differs from the signed-in user's id. Phone matches by type "PHONE" or key "phone". Location
    // reads an integer "id" from the value.
    if (attribute != null) {
      try {
        if (!TextUtils.isEmpty(attribute.getAttributeKey())
            && attribute.getAttributeKey().equalsIgnoreCase("email")) {
          if (userId != AppPreferences.getLoggedInUserId() && !TextUtils.isEmpty(attribute.getDisplayValue())) {
            String email = attribute.getDisplayValue();
            ActionHelper.sendEmail(getActivity(), email);
          }
        } else if (!TextUtils.isEmpty(attribute.getAttributeType()) && attribute.getAttributeType()
            .equalsIgnoreCase("PHONE") ||
            !TextUtils.isEmpty(attribute.getAttributeKey()) && attribute.getAttributeKey().equalsIgnoreCase("phone")) {
          if (!TextUtils.isEmpty(attribute.getDisplayValue())) {
            String phone = attribute.getDisplayValue();
            ActionHelper.callPhone(getActivity(), phone);
          }
        } else if (!TextUtils.isEmpty(attribute.getAttributeKey())
            && attribute.getAttributeKey().equalsIgnoreCase("location")) {
          if (!TextUtils.isEmpty(attribute.getDisplayValue())) {
            try {
              Gson gson = new Gson();
              int locationId = gson.toJsonTree(attribute.getValue()).getAsJsonObject().get("id").getAsInt();

              ArrayList<ElementPair<View, String>> pairs = new ArrayList<>();
              navigationListener
                  .navigate(LocationDetailsFragment.newInstanceById(locationId, postsOption.getTitleText()),
                      pairs);
            } catch (com.google.gson.JsonSyntaxException ex) {
              logError(ex);
            }
          }
        } else if (!TextUtils.isEmpty(attribute.getAttributeKey())
            && attribute.getAttributeKey().equalsIgnoreCase("reportToUser") && attribute.getUser() != null) {

          ArrayList<ElementPair<View, String>> pairs = new ArrayList<>();
          Bundle bundle = new Bundle();
          bundle.putInt("extra_user_id", attribute.getUser().getUserId());
          bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
          bundle.putBoolean("ExtraParamsDeepLink", true);
          navigationListener.navigate(newInstance(bundle), pairs);
        }

      } catch (Exception e) {
        logError(e);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    try {
      // Applies the stored window style before building the views; a failure is logged and the
      // setup continues.
      ActionHelper.applyWindowStyle(getActivity(), AppPreferences.getWindowStyle(getActivity()));
    } catch (Exception e) {
      logError(e);
    }
    // Stored before initViews, which looks up every view through this field.
    fragmentView = view;

    try {
      // initViews must run first because the other calls use the views it sets. The observers are
      // registered before loadUserProfile so no result is missed. Any exception skips the
      // remaining steps and is only logged.
      initViews();
      applyHeaderColors();
      observeLoadingState();
      observeLoadError();

      observeUserData();
      observeChatRooms();
      observeChatPermission();
      observeFlagResult();
      observeUserError();
      loadUserProfile();
      onViewsReady();

    } catch (Exception e) {
      logError(e);
    }

  }

  /**
   * Puts the user id in the arguments, sets the message-button flag to true, and stores the
   * inverse of isDirectNavigation under "ExtraParamsDeepLink".
   */
  public static ProfileFragment newInstanceForUser(Activity activity,Integer userId,boolean isDirectNavigation){
    ProfileFragment profileFragment = new ProfileFragment();

    Bundle args = new Bundle();
    args.putInt("extra_user_id", userId);

    args.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", true);
    args.putBoolean("ExtraParamsDeepLink", !isDirectNavigation);
    profileFragment.setArguments(args);
    return profileFragment;

  }

  @Override
  public void onClick(View v) {
    if (v == profileImage) {
      openProfileImage();
    } else if (v == postsOption) {
      if (user != null) {
        ArrayList<ElementPair<View, String>> pairs = new ArrayList<>();
        Bundle bundle = new Bundle();
        // The user posts screen receives the first name, the current posts title and the user id.
        bundle.putString("extra_user_name", user.getFirstName());
        bundle.putString("extra_label", postsOption.getTitleText());
        bundle.putInt("extra_user_id", user.getUserId());
        navigationListener.navigate(UserPostsFragment.newInstance(bundle), pairs);
      }
    } else if (v == recognitionsOption) {
      if (user != null) {
        openRecognitions();
      }
    } else if (v == backButton) {
      try {
        getActivity().onBackPressed();
      } catch (Exception e) {
        logError(e);
      }
    } else if (v == messageButton) {
      try {
        chatViewModel.createRoom(buildChatPayload(user));
      } catch (Exception e) {
        logError(e);
      }
    }

  }

  /**
   * Called last in onViewCreated; it does nothing here, and since it is not final a subclass may
   * override it.
   */
  public void onViewsReady() {
  }

  /**
   * Starts loading the profile, from the deep link data if present, otherwise by user id.
   */
  public final void loadUserProfile() {
    // Deep-link data takes precedence. Otherwise the numeric id is sent as a string, and an id of
    // 0 means no request is made.
    if (fromDeepLink && deepLinkData != null) {
      ((ProfileViewModel) viewModel)
          .loadProfile(0, deepLinkData.getEntityId(), deepLinkData.getParameters());
    } else if (userId != 0) {
      ((ProfileViewModel) viewModel).loadProfile(0, String.valueOf(userId), null);
    }
  }

  /**
   * Wraps the single user id in an array, for example id 42 gives {"userId":[42]}. A null user
   * throws, and onClick logs it.
   */
  public final JSONObject buildChatPayload(UserData user) throws Exception {
    JSONObject payload = new JSONObject();
    JSONArray userIds = new JSONArray();
    userIds.put(user.getUserId());
    payload.put("userId", userIds);
    return payload;
  }

  /**
   * Callers must ensure user is non-null; onClick checks this before calling. The current
   * recognitions title is passed as the label.
   */
  public final void openRecognitions() {
    Bundle bundle = new Bundle();
    bundle.putInt("extra_content_filter_userid", user.getUserId());
    bundle.putString("extra_user_name", user.getFirstName());
    bundle.putString("extra_label", recognitionsOption.getTitleText());
    ArrayList<ElementPair<View, String>> pairs = new ArrayList<>();
    navigationListener.navigate(UserRecognitionsFragment.newInstance(bundle), pairs);
  }
}
