/*
 * Collects the three parts of a recognition and posts them. Users come back from the user picker
 * through onActivityResult. The type list is loaded by RecognitionTypeViewModel and opened in a
 * chooser, and the pick is confirmed by a dialog that calls onRecognitionSubmitted. submit checks
 * all three parts before handing a request to ContentViewModel, whose status, error and content
 * live data drive the loading state, the error handling and the closing of the screen.
 */
package com.cybenex.content.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.network.LoadingState;
import com.cybenex.users.activities.UserListActivity;

import java.util.ArrayList;
import java.util.List;

import app.content3.ContentViewModel;
import app.content3.RecognitionTypeViewModel;
import app.content3.RecognitionTypeViewModelFactory;
import app.dialogs.RecognitionDialog;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

/**
 * Gives a recognition: the user picks who is recognized (UserListActivity in PICK mode), a
 * recognition type (from the server's list, confirmed in RecognitionDialog) and writes a message;
 * submit sends POST recognition. Intent.EXTRA_TITLE, when given, is the toolbar title. The screen
 * closes with RESULT_OK once the server has created the recognition.
 */
public class HEPostRecognition extends BaseActivity<ContentViewModel> implements RecognitionDialog.RecognitionListener {

    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    public static final int REQUEST_PICK_USERS = 301;

    public TextView usersView;
    public TextView typeView;
    public EditText messageInput;
    public Button submitButton;
    /**
     * Sent to the picker each time it opens and replaced as a whole by the list it returns; empty
     * until the first pick.
     */
    public ArrayList<UserData> selectedUsers = new ArrayList<>();
    /**
     * Null until a type is confirmed in the dialog; submit refuses to post while it is null.
     */
    public RecognitionTemplet selectedType;
    /**
     * Empty until the type view model delivers a list; onClick uses this emptiness to choose
     * between loading and showing the chooser.
     */
    public List<RecognitionTemplet> types = new ArrayList<>();
    public RecognitionTypeViewModel typeViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        setupToolbarWithBack(!TextUtils.isEmpty(title) ? title : getString(StringResourceIds.title_post_recognition));

        usersView = findViewById(ViewIds.tvSelectedUsers);
        typeView = findViewById(ViewIds.tvRecognitionTitle);
        messageInput = findViewById(ViewIds.etPostText);
        submitButton = findViewById(ViewIds.btnSubmit);
        usersView.setText(StringResourceIds.who_do_you_want_to_recognize);
        typeView.setText(StringResourceIds.select_recognition);
        usersView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        typeViewModel = ViewModelProviders.of(this, new RecognitionTypeViewModelFactory(getApplication(), getIntent().getExtras()))
                .get(RecognitionTypeViewModel.class);
        // Every non-null list replaces types and opens the chooser at once. So the first tap on
        // the type view loads the list, and the chooser appears when the list arrives.
        typeViewModel.getTypes().observe(this, loaded -> {
            if (loaded != null) {
                types = loaded;
                showTypeChooser();
            }
        });
        typeViewModel.getError().observe(this, this::handleError);

