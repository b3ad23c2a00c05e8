/*
 * Runs the screen where a signed-in user completes or edits their profile: a photo, a name and
 * designation header, and a list of typed attributes. onCreate reads the launch flag, builds the
 * views, asks EditProfileViewModel to load the profile, and registers LiveData observers that fill
 * userData and the shared profileAttributes list. Tapping an attribute opens a picker screen, and
 * onActivityResult writes the picked value back into that same list. The Start button or the Done
 * menu runs validateAttributeValues and then areAttributesValid, optionally uploads the picked
 * photo through signed URLs, and then calls saveProfile with buildRequestModel. A later user
 * emission broadcasts the change and finishes the screen.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.location.new_models.Location;
import com.cybenex.network.LoadingState;
import com.cybenex.permission.activities.NotificationPermissionActivityNew;
import com.cybenex.settings.models.EditProfileAttribute;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import app.profile.ProfileEditAdapter;

import api.ApiClient;

import images.BitmapUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialogs.UploadProgressDialog;

import io.reactivex.disposables.Disposable;

import errors.ErrorEvent;
import errors.ErrorType;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ClickListenerWrapper;

import enums.UploadOwnerType;

import androidx.core.app.NotificationManagerCompat;

import media.picker.MediaPicker;

import preferences.AppPreferences;

import app.res.MenuIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import app.theme.ThemeHelper;

import tracking.ApiCallTracker;

import upload.UploadMediaRequest;
import upload.UploadedMediaResult2;

import app.util.Validator;

import viewmodels.EditProfileViewModel;
import viewmodels.EditProfileViewModelFactory;

/**
 * The activity acts as the row-click listener for ProfileEditAdapter and as the
 * MediaUploadItemView upload callback. It also supplies the view model class and factory to
 * BaseActivity. Its public fields are the state shared between the lifecycle methods, the
 * observers, the picker results and the upload chain.
 */
public class EditProfileInitialActivity extends BaseActivity<EditProfileViewModel> implements ProfileEditAdapter.AttributeClickListener, MediaUploadItemView.UploadCallback {

    /**
     * These are the request codes matched in onActivityResult. Codes 302, 303 and 304 are the ones
     * passed to the reporting-user, location and department pickers that onAttributeClick opens.
     */
    private static final int REQ_CODE_REPORT_TO_USER_PROFILE_ATTRIBUTE = 306;
    private static final int REQ_CODE_MULTISELECT_PROFILE_ATTRIBUTE = 307;
    /**
     * finishWithResult uses this value as the result code, not as a request code. start() passes
     * the same number, 103, as the request code when it launches for a result.
     */
    private static final int PROFILE_EDITED_ACTIVITY_RESULT = 103;
    private static final int REQ_CODE_REPORTING_USER = 302;
    private static final int REQ_CODE_SELECT_LOCATION = 303;
    private static final int REQ_CODE_SELECT_DEPARTMENT = 304;
    /**
     * readIntentExtras looks up this extra by the literal string rather than by this constant, so
     * any rename must change both places.
     */
    private static final String KEY_IS_FROM_PROFILE = "extra_is_from_profile";

    public LinearLayout profilePicLayout;
    public UserProfileImageView profileImage;
    public TextView profileNameView;
    public FloatingActionButton editPicButton;
    public TextView designationView;
    public Toolbar toolbar;
    public Button startButton;
    public RecyclerView editProfileRecycler;
    /**
     * The adapter is built over the profileAttributes list instance itself. Any change to that
     * list, or to an item in it, needs a matching notify call before the screen shows it.
     */
    public ProfileEditAdapter attributeAdapter;
    public NestedScrollView scrollView;
    /**
     * userData stays null until the profile, user or failure observer assigns it. hasContent,
     * onCreateOptionsMenu and refreshProfileViews all test this field, and buildRequestModel falls
     * back to AppPreferences.getUserId() while it is null.
     */
    public UserData userData;
    /**
     * uploadProfileImage rebuilds this list with a single USER entry. submitProfileMedia reads
     * only index 0, and applyUploadedMedia stores the signed URLs and media ids it gets back on
     * these entries.
     */
    public ArrayList<UploadMediaType> uploadMediaTypes;
    /**
     * onMediaUploaded appends the returned media ids here, and buildRequestModel copies them into
     * the save request.
     */
    public ArrayList<String> uploadedMediaIds;
    public ArrayList<UserProfileAttribute> profileAttributes;
    /**
     * When profile data arrives with attributes, this list is cleared and refilled with clones of
     * each attribute. A clone that throws CloneNotSupportedException is logged and left out.
     */
    public ArrayList<UserProfileAttribute> attributeCopies;
    public ArrayList<AlbumFile> selectedAlbumFiles;
    /**
     * Holds either the remote image URL from userData or the local path of a photo picked from the
     * gallery. The profileImage click handler tells the two apart by checking whether the string
     * contains "http".
     */
    public String profileImageUrl = "";
    public UploadProgressDialog uploadDialog;
    public boolean fromProfile;
    /**
     * A non-empty value makes both save paths upload the photo first, so saveProfile runs from
     * onMediaUploaded instead of running directly.
     */
    public String selectedImagePath;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * The screen width in dp, computed in initViews. It is the target width when the picked photo
     * is decoded.
     */
    public int screenWidthDp;
    /**
     * Counts the upload targets whose signed-URL reply matched their local files in
     * applyUploadedMedia. The upload dialog is shown only when this equals
     * uploadMediaTypes.size().
     */
    public int matchedUploadCount = 0;
    public ImageView toolbarNavigation;