        // Disabling submit while the status is LOADING keeps a second tap from sending the same
        // recognition twice.
        viewModel.getStatus().observe(this, state -> setLoading(state == LoadingState.LOADING));
        viewModel.getPostError().observe(this, this::handleError);
        // A non-null content is the created recognition: the screen reports RESULT_OK to its
        // caller and closes.
        viewModel.getContent().observe(this, content -> {
            if (content != null) {
                Toast.makeText(this, StringResourceIds.post_submitted_successfully, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == usersView) {
            Bundle extras = new Bundle();
            extras.putString(UserListActivity.EXTRA_ACTION, UserListActivity.Mode.PICK.name());
            extras.putParcelableArrayList(UserListActivity.EXTRA_USER_LIST, selectedUsers);
            extras.putString("extra_hint_text", getString(StringResourceIds.select_user));
            // The picker answers through onActivityResult with this request code.
            UserListActivity.startForResult(this, extras, REQUEST_PICK_USERS);
        } else if (view == typeView) {
            if (types.isEmpty()) {
                // No types yet: load them, and the types observer opens the chooser when they
                // arrive.
                typeViewModel.loadTypes(0);
            } else {
                showTypeChooser();
            }
        } else if (view == submitButton) {
            submit();
        } else {
            // Clicks on any other view fall through to BaseActivity.
            super.onClick(view);
        }
    }

    /** Lists the types by title; the picked one is shown in RecognitionDialog to confirm. */
    public void showTypeChooser() {
        // A loaded but empty list ends here with a message instead of an empty dialog.
        if (types.isEmpty()) {
            Toast.makeText(this, StringResourceIds.empty_message_recogition_type, Toast.LENGTH_SHORT).show();
            return;
        }
        // titles is index-aligned with types, so the clicked position which maps straight back to
        // types.get(which).
        String[] titles = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            titles[i] = types.get(i).getTitle();
        }
        // Picking an entry does not select it yet; only the dialog's confirmation, through
        // onRecognitionSubmitted, sets selectedType.
        new AlertDialog.Builder(this)
                .setTitle(StringResourceIds.title_select_recognition)
                .setItems(titles, (dialog, which) ->
                        RecognitionDialog.newInstance(this, types.get(which)).show(getSupportFragmentManager(), "recognition_type"))
                .show();
    }

    @Override
    public void onRecognitionSubmitted(RecognitionTemplet recognitionTemplet) {
        selectedType = recognitionTemplet;
        typeView.setText(recognitionTemplet.getTitle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing intent leaves the current selection
        // and label unchanged.
        if (requestCode == REQUEST_PICK_USERS && resultCode == RESULT_OK && data != null) {
            ArrayList<UserData> picked = data.getParcelableArrayListExtra(UserListActivity.EXTRA_USER_LIST);
            // A missing list counts as no users, which restores the placeholder label.
            selectedUsers = picked != null ? picked : new ArrayList<>();
            if (selectedUsers.isEmpty()) {
                usersView.setText(StringResourceIds.who_do_you_want_to_recognize);
            } else {
                List<String> names = new ArrayList<>();
                for (UserData user : selectedUsers) {
                    names.add(user.getFullName());
                }
                // For example, two picked users show as their two full names joined by a comma and
                // a space.
                usersView.setText(TextUtils.join(", ", names));
            }
        }
    }

    /** Needs at least one user, a type and a message, checked in that order. */
    public void submit() {
        // Trimmed, so a message of only spaces counts as empty.
        String message = messageInput.getText().toString().trim();
        if (selectedUsers.isEmpty()) {
            Toast.makeText(this, StringResourceIds.select_at_least_one_user, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedType == null) {
            Toast.makeText(this, StringResourceIds.error_select_recognition, Toast.LENGTH_SHORT).show();
            return;
        }
        if (message.isEmpty()) {
            messageInput.setError(getString(StringResourceIds.description_compulsory));
            return;
        }
        // User ids go in the order the picker returned the users.
        List<Integer> userIds = new ArrayList<>();
        for (UserData user : selectedUsers) {
            userIds.add(user.getId());
        }
        ContentPostRequest request = new ContentPostRequest();
        // The post's title is the chosen type's title; the typed text becomes the description.
        request.setTitle(selectedType.getTitle());
        request.setDescription(message);
        request.setRecognitionTypeId(selectedType.getId());
        request.setUsers(userIds);
        // createRecognition sends POST recognition (createContent is the content post).
        viewModel.createRecognition(request);
    }

    @Override
    public Class<ContentViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_post_recognition;
    }

    @Override
    public void retryRequest() {
        // Retry re-runs the full check on the current fields rather than resending the last
        // request.
        submit();
    }

    @Override
    public void setLoading(boolean loading) {
        // The inherited progress bar is used only when present; the submit button is toggled in
        // either case.
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        submitButton.setEnabled(!loading);
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onReconnecting() {
    }
}