    /**
     * When launched from the profile, the screen starts without a result, and finishWithResult
     * routes on to the notification screens. Otherwise it starts for a result with code 103, so
     * the caller can read IS_PROFILE_EDITED from the data sent back in finishWithResult. Both
     * branches put the same flag under KEY_IS_FROM_PROFILE.
     */
    public static void start(Activity activity, boolean isFromProfile) {
        if (isFromProfile) {
            Intent intent = new Intent(activity, EditProfileInitialActivity.class);
            intent.putExtra(KEY_IS_FROM_PROFILE, isFromProfile);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, EditProfileInitialActivity.class);
            intent.putExtra(KEY_IS_FROM_PROFILE, isFromProfile);
            activity.startActivityForResult(intent, 103);
        }
    }

    @Override
    public void setLoading(boolean val) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onReconnecting() {

    }

    /**
     * BaseActivity uses this to decide whether content exists. It becomes true as soon as any
     * observer has set userData.
     */
    @Override
    public boolean hasContent() {
        return userData != null;
    }

    /**
     * Hides the error view and repeats the initial profile load. The tvTryAgain click also calls
     * this, and any exception is logged rather than thrown.
     */
    @Override
    public void retryRequest() {
        try {
            hideErrorView();
            this.viewModel.loadUserProfile();
        } catch (Exception ex) {
            this.logException(ex);
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_initial_edit_profile;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public Class<EditProfileViewModel> getViewModelClass() {
        return EditProfileViewModel.class;
    }

    /**
     * Builds a new factory on each call, passing the application, this activity and the launch
     * extras, so the view model can see the same intent data as readIntentExtras.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new EditProfileViewModelFactory(this.getApplication(), this, this.getIntent().getExtras());
    }

    /**
     * Only request code 6 does anything here. It sets the two profile flags in AppPreferences
     * through markAppStateChanged.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 6) {
            markAppStateChanged();
        }
    }

    /**
     * This must run before initViews, because initViews hides the navigation icon when fromProfile
     * is true. If the intent, its extras or the key is missing, fromProfile keeps its default of
     * false.
     */
    public final void readIntentExtras() {
        if ((this.getIntent() != null) && (this.getIntent().getExtras() != null)) {
            if (this.getIntent().getExtras().containsKey("extra_is_from_profile")) {
                this.fromProfile = this.getIntent().getExtras().getBoolean("extra_is_from_profile");
            }
        }
    }

    public void initViews() throws Exception {
        // The lists must exist before the adapter is built further down. The adapter keeps this
        // exact profileAttributes instance, and later code fills that instance with clear and
        // addAll rather than replacing it.
        this.uploadMediaTypes = new ArrayList<>();
        this.uploadedMediaIds = new ArrayList<>();
        this.profileAttributes = new ArrayList<>();
        this.attributeCopies = new ArrayList<>();

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Converts the pixel width to dp. For example, a width of 1080 px at density 2.625 gives
        // 411.43 dp, which rounds to 411.
        float density = this.getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        screenWidthDp = (int) Math.round(dpWidth);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.toolbar = this.findViewById(ViewIds.toolbar);
        TextView toolbarTitle = this.findViewById(ViewIds.tvToolbarTitle);
        toolbarNavigation = this.findViewById(ViewIds.ivToolbarNavigation);


        this.scrollView = this.findViewById(ViewIds.nestedScrollView);
        // The toolbar is set as the support action bar with its title turned off, and then the bar
        // is hidden. The screen shows the title and navigation through its own tvToolbarTitle and
        // ivToolbarNavigation views.
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().hide();
        this.profilePicLayout = this.findViewById(ViewIds.llProfilePic);
        this.profileImage = this.findViewById(ViewIds.ivProfileImage);
        // ClickListenerWrapper wraps the activity itself here, so taps on the profile image, the
        // edit-photo button and the navigation icon all reach onClick below, which tells them
        // apart by view identity.
        this.profileImage.setOnClickListener(new ClickListenerWrapper(this));
        this.profileNameView = this.findViewById(ViewIds.tvProfileName);
        this.designationView = this.findViewById(ViewIds.tvProfileDesignation);
        this.editPicButton = this.findViewById(ViewIds.fabEditProfilePic);
        this.startButton = this.findViewById(ViewIds.btnStart);
        LinearLayout llTop = this.findViewById(ViewIds.llTop);
        TextView tvTopTitle = this.findViewById(ViewIds.tvCompleteYourProfile);
        this.editPicButton.setOnClickListener(new ClickListenerWrapper(this));
        toolbarTitle = this.findViewById(ViewIds.tvToolbarTitle);
        toolbarNavigation.setOnClickListener(new ClickListenerWrapper(this));

        // The order matters here: validateAttributeValues sets each attribute's enabled flag, and
        // areAttributesValid then reads those flags. If the attributes are invalid, nothing else
        // happens and no toast is shown.
        this.startButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAttributeValues();
                if (areAttributesValid()) {
                    // A picked photo takes priority: it is uploaded first, and the save follows
                    // once the upload completes. Without a photo, the profile is saved directly,
                    // but only if attributes are loaded. With neither, the screen closes without
                    // reporting an edit. This last case is where the button differs from the Done
                    // menu, which saves anyway.
                    if ((selectedImagePath != null) && !selectedImagePath.isEmpty()) {
                        try {
                            uploadProfileImage();
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    } else if ((profileAttributes != null) && !profileAttributes.isEmpty()) {
                        viewModel.saveProfile(buildRequestModel());
                    } else {
                        finishWithResult(false);
                    }
                }
            }
        }));
        // When opened from the profile, the navigation icon is hidden, so onClick can never
        // receive a tap on toolbarNavigation.
        if (fromProfile) {
            toolbarNavigation.setVisibility(View.GONE);
        }
        this.editProfileRecycler = this.findViewById(ViewIds.rvEditProfile);
        this.editProfileRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the shared profileAttributes list and the activity, which is passed
        // twice. notifyDataSetChanged runs on a list that is still empty, because the attributes
        // only arrive through observeProfileData.
        this.attributeAdapter = new ProfileEditAdapter(profileAttributes, this, this);
        this.editProfileRecycler.setAdapter(this.attributeAdapter);
        this.attributeAdapter.notifyDataSetChanged();




        // The error view's retry text reruns the profile load through retryRequest.
        TextView tvTryAgain = this.findViewById(ViewIds.tvTryAgain);
        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryRequest();
            }
        });
    }

    /**
     * Routes a row tap first by attribute type and then by attribute name. Names are compared
     * case-insensitively. A null attribute, an empty type or an empty name does nothing, as does
     * any type other than DROPDOWN or CHOICE.
     */
    @Override
    public void onAttributeClick(UserProfileAttribute attribute, int position) {
        if ((attribute != null) && !TextUtils.isEmpty(attribute.getAttributeType())) {
            switch (attribute.getAttributeType()) {
                // The DROPDOWN attributes named department, location and reportToUser open
                // dedicated search screens that return to onActivityResult. Every other dropdown
                // goes to DropDownSelectorActivity, called without a request code in this file.
                case "DROPDOWN":
                    if (!TextUtils.isEmpty(attribute.getAttributeName())) {
                        if (attribute.getAttributeName().equalsIgnoreCase("department")) {
                            Department department = null;
                            if ((attribute.getChoices() != null) && !attribute.getChoices().isEmpty()) {
                                // The loop rebuilds department for every selected choice, so if
                                // several choices are selected, the last one is preselected. An
                                // id-only Department is built when the label is empty.
                                for (UserProfileAttribute choice : attribute.getChoices()) {
                                    if (choice.isSelected()) {
                                        department = new Department();
                                        department.setId(choice.getId());
                                        department.setSelected(true);
                                        if (!TextUtils.isEmpty(choice.getAttributeLabel())) {
                                            department.setName(choice.getAttributeLabel());
                                        }
                                    }
                                }
                            }
                            // If a selection exists, the picker opens with it preselected.
                            // Otherwise the empty variant opens. Both ask for a single pick and
                            // return under REQ_CODE_SELECT_DEPARTMENT.
                            if (department != null) {
                                SearchDepartmentListActivity.start(this, SearchDepartmentListActivity.SelectionMode.PICK_SINGLE, attribute.getAttributeId(), department, attribute.getHint(),  REQ_CODE_SELECT_DEPARTMENT);
                            } else {
                                SearchDepartmentListActivity.startEmpty(this, SearchDepartmentListActivity.SelectionMode.PICK_SINGLE, attribute.getAttributeId(), attribute.getHint(),  REQ_CODE_SELECT_DEPARTMENT);
                            }
                        } else if (attribute.getAttributeName().equalsIgnoreCase("location")) {
                            Location location = null;
                            if ((attribute.getChoices() != null) && !attribute.getChoices().isEmpty()) {
                                // Follows the same rule as the department loop: the last selected
                                // choice becomes the preselected Location.
                                for (UserProfileAttribute choice : attribute.getChoices()) {
                                    if (choice.isSelected()) {
                                        location = new Location();
                                        location.setId(choice.getId());
                                        location.setSelected(true);
                                        if (!TextUtils.isEmpty(choice.getAttributeLabel())) {
                                            location.setName(choice.getAttributeLabel());
                                        }
                                    }
                                }
                            }
                            if (location != null) {
                                SearchLocationListActivity.start(this, SearchLocationListActivity.SelectionMode.PICK_SINGLE, attribute.getAttributeId(), location, attribute.getHint(), REQ_CODE_SELECT_LOCATION);
                            } else {
                                SearchLocationListActivity.startEmpty(this, SearchLocationListActivity.SelectionMode.PICK_SINGLE, attribute.getHint(), attribute.getAttributeId(), REQ_CODE_SELECT_LOCATION);
                            }
                        } else if (attribute.getAttributeName().equalsIgnoreCase("reportToUser")) {
                            // The current reporting user, if any, is passed as the only entry of
                            // the preselected list. extra_max_users is 1, so the user list allows
                            // one pick, and the result comes back under REQ_CODE_REPORTING_USER.
                            ArrayList<UserData> users = new ArrayList<>();

                            if (attribute.getUser() != null) {
                                users.add(attribute.getUser());
                            }

                            Bundle data = new Bundle();
                            data.putString("extra_action", UserListActivity.Mode.PICK.name());
                            data.putString("extra_label", this.getString(StringResourceIds.pick_user));
                            data.putString("extra_hint_text", attribute.getHint());
                            data.putInt("extra_max_users", 1);
                            data.putInt("CONTENT_TYPE", 22);
                            data.putParcelableArrayList("extra_user_list", users);
                            UserListActivity.startForResult(this, data, REQ_CODE_REPORTING_USER);
                        } else {
                            DropDownSelectorActivity.start(this, attribute, attribute.getAttributeLabel(), attribute.getHint());
                        }
                    }
                    break;
                // CHOICE rows named usergroup open UserGroupListActivity. All other CHOICE rows
                // open ChoiceSelectorActivity. Neither call passes a request code here.
                case "CHOICE":
                    if (!TextUtils.isEmpty(attribute.getAttributeName())) {
                        if (attribute.getAttributeName().equalsIgnoreCase("usergroup")) {
                            UserGroupListActivity.start(this, attribute, attribute.getAttributeLabel(), attribute.getHint());
                        } else {
                            ChoiceSelectorActivity.start(this, attribute, attribute.getAttributeLabel(), attribute.getHint());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When the screen was opened from the profile, isProfileEdited is ignored. The notification
     * state decides the next screen, and the activity then finishes. Otherwise, an edit sets
     * result code 103 with IS_PROFILE_EDITED, while no edit finishes with no result set, so the
     * caller sees the default of RESULT_CANCELED.
     */
    public final void finishWithResult(boolean isProfileEdited) {
        if (this.fromProfile) {

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // If notifications are off, the permission screen opens. If they are on, the
            // notification configuration screen opens only when
            // AppPreferences.isNotificationConfigEnabled is set, and it is given
            // extra_is_from_flow. If neither holds, the activity simply finishes.
            boolean isNotificationPermissionGranted = notificationManager.areNotificationsEnabled();
            if (!isNotificationPermissionGranted) {
                Intent perIntent = new Intent(this, NotificationPermissionActivityNew.class);
                startActivity(perIntent);
            } else if (AppPreferences.isNotificationConfigEnabled) {
                Bundle notiSetting = new Bundle();
                notiSetting.putBoolean("extra_is_from_flow", true);
                AppContentActivity.start(this, AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, notiSetting);
            }


            // The follow-up screen is started before finish, so this screen is not left behind it
            // in the back stack.
            finish();
        } else if (isProfileEdited) {
            Intent data = new Intent();
            data.putExtra("IS_PROFILE_EDITED", isProfileEdited);
            setResult(PROFILE_EDITED_ACTIVITY_RESULT, data);
            finish();
        } else {
            finish();
        }
    }

    /**
     * This needs the toolbar, the FAB and the Start button from initViews, which is why onCreate
     * calls it after initViews. The toolbar and the FAB share the toolbar background color.
     */
    public final void applyTheme() throws Exception {
        this.toolbar.setBackgroundColor(this.getToolbarBackgroundColor());
        this.editPicButton.setBackgroundTintList(ColorStateList.valueOf(this.getToolbarBackgroundColor()));
        ThemeHelper.setButtonColors(this.startButton, ThemeHelper.getButtonBackgroundColor(this), ThemeHelper.getButtonForegroundColor(this));
    }

    /**
     * Handles the clicks routed through ClickListenerWrapper(this). The three independent checks
     * compare by reference, so each tap matches at most one view.
     */
    @Override
    public void onClick(View v) {
        if (v == this.editPicButton) {
            // Opens the image picker with the theme style. Only the first returned file is used.
            // An empty or null result leaves the earlier pick, the preview and profileImageUrl
            // unchanged, and picker errors are ignored.
            MediaPicker.pickImagesWithConfig(this, false, true, false, false, ThemeHelper.loadStyle(this), new MediaPicker.PickCallback<AlbumFile>() {
                @Override
                public void onResult(MediaPicker.MediaType type, ArrayList<AlbumFile> albumFiles) {
                    selectedAlbumFiles = new ArrayList<>();
                    selectedAlbumFiles = albumFiles;

                    if ((albumFiles != null) && (albumFiles.size() > 0)) {
                        selectedImagePath = selectedAlbumFiles.get(0).getPath();

                        // Decodes the file scaled to the screen width in dp and to the image
                        // view's current height, and shows the result at once as a local preview.
                        // Nothing is uploaded until the user saves.
                        Bitmap bitmap = BitmapUtils.decodeScaledBitmap(selectedImagePath, screenWidthDp, profileImage.getHeight());
                        profileImage.setImageBitmap(bitmap);

                        // Pointing profileImageUrl at the local file makes a later tap on the
                        // photo preview the newly picked file rather than the server image.
                        profileImageUrl = selectedImagePath;
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }

        if (v == this.profileImage) {
            if ((this.profileImageUrl != null) && (this.profileImageUrl.length() > 0)) {
                if (!TextUtils.isEmpty(this.profileImageUrl) && !this.profileImageUrl.contains("http") && !this.profileImageUrl.contains("https")) {
                    try {
                        Uri localUri = Uri.fromFile(new File(this.profileImageUrl));
                        this.profileImageUrl = localUri.toString();
                        this.openImagePreview(this.profileImageUrl);
                    } catch (Exception ex) {
                        this.logException(ex);
                    }
                } else {
                    try {
                        this.openImagePreview(this.profileImageUrl);
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }
            }
        }
        // The navigation icon sends taps to onBackPressed, which this class overrides with an
        // empty body.
        if (v == toolbarNavigation) {
            onBackPressed();
        }
    }

    /**
     * An empty hook that onCreate calls after the theme is applied and before the observers are
     * registered.
     */
    public void onInitComplete() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The theme style is applied after super.onCreate, and a failure there is only logged,
            // so setup continues either way.
            ActionHelper.applyThemeStyle(this, AppPreferences.getThemeId(this));
        } catch (Exception ex) {
            this.logException(ex);
        }
        this.setNetworkAvailability(false);

        // All setup shares one try block, so an exception in any step skips every later step,
        // including registering the observers. loadUserProfile runs before the observers attach,
        // and LiveData gives a newly active observer only its latest value, so an earlier value
        // may already have been replaced by then.
        try {
            this.readIntentExtras();
            this.initViews();
            this.viewModel.loadUserProfile();
            this.applyTheme();
            this.onInitComplete();
            this.observeLoadingState();
            this.observeFailures();
            this.observeErrors();
            this.observeUserData();
            this.observeProfileData();
        } catch (Exception ex) {
            this.logException(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Done item appears only after the profile and a non-empty attribute list have loaded.
        // The observers call invalidateOptionsMenu so that this method runs again once that data
        // arrives.
        if ((this.userData != null) && (this.profileAttributes != null) && !this.profileAttributes.isEmpty()) {
            MenuInflater inflater = this.getMenuInflater();
            inflater.inflate(MenuIds.menu_done, menu);
            MenuItem doneItem = menu.findItem(ViewIds.action_done);
            String title = doneItem.getTitle().toString();
            if (title != null) {
                SpannableString s = new SpannableString(title);
                // Paints the whole title in the toolbar foreground color with a span, so the Done
                // text keeps the toolbar's theme.
                s.setSpan(new ForegroundColorSpan(this.getToolbarForegroundColor()), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                doneItem.setTitle(s);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Follows the Start button's flow, with two differences. When the attributes are invalid,
        // a toast explains why. Without a picked photo, the profile is always saved, even if there
        // are no attributes.
        if (item.getItemId() == ViewIds.action_done) {
            this.validateAttributeValues();

            if (this.areAttributesValid()) {
                if ((this.selectedImagePath != null) && !this.selectedImagePath.isEmpty()) {
                    try {
                        this.uploadProfileImage();
                    } catch (Exception ex) {
                        this.logException(ex);
                    }
                } else {
                    this.viewModel.saveProfile(this.buildRequestModel());
                }
            } else {
                Toast.makeText(EditProfileInitialActivity.this, this.getString(StringResourceIds.enter_correct_info), Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every emission of the user LiveData ends the screen. The value is stored in userData,
     * broadcast locally with action code 108, and then the screen finishes as edited. There is no
     * null check on the value.
     */
    public final void observeUserData() {
        this.viewModel.getUserLiveData().observe(this, new Observer<UserData>() {
            @Override
            public void onChanged(UserData user) {
                try {
                    userData = user;

                    broadcastUserUpdate(user, 108);
                    finishWithResult(true);
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    /**
     * Null emissions are ignored. A non-null profile replaces userData, clones the attributes into
     * attributeCopies, fills gaps from the saved user, and then redraws the header, the list and
     * the menu.
     */
    public final void observeProfileData() {
        this.viewModel.getProfileLiveData().observe(this, new Observer<UserData>() {
            @Override
            public void onChanged(UserData user) {
                if (user != null) {
                    try {
                        userData = user;

                        if ((user.getAttributes() != null) && !user.getAttributes().isEmpty()) {
                            attributeCopies.clear();
                            for (UserProfileAttribute attribute : user.getAttributes()) {
                                try {
                                    attributeCopies.add((UserProfileAttribute) attribute.clone());
                                } catch (CloneNotSupportedException cex) {
                                    logException(cex);
                                }
                            }
                        }

                        // Only an empty first name triggers the fallback, and then both names are
                        // taken from the saved user. An empty last name on its own keeps the
                        // server value.
                        if (TextUtils.isEmpty(userData.getFirstName())) {
                            UserData savedUser = AppPreferences.getSavedUser(EditProfileInitialActivity.this);
                            if (savedUser != null) {
                                userData.setFirstName(savedUser.getFirstName());
                                userData.setLastName(savedUser.getLastName());
                            }
                        }

                        if (TextUtils.isEmpty(userData.getDesignation())) {
                            UserData savedUser = AppPreferences.getSavedUser(EditProfileInitialActivity.this);
                            if (savedUser != null) {
                                userData.setDesignation(savedUser.getDesignation());
                            }
                        }

                        refreshProfileViews();
                        invalidateOptionsMenu();
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Any error emission closes the screen without reporting an edit. The Throwable itself is not
     * inspected.
     */
    public final void observeErrors() {
        this.viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                finishWithResult(false);
            }
        });
    }

    /**
     * This only acts while no profile has loaded. It builds a header-only UserData with id, names,
     * designation and email from the saved user. That user has no attributes, so the list and the
     * Done menu stay as they were. If there is no saved user, userData stays null and
     * refreshProfileViews does nothing.
     */
    public final void observeFailures() {
        this.viewModel.getFailureLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                try {
                    if (userData == null) {
                        UserData savedUser = AppPreferences.getSavedUser(EditProfileInitialActivity.this);
                        if (savedUser != null) {
                            userData = new UserData();
                            userData.setId(savedUser.getId());
                            userData.setFirstName(savedUser.getFirstName());
                            userData.setLastName(savedUser.getLastName());
                            userData.setDesignation(savedUser.getDesignation());
                            userData.setEmail(savedUser.getEmail());
                        }

                        refreshProfileViews();
                        invalidateOptionsMenu();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps LOADING to showProgress and LOADING_COMPLETED to dismissProgress. A null value and any
     * other state leave the progress UI untouched.
     */
    public final void observeLoadingState() {
        this.viewModel.getLoadingLiveData().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState == null) {
                    return;
                }

                switch (loadingState) {
                    case LOADING:
                        showProgress();
                        break;

                    case LOADING_COMPLETED:
                        dismissProgress();
                        break;
                }
            }
        });
    }

    /**
     * Shows the close control on the upload dialog if one exists. The screen then finishes without
     * reporting an edit, so the attribute changes are not saved.
     */
    @Override
    public void onUploadFailed() {
        if (this.uploadDialog != null) {
            this.uploadDialog.setCloseVisible(true);
        }

        this.finishWithResult(false);
    }

    /**
     * Dismisses the upload dialog and adds the returned media ids to any already held. It then
     * sends the save request, which now carries those ids. An exception, such as when no dialog
     * was ever created, is logged and the save is skipped.
     */
    @Override
    public void onMediaUploaded(UploadOwnerType uploadTarget, List<UploadedMedia> uploadedMedia) {
        try {
            this.uploadDialog.dismiss();

            this.uploadDialog.dismiss();
            for (UploadedMedia media : uploadedMedia) {
                this.uploadedMediaIds.add(String.valueOf(media.getMediaId()));
            }

            this.viewModel.saveProfile(this.buildRequestModel());
        } catch (Exception ex) {
            this.logException(ex);
        }
    }

    /**
     * Builds the save request from the current state. The user id comes from userData, or from
     * AppPreferences.getUserId() while userData is null. The media ids are added in order, and
     * each attribute is flattened into one or more EditProfileAttribute entries that carry its id
     * and name.
     */
    public final EditProfileRequestModel buildRequestModel() {
        EditProfileRequestModel request = new EditProfileRequestModel();

        if (this.userData == null) {
            request.setUserId(AppPreferences.getUserId());
        } else {
            request.setUserId(this.userData.getId());
        }

        if ((this.uploadedMediaIds != null) && !this.uploadedMediaIds.isEmpty()) {
            for (final String id : this.uploadedMediaIds) {
                request.addMediaId(id);
            }
        }

        ArrayList<EditProfileAttribute> attributeList = new ArrayList<>();

        try {
            for (int i = 0; i < this.profileAttributes.size(); i++) {

                // A list value becomes one entry per element, all with the same id and name. For
                // example, a value of [4, 9] produces two entries, one with value 4 and one with
                // value 9. An empty list adds nothing.
                if (this.profileAttributes.get(i).getValue() instanceof List) {

                    if (!((List<?>) this.profileAttributes.get(i).getValue()).isEmpty()) {

                        for (int j = 0; j < ((List<?>) this.profileAttributes.get(i).getValue()).size(); j++) {

                            EditProfileAttribute attribute = new EditProfileAttribute();
                            attribute.setAttributeId(this.profileAttributes.get(i).getAttributeId());
                            attribute.setAttributeName(this.profileAttributes.get(i).getAttributeName());
                            attribute.setAttributeValue(((List<?>) this.profileAttributes.get(i).getValue()).get(j));
                            attributeList.add(attribute);
                        }
                    }

                } else if (this.profileAttributes.get(i).getValue() instanceof String || this.profileAttributes.get(i).getValue() instanceof Integer) {
                    EditProfileAttribute attribute = new EditProfileAttribute();
                    attribute.setAttributeId(this.profileAttributes.get(i).getAttributeId());
                    attribute.setAttributeName(this.profileAttributes.get(i).getAttributeName());
                    attribute.setAttributeValue(this.profileAttributes.get(i).getValue());
                    attributeList.add(attribute);
                } else {
                    // Any other value is sent only when the attribute is optional and the value is
                    // null, and then it goes as an explicit null entry. A mandatory null value, or
                    // a value of another type, is left out of the request.
                    if (!this.profileAttributes.get(i).isMandatory() && profileAttributes.get(i).getValue() == null) {
                        EditProfileAttribute attribute = new EditProfileAttribute();
                        attribute.setAttributeId(this.profileAttributes.get(i).getAttributeId());
                        attribute.setAttributeName(this.profileAttributes.get(i).getAttributeName());
                        attribute.setAttributeValue(null);
                        attributeList.add(attribute);
                    }
                }
            }
        } catch (Exception ex) {
            this.logException(ex);
        }

        // Attributes are set on the request only when at least one entry was built. Otherwise the
        // request's attribute list is left at its default.
        if (attributeList.size() > 0)
            request.setAttributes(attributeList);
        return request;
    }

    /**
     * Sends a local broadcast whose action string is also used as the key for the action code. The
     * extras carry the user, the action code, and IS_PROFILE_EDITED, which is always true. Only
     * receivers in this app, registered with LocalBroadcastManager, see it.
     */
    public final void broadcastUserUpdate(UserData user, int action) {
        try {
            Intent broadcastIntent = new Intent("extra_user_edit_action");
            broadcastIntent.putExtra("extra_user", user);
            broadcastIntent.putExtra("IS_PROFILE_EDITED", true);
            broadcastIntent.putExtra("extra_user_edit_action", action);
            this.localBroadcastManager.sendBroadcast(broadcastIntent);
        } catch (Exception ex) {
            this.logException(ex);
        }
    }

    /**
     * Scrolls the outer NestedScrollView to a list row. The offset is the recycler's top plus the
     * child's top: a recycler at y 600 with a child at y 240 scrolls to 840. getChildAt takes an
     * index among the attached children, and a missing child throws, which is logged.
     */
    private void scrollToAttribute(int index) {
        try {
            float y = this.editProfileRecycler.getY() + this.editProfileRecycler.getChildAt(index).getY();
            this.scrollView.smoothScrollTo(0, (int) y);
        } catch (Exception ex) {
            this.logException(ex);
        }
    }

    /**
     * Redraws the header and the attribute list from userData, and does nothing while userData is
     * null. There are two header branches, depending on whether the user has a profile image URL.
     * The list is replaced only when userData carries a non-empty attribute list, so an empty list
     * keeps the rows that are already shown.
     */
    public final void refreshProfileViews() {
        try {
            if (this.userData != null) {
                this.profilePicLayout.setVisibility(View.VISIBLE);
                String imageUrl = "";

                // With a server image, its URL replaces profileImageUrl, which also discards any
                // earlier local pick for tap-to-preview. The name view is filled from the first
                // name, adding the last name when there is one. If there is no first name, the
                // image is shown with a single-space name.
                if (!TextUtils.isEmpty(this.userData.getProfileImageUrl())) {
                    imageUrl = this.userData.getProfileImageUrl();
                    this.profileImageUrl = imageUrl;

                    if (!TextUtils.isEmpty(this.userData.getFirstName())) {
                        if (!TextUtils.isEmpty(this.userData.getLastName())) {
                            this.profileNameView.setVisibility(View.VISIBLE);
                            this.profileNameView.setText(Utilities.getUserName(this.userData.getFirstName(), this.userData.getLastName()));
                            this.profileImage.setContentDescription(this.getString(StringResourceIds.image_for) + Utilities.getUserName(this.userData.getFirstName(), this.userData.getLastName()));
                            this.profileImage.setNameAndImageUrl(Utilities.getName(this.userData.getFirstName(), this.userData.getLastName()), imageUrl);
                        } else {
                            this.profileNameView.setVisibility(View.VISIBLE);
                            this.profileNameView.setText(Utilities.getUserName(this.userData.getFirstName(), ""));
                            this.profileImage.setContentDescription(this.getString(StringResourceIds.image_for) + Utilities.getUserName(this.userData.getFirstName(), ""));
                            this.profileImage.setNameAndImageUrl(Utilities.getName(this.userData.getFirstName(), ""), imageUrl);
                        }
                    } else if (!TextUtils.isEmpty(imageUrl)) {
                        this.profileImage.setNameAndImageUrl(" ", imageUrl);
                    }
                } else {
                    // Without a server image, an empty URL is passed so that UserProfileImageView
                    // gets only the name. The name view is hidden below when both names are empty.
                    if (!TextUtils.isEmpty(this.userData.getFirstName())) {
                        if (!TextUtils.isEmpty(this.userData.getLastName())) {
                            this.profileNameView.setVisibility(View.VISIBLE);
                            this.profileNameView.setText(Utilities.getUserName(this.userData.getFirstName(), this.userData.getLastName()));
                            this.profileImage.setContentDescription(this.getString(StringResourceIds.image_for) + Utilities.getUserName(this.userData.getFirstName(), this.userData.getLastName()));
                            this.profileImage.setNameAndImageUrl(Utilities.getName(this.userData.getFirstName(), this.userData.getLastName()), imageUrl);
                        } else {
                            this.profileImage.setContentDescription(this.getString(StringResourceIds.image_for) + Utilities.getUserName(this.userData.getFirstName(), ""));
                            this.profileImage.setNameAndImageUrl(Utilities.getName(this.userData.getFirstName(), ""), imageUrl);

                            this.profileNameView.setVisibility(View.VISIBLE);
                            this.profileNameView.setText(Utilities.getUserName(this.userData.getFirstName(), ""));
                        }
                    }

                    if (TextUtils.isEmpty(this.userData.getFirstName()) && TextUtils.isEmpty(this.userData.getLastName())) {
                        this.profileNameView.setVisibility(View.GONE);
                    }
                }

                // The designation row is shown only when it has text, and is otherwise removed
                // from the layout with GONE.
                if (!TextUtils.isEmpty(this.userData.getDesignation())) {
                    this.designationView.setVisibility(View.VISIBLE);
                    this.designationView.setText(this.userData.getDesignation());
                } else {
                    this.designationView.setVisibility(View.GONE);
                }

                if ((this.userData.getAttributes() != null) && !this.userData.getAttributes().isEmpty()) {
                    // Views are removed from the layout manager before the shared list is
                    // refilled, so no row laid out for the old list stays on screen. Because clear
                    // and addAll keep the same list instance, the adapter sees the new items after
                    // notifyDataSetChanged.
                    this.editProfileRecycler.getLayoutManager().removeAllViews();
                    this.profileAttributes.clear();

                    this.profileAttributes.addAll(this.userData.getAttributes());
                    this.attributeAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            this.logException(ex);
        }
    }

    /**
     * Returns false at the first attribute whose enabled flag is false, after posting a scroll to
     * that row. Posting lets the row changes queued by validateAttributeValues lay out first. A
     * null or empty list counts as valid, and any exception counts as invalid.
     */
    public final boolean areAttributesValid() {
        try {
            if ((this.profileAttributes != null) && !this.profileAttributes.isEmpty()) {
                for (int i = 0; i < this.profileAttributes.size(); i++) {
                    if ((this.profileAttributes.get(i) != null) && !this.profileAttributes.get(i).isEnabled()) {
                        if (this.editProfileRecycler != null) {
                            try {
                                final int index = i;
                                this.editProfileRecycler.post(() -> EditProfileInitialActivity.this.scrollToAttribute(index));
                            } catch (Exception ex) {
                                this.logException(ex);
                            }
                        }

                        return false;
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            this.logException(ex);
            return false;
        }
    }

    /**
     * Resets the upload targets to a single USER entry that holds only the picked photo's path. It
     * then requests signed URLs with an empty path prefix.
     */
    public final void uploadProfileImage() throws Exception {
        if (uploadMediaTypes != null) uploadMediaTypes.clear();
        UploadMediaType uploadMediaType = new UploadMediaType(UploadOwnerType.USER, getString(StringResourceIds.media));
        ArrayList<String> imagePath = new ArrayList<String>();
        imagePath.add(this.selectedImagePath);
        if (uploadMediaTypes != null && !imagePath.isEmpty()) {
            uploadMediaType.setFilePaths(imagePath);
            uploadMediaTypes.add(uploadMediaType);
            submitProfileMedia("");
        }
    }

    /**
     * Asks the API for signed upload URLs for the first target's files, using the last path
     * segment of each as its file name. For example, /sdcard/DCIM/IMG_1.jpg is sent as IMG_1.jpg.
     * A path that splits into nothing, such as "/", leaves a null name at that index.
     */
    public void submitProfileMedia(String type_path) throws Exception {
        final String filename[] = new String[uploadMediaTypes.get(0).getFilePaths().size()];
        for (int i = 0; i < uploadMediaTypes.get(0).getFilePaths().size(); i++) {
            List<String> pathArr = Arrays.asList(uploadMediaTypes.get(0).getFilePaths().get(i).split("/"));
            if (pathArr.size() > 0)
                filename[i] = pathArr.get(pathArr.size() - 1);
        }

        UploadMediaRequest request = new UploadMediaRequest();
        request.setPathPrefix(type_path);
        request.setTarget(uploadMediaTypes.get(0).getTargetType().getValue());
        request.setFileNames(Arrays.asList(filename));

        // The request runs on the io scheduler and is observed on the main thread, so onNext can
        // update UI state. onErrorReturn first wraps the throwable in an ERROR_TOAST ErrorEvent.
        ApiClient.getInstance().getSignedMediaUrls(request)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<List<UploadedMediaResult2>>>() {
                    @Override
                    public BaseModel<List<UploadedMediaResult2>> apply(Throwable throwable) throws Exception {
                        new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseModel<List<UploadedMediaResult2>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the subscription to ApiCallTracker as soon as it starts.
                        ApiCallTracker.track(d);
                    }

                    @Override
                    public void onNext(final BaseModel<List<UploadedMediaResult2>> model) {
                        // A null model or null data is ignored. Otherwise the reply is matched
                        // against the local files, and the upload dialog opens only once every
                        // target has been matched.
                        if (model != null) {
                            if (model.getData() != null) {
                                try {
                                    applyUploadedMedia(model.getData());
                                    if (matchedUploadCount == uploadMediaTypes.size()) {
                                        showUploadDialog();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Matches a signed-URL reply to an upload target. A target is a candidate only when it has the
     * same number of local paths as the reply has entries. Only the first target that fully
     * matches takes the URLs and ids, and the loop then stops.
     */
    public final void applyUploadedMedia(List<UploadedMediaResult2> uploadedMedia) {
        for (int i = 0; i < uploadMediaTypes.size(); i++) {
            if (uploadMediaTypes.get(i).getFilePaths().size() == uploadedMedia.size()) {
                // Count returned entries whose file name appears in one of the local paths
                int count = 0;
                for (int j = 0; j < uploadMediaTypes.get(i).getFilePaths().size(); j++) {
                    String filePath = uploadMediaTypes.get(i).getFilePaths().get(j);
                    for (int k = 0; k < uploadedMedia.size(); k++) {
                        // Only the last segment of each returned upload path is compared. For
                        // example, users/12/IMG_1.jpg gives IMG_1.jpg, which counts as a match
                        // when a local path contains it.
                        List<String> pathArr = Arrays.asList(uploadedMedia.get(k).getUploadPath().split("/"));
                        if (filePath.contains(pathArr.get(pathArr.size() - 1)))
                            count++;
                    }
                }

                // When every reply entry was matched, the target is accepted and
                // matchedUploadCount goes up by one, which is the number submitProfileMedia
                // compares with the target count.
                if (count == uploadedMedia.size()) {
                    matchedUploadCount++;
                    ArrayList<String> arrSignedUrl = new ArrayList<>();
                    ArrayList<Integer> arrMediaID = new ArrayList<>();
                    for (int counter = 0; counter < uploadedMedia.size(); counter++) {

                        arrSignedUrl.add(uploadedMedia.get(counter).getSignedUrl());
                        arrMediaID.add(uploadedMedia.get(counter).getMediaId());
                        uploadMediaTypes.get(i).getUrls().add(uploadedMedia.get(counter).getSignedUrl());
                        uploadMediaTypes.get(i).getMediaIds().add(uploadedMedia.get(counter).getMediaId());

                    }
                    // These setters replace the lists with this reply's signed URLs and media ids.
                    uploadMediaTypes.get(i).setMediaIds(arrMediaID);
                    uploadMediaTypes.get(i).setUrls(arrSignedUrl);
                    // The accepted URLs and media ids are written to the error log via
                    // logErrorMessage.
                    logErrorMessage("arrSignedUrl => " + arrSignedUrl);
                    logErrorMessage("arrMediaID => " + arrMediaID);

                    break;
                }
            }
        }
    }

    /**
     * Sets two static flags in AppPreferences that record that the profile changed and needs
     * updating. onActivityResult clears the first one on any result that is not OK.
     */
    public final void markAppStateChanged() {
        AppPreferences.profileChanged = true;
        AppPreferences.profileUpdateNeeded = true;
    }

    /**
     * Uses each attribute's enabled flag as its validity mark, which areAttributesValid reads
     * afterward. For a mandatory attribute, an empty value fails. For an optional one, an empty
     * value passes. A non-empty value must pass the check for its type. An empty type, an unknown
     * type, or a PHONE or TEXT row without a name keeps its previous flag.
     */
    public final void validateAttributeValues() {
        try {
            if ((this.profileAttributes != null) && !this.profileAttributes.isEmpty()) {
                for (int i = 0; i < this.profileAttributes.size(); i++) {

                    if (!TextUtils.isEmpty(this.profileAttributes.get(i).getAttributeType())) {
                        switch (profileAttributes.get(i).getAttributeType()) {

                            case "TEXT":
                                if (!TextUtils.isEmpty(this.profileAttributes.get(i).getAttributeName())) {
                                    switch (this.profileAttributes.get(i).getAttributeName()) {
                                        // First and last names must contain letters. For example,
                                        // an optional last name of "123" is marked invalid, and
                                        // that blocks the save even though the field is optional.
                                        case "firstname":
                                        case "lastname":
                                            if (this.profileAttributes.get(i).isMandatory()) {
                                                if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.containsLetters(this.profileAttributes.get(i).getValue().toString())) {
                                                        this.profileAttributes.get(i).setEnabled(true);
                                                    } else {
                                                        this.profileAttributes.get(i).setEnabled(false);
                                                    }
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(false);
                                                }
                                            } else {
                                                if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.containsLetters(this.profileAttributes.get(i).getValue().toString())) {
                                                        this.profileAttributes.get(i).setEnabled(true);
                                                    } else {
                                                        this.profileAttributes.get(i).setEnabled(false);
                                                    }
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(true);
                                                }
                                            }
                                            break;
                                        // Email values are checked with
                                        // Validator.isEmailFormatLoose. An optional email that is
                                        // filled in but fails the check also blocks the save.
                                        case "email":
                                            if (this.profileAttributes.get(i).isMandatory()) {
                                                if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isEmailFormatLoose(this.profileAttributes.get(i).getValue().toString())) {
                                                        this.profileAttributes.get(i).setEnabled(true);
                                                    } else {
                                                        this.profileAttributes.get(i).setEnabled(false);
                                                    }
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(false);
                                                }
                                            } else {
                                                if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isEmailFormatLoose(this.profileAttributes.get(i).getValue().toString())) {
                                                        this.profileAttributes.get(i).setEnabled(true);
                                                    } else {
                                                        this.profileAttributes.get(i).setEnabled(false);
                                                    }
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(true);
                                                }
                                            }
                                            break;

                                        // These named text fields, and any other TEXT name, need
                                        // only pass Validator.isNotEmpty once filled in.
                                        case "title":
                                        case "employeeid":
                                        case "costcenter":
                                        case "preferredname":
                                        case "signupcode":
                                        case "division":
                                            if (this.profileAttributes.get(i).isMandatory()) {
                                                if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isNotEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                        this.profileAttributes.get(i).setEnabled(true);
                                                    } else {
                                                        this.profileAttributes.get(i).setEnabled(false);
                                                    }
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(false);
                                                }
                                            } else {
                                                if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isNotEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                        this.profileAttributes.get(i).setEnabled(true);
                                                    } else {
                                                        this.profileAttributes.get(i).setEnabled(false);
                                                    }
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(true);
                                                }
                                            }
                                            break;

                                        default:
                                            if (this.profileAttributes.get(i).isMandatory()) {
                                                if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isNotEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                        this.profileAttributes.get(i).setEnabled(true);
                                                    } else {
                                                        this.profileAttributes.get(i).setEnabled(false);
                                                    }
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(false);
                                                }
                                            } else {
                                                if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isNotEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                        this.profileAttributes.get(i).setEnabled(true);
                                                    } else {
                                                        this.profileAttributes.get(i).setEnabled(false);
                                                    }
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(true);
                                                }
                                            }
                                            break;
                                    }
                                }
                                break;

                            case "TEXTAREA":
                                if (this.profileAttributes.get(i).isMandatory()) {
                                    if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isNotEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                            this.profileAttributes.get(i).setEnabled(true);
                                        } else {
                                            this.profileAttributes.get(i).setEnabled(false);
                                        }
                                    } else {
                                        this.profileAttributes.get(i).setEnabled(false);
                                    }
                                } else {
                                    if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isNotEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                            this.profileAttributes.get(i).setEnabled(true);
                                        } else {
                                            this.profileAttributes.get(i).setEnabled(false);
                                        }
                                    } else {
                                        this.profileAttributes.get(i).setEnabled(true);
                                    }
                                }
                                break;

                            // Phone values are checked with Validator.isValidPasswordLength. The
                            // branch for the name phone and the branch for any other name apply
                            // the same rule.
                            case "PHONE":
                                if (!TextUtils.isEmpty(this.profileAttributes.get(i).getAttributeName())) {
                                    if (this.profileAttributes.get(i).getAttributeName().equalsIgnoreCase("phone")) {
                                        if (this.profileAttributes.get(i).isMandatory()) {
                                            if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                if (Validator.isValidPasswordLength(this.profileAttributes.get(i).getValue().toString())) {
                                                    this.profileAttributes.get(i).setEnabled(true);
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(false);
                                                }
                                            } else {
                                                this.profileAttributes.get(i).setEnabled(false);
                                            }
                                        } else {
                                            if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                if (Validator.isValidPasswordLength(this.profileAttributes.get(i).getValue().toString())) {
                                                    this.profileAttributes.get(i).setEnabled(true);
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(false);
                                                }
                                            } else {
                                                this.profileAttributes.get(i).setEnabled(true);
                                            }
                                        }
                                    } else {
                                        if (this.profileAttributes.get(i).isMandatory()) {
                                            if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                if (Validator.isValidPasswordLength(this.profileAttributes.get(i).getValue().toString())) {
                                                    this.profileAttributes.get(i).setEnabled(true);
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(false);
                                                }
                                            } else {
                                                this.profileAttributes.get(i).setEnabled(false);
                                            }
                                        } else {
                                            if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                                if (Validator.isValidPasswordLength(this.profileAttributes.get(i).getValue().toString())) {
                                                    this.profileAttributes.get(i).setEnabled(true);
                                                } else {
                                                    this.profileAttributes.get(i).setEnabled(false);
                                                }
                                            } else {
                                                this.profileAttributes.get(i).setEnabled(true);
                                            }
                                        }
                                    }
                                }
                                break;
                            // Optional dropdown and radio rows always pass. A mandatory one fails
                            // unless its value is an Integer, so a null value or a value of
                            // another type marks it invalid.
                            case "DROPDOWN":
                            case "RADIO":
                                if (this.profileAttributes.get(i).isMandatory()) {
                                    if (this.profileAttributes.get(i).getValue() instanceof Integer) {
                                        if (this.profileAttributes.get(i).getValue() != Integer.valueOf(-1)) {
                                            this.profileAttributes.get(i).setEnabled(true);
                                        } else {
                                            this.profileAttributes.get(i).setEnabled(false);
                                        }
                                    } else {
                                        this.profileAttributes.get(i).setEnabled(false);
                                    }
                                } else {
                                    this.profileAttributes.get(i).setEnabled(true);
                                }
                                break;
                            case "DATE":
                                if (this.profileAttributes.get(i).isMandatory()) {
                                    if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isNotEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                            this.profileAttributes.get(i).setEnabled(true);
                                        } else {
                                            this.profileAttributes.get(i).setEnabled(false);
                                        }
                                    } else {
                                        this.profileAttributes.get(i).setEnabled(false);
                                    }
                                } else {
                                    if ((this.profileAttributes.get(i).getValue() != null) && !TextUtils.isEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isNotEmpty(this.profileAttributes.get(i).getValue().toString())) {
                                            this.profileAttributes.get(i).setEnabled(true);
                                        } else {
                                            this.profileAttributes.get(i).setEnabled(false);
                                        }
                                    } else {
                                        this.profileAttributes.get(i).setEnabled(true);
                                    }
                                }
                                break;
                            // A mandatory CHOICE row needs a non-empty ArrayList value. Any other
                            // list type, or a null value, fails. An optional CHOICE row always
                            // passes.
                            case "CHOICE":
                                if (this.profileAttributes.get(i).isMandatory()) {
                                    if ((this.profileAttributes.get(i).getValue() != null) && (this.profileAttributes.get(i).getValue() instanceof ArrayList<?>)) {
                                        if (((ArrayList<?>) this.profileAttributes.get(i).getValue()).size() > 0) {
                                            this.profileAttributes.get(i).setEnabled(true);
                                        } else {
                                            this.profileAttributes.get(i).setEnabled(false);
                                        }
                                    } else {
                                        this.profileAttributes.get(i).setEnabled(false);
                                    }
                                } else {
                                    this.profileAttributes.get(i).setEnabled(true);
                                }
                                break;
                        }
                    }

                    // Every row is redrawn after its check, whether or not its flag changed, so
                    // the adapter can show the new validity state. An exception part-way through
                    // the loop stops it and leaves the remaining rows unchecked.
                    this.attributeAdapter.notifyItemChanged(i);
                }
            }
        } catch (Exception ex) {
            this.logException(ex);
        }
    }

    /**
     * Writes a picker's result back into the matching entry of the shared attribute list, notifies
     * that row, and scrolls to it. Any OK result with a request code not listed below shows a
     * cancelled toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_REPORTING_USER:
                    if (data != null) {
                        try {
                            // Only the first returned user is used. If that user is selected, the
                            // reportToUser row gets a single selected choice, the user id as its
                            // value, and the user object. If that user is not selected, or the
                            // list is empty, the row is cleared. Rows are matched by name,
                            // case-insensitively, and a null name throws and is logged.
                            ArrayList<UserData> users = data.getParcelableArrayListExtra("extra_user_list");

                            if ((users != null) && !users.isEmpty()) {
                                for (int i = 0; i < this.profileAttributes.size(); i++) {
                                    if (this.profileAttributes.get(i).getAttributeName().equalsIgnoreCase("reportToUser")) {
                                        if (users.get(0).isSelected()) {
                                            ArrayList<UserProfileAttribute> choices = new ArrayList<>();
                                            UserProfileAttribute choice = new UserProfileAttribute();
                                            choice.setSelected(true);
                                            choice.setAttributeLabel(Utilities.getUserName(users.get(0).getFirstName(), users.get(0).getLastName()));
                                            choice.setId(users.get(0).getId());
                                            choices.add(choice);
                                            if (this.profileAttributes.get(i).getChoices() != null) {
                                                // The old choices list is emptied in place before
                                                // the new list replaces it.
                                                this.profileAttributes.get(i).getChoices().clear();
                                            }
                                            this.profileAttributes.get(i).setChoices(choices);
                                            this.profileAttributes.get(i).setEnabled(true);
                                            this.profileAttributes.get(i).setValue(users.get(0).getId());
                                            this.profileAttributes.get(i).setUser(users.get(0));
                                            this.attributeAdapter.notifyItemChanged(i);
                                            this.editProfileRecycler.scrollToPosition(i);

                                        } else {
                                            this.profileAttributes.get(i).setChoices(null);
                                            this.profileAttributes.get(i).setValue(null);
                                            this.profileAttributes.get(i).setUser(null);
                                            this.profileAttributes.get(i).setDisplayValue(null);
                                            this.attributeAdapter.notifyItemChanged(i);
                                            this.editProfileRecycler.scrollToPosition(i);
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < this.profileAttributes.size(); i++) {
                                    if (this.profileAttributes.get(i).getAttributeName().equalsIgnoreCase("reportToUser")) {
                                        this.profileAttributes.get(i).setChoices(null);
                                        this.profileAttributes.get(i).setValue(null);
                                        this.profileAttributes.get(i).setUser(null);
                                        this.profileAttributes.get(i).setDisplayValue(null);
                                        this.attributeAdapter.notifyItemChanged(i);
                                        this.editProfileRecycler.scrollToPosition(i);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                    break;
                case REQ_CODE_MULTISELECT_PROFILE_ATTRIBUTE:
                    if (data != null) {
                        try {
                            // The returned attribute replaces the row with the same attribute id.
                            // Its value becomes the list of selected choice ids, and it is marked
                            // valid only if that list is non-empty. When the returned choices are
                            // null or empty, the value and flag come back as the picker set them.
                            UserProfileAttribute attribute = data.getParcelableExtra("extra_user_profile_attribute");

                            if (attribute != null) {
                                for (int i = 0; i < this.profileAttributes.size(); i++) {
                                    if (this.profileAttributes.get(i).getAttributeId() == attribute.getAttributeId()) {
                                        ArrayList<Integer> ids = new ArrayList<>();
                                        if ((attribute.getChoices() != null) && !attribute.getChoices().isEmpty()) {
                                            for (UserProfileAttribute choice : attribute.getChoices()) {
                                                if (choice.isSelected()) {
                                                    ids.add(choice.getId());
                                                }
                                            }

                                            if (!ids.isEmpty()) {
                                                attribute.setEnabled(true);
                                            } else {
                                                attribute.setEnabled(false);
                                            }
                                            attribute.setValue(ids);
                                        }

                                        this.profileAttributes.set(i, attribute);
                                        this.attributeAdapter.notifyItemChanged(i);
                                        this.editProfileRecycler.scrollToPosition(i);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                    break;
                case REQ_CODE_REPORT_TO_USER_PROFILE_ATTRIBUTE:
                    if (data != null) {
                        try {
                            // Handles a single-select return. Like the multi-select case, it
                            // replaces the row with the same id, but the value is one selected id,
                            // and the last selected choice wins. If no choice is selected, the
                            // value and flag are left as returned.
                            UserProfileAttribute attribute = data.getParcelableExtra("extra_user_profile_attribute");

                            if (attribute != null) {
                                for (int i = 0; i < this.profileAttributes.size(); i++) {
                                    if (this.profileAttributes.get(i).getAttributeId() == attribute.getAttributeId()) {
                                        int selId = 0;
                                        if ((attribute.getChoices() != null) && !attribute.getChoices().isEmpty()) {
                                            for (UserProfileAttribute choice : attribute.getChoices()) {
                                                if (choice.isSelected()) {
                                                    selId = choice.getId();
                                                    attribute.setValue(selId);
                                                    attribute.setEnabled(true);
                                                }
                                            }
                                        }

                                        this.profileAttributes.set(i, attribute);
                                        this.attributeAdapter.notifyItemChanged(i);
                                        this.editProfileRecycler.scrollToPosition(i);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                    break;
                case REQ_CODE_SELECT_LOCATION:
                    if (data != null) {
                        try {
                            // The row is found by the attribute id that the location picker sends
                            // back, which defaults to 0 when the extra is missing. Only the first
                            // location is used: when selected, it becomes the row's single choice
                            // and value. When not selected, the choices are emptied and the value
                            // is nulled, with the flag left unchanged.
                            ArrayList<Location> locations = data.getParcelableArrayListExtra("extra_location_list");
                            int attributeId = data.getIntExtra("extra_location_selected_item_attribute_id", 0);

                            if ((locations != null) && !locations.isEmpty()) {
                                for (int i = 0; i < this.profileAttributes.size(); i++) {
                                    if (this.profileAttributes.get(i).getAttributeId() == attributeId) {
                                        if (locations.get(0).isSelected()) {
                                            ArrayList<UserProfileAttribute> choices = new ArrayList<>();
                                            UserProfileAttribute choice = new UserProfileAttribute();
                                            choice.setSelected(true);
                                            choice.setAttributeLabel(locations.get(0).getName());
                                            choice.setId(locations.get(0).getId());
                                            choices.add(choice);
                                            if (this.profileAttributes.get(i).getChoices() != null) {
                                                this.profileAttributes.get(i).getChoices().clear();
                                            }
                                            this.profileAttributes.get(i).setEnabled(true);
                                            this.profileAttributes.get(i).setChoices(choices);
                                            this.profileAttributes.get(i).setValue(locations.get(0).getId());
                                            this.attributeAdapter.notifyItemChanged(i);
                                            this.editProfileRecycler.scrollToPosition(i);
                                        } else {
                                            if (this.profileAttributes.get(i).getChoices() != null) {
                                                this.profileAttributes.get(i).getChoices().clear();
                                            }
                                            this.profileAttributes.get(i).setValue(null);
                                            this.attributeAdapter.notifyItemChanged(i);
                                            this.editProfileRecycler.scrollToPosition(i);
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < this.profileAttributes.size(); i++) {
                                    if (this.profileAttributes.get(i).getAttributeId() == attributeId) {
                                        this.profileAttributes.get(i).setChoices(null);
                                        this.profileAttributes.get(i).setValue(null);
                                        this.attributeAdapter.notifyItemChanged(i);
                                        this.editProfileRecycler.scrollToPosition(i);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                    break;
                case REQ_CODE_SELECT_DEPARTMENT:
                    if (data != null) {
                        try {
                            // Departments are read from the extra named extra_location_list, while
                            // the attribute id has its own department key. The handling otherwise
                            // mirrors the location case, except that clearing also resets the
                            // display value.
                            ArrayList<Department> departments = data.getParcelableArrayListExtra("extra_location_list");
                            int attributeId = data.getIntExtra("extra_department_selected_item_attribute_id", 0);

                            if ((departments != null) && !departments.isEmpty()) {
                                for (int i = 0; i < this.profileAttributes.size(); i++) {
                                    if (this.profileAttributes.get(i).getAttributeId() == attributeId) {
                                        if (departments.get(0).isSelected()) {
                                            ArrayList<UserProfileAttribute> choices = new ArrayList<>();
                                            UserProfileAttribute choice = new UserProfileAttribute();
                                            choice.setSelected(true);
                                            choice.setAttributeLabel(departments.get(0).getName());
                                            choice.setId(departments.get(0).getId());
                                            choices.add(choice);
                                            if (this.profileAttributes.get(i).getChoices() != null) {
                                                this.profileAttributes.get(i).getChoices().clear();
                                            }
                                            this.profileAttributes.get(i).setChoices(choices);
                                            this.profileAttributes.get(i).setEnabled(true);
                                            this.profileAttributes.get(i).setValue(departments.get(0).getId());
                                            this.attributeAdapter.notifyItemChanged(i);
                                            this.editProfileRecycler.scrollToPosition(i);
                                        } else {
                                            this.profileAttributes.get(i).setChoices(null);
                                            this.profileAttributes.get(i).setValue(null);
                                            this.profileAttributes.get(i).setDisplayValue(null);
                                            this.attributeAdapter.notifyItemChanged(i);
                                            this.editProfileRecycler.scrollToPosition(i);
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < this.profileAttributes.size(); i++) {
                                    if (this.profileAttributes.get(i).getAttributeId() == attributeId) {
                                        this.profileAttributes.get(i).setChoices(null);
                                        this.profileAttributes.get(i).setValue(null);
                                        this.profileAttributes.get(i).setDisplayValue(null);
                                        this.attributeAdapter.notifyItemChanged(i);
                                        this.editProfileRecycler.scrollToPosition(i);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }
                    break;
                default:
                    Toast.makeText(this, getString(StringResourceIds.cancelled), Toast.LENGTH_SHORT).show();
                    break;
            }

        } else {
            // Any result that is not OK, including a cancel, clears AppPreferences.profileChanged
            // and returns before calling super.
            AppPreferences.profileChanged = false;
            return;
        }

        // super runs only after an OK result has been handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the single path or URL in a one-item MediaData list and opens DragToDismissActivity,
     * passing profileImage as the view it starts from. An empty string does nothing, and failures
     * are logged.
     */
    public final void openImagePreview(String media) {
        try {
            if (!TextUtils.isEmpty(media)) {
                ArrayList<MediaData> arrMediaItems = new ArrayList<>();
                MediaData mediaData = new MediaData();
                mediaData.setType(1);
                mediaData.setPath(media);

                arrMediaItems.add(mediaData);

                DragToDismissActivity.start(this, arrMediaItems, 1, 0, this.profileImage);
            }
        } catch (Exception ex) {
            this.logException(ex);
        }
    }

    /**
     * Builds the upload dialog from uploadMediaTypes, which applyUploadedMedia has just filled
     * with signed URLs and media ids. The dialog is stored in uploadDialog so that onMediaUploaded
     * and onUploadFailed can close it or change it. A constructor exception is only printed before
     * show is called.
     */
    public final void showUploadDialog() {
        try {
            uploadDialog = new UploadProgressDialog(this, uploadMediaTypes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        uploadDialog.show();
    }



}
