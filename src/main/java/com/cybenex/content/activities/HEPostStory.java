/*
 * Collects a story title and text and posts them to ContentViewModel, together with the category
 * ids from the launch intent. submit validates the trimmed fields and builds the request. The
 * model's status drives the loading state, its error goes to handleError, and a non-null created
 * content ends the screen. retryRequest re-runs submit, so a retry rereads and rechecks the
 * fields.
 */
package com.cybenex.content.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.network.LoadingState;

import java.util.ArrayList;

import app.content3.ContentViewModel;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

/**
 * Submits a story (a content post with a title and a text) through POST content. Extras:
 * Intent.EXTRA_TITLE for the toolbar (the menu's label) and "extra_categories", the list's
 * category ids, which the story is filed under. The screen closes with RESULT_OK once the server
 * has created the content.
 */
public class HEPostStory extends BaseActivity<ContentViewModel> {

    public EditText titleInput;
    public EditText storyInput;
    public Button submitButton;
    /**
     * Category ids from the launch intent, null when the caller sent none; passed unchanged into
     * each request.
     */
    public ArrayList<Integer> categories;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(android.content.Intent.EXTRA_TITLE);
        setupToolbarWithBack(!TextUtils.isEmpty(title) ? title : getString(StringResourceIds.post_story));
        // The extra is read as a Serializable and cast, so the caller must have put it as an
        // ArrayList of Integer.
        categories = (ArrayList<Integer>) getIntent().getSerializableExtra("extra_categories");

        titleInput = findViewById(ViewIds.etTitle);
        storyInput = findViewById(ViewIds.etPostText);
        submitButton = findViewById(ViewIds.btnSubmit);
        submitButton.setOnClickListener(this);

        // Disabling submit while LOADING keeps a second tap from posting the same story twice.
        viewModel.getStatus().observe(this, state -> setLoading(state == LoadingState.LOADING));
        viewModel.getPostError().observe(this, this::handleError);
        // A non-null content is the created story: report RESULT_OK and close.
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
        if (view == submitButton) {
            submit();
        } else {
            // Any other view is handled by BaseActivity.
            super.onClick(view);
        }
    }

    /** Both fields are required; the first empty one gets the error. */
    public void submit() {
        String title = titleInput.getText().toString().trim();
        String story = storyInput.getText().toString().trim();
        // Trimming first means a title of only spaces fails here. The story field is then not
        // checked until the title is filled.
        if (title.isEmpty()) {
            titleInput.setError(getString(StringResourceIds.title_compulsory));
            return;
        }
        if (story.isEmpty()) {
            storyInput.setError(getString(StringResourceIds.description_compulsory));
            return;
        }
        ContentPostRequest request = new ContentPostRequest();
        request.setTitle(title);
        request.setDescription(story);
        request.setCategoryIds(categories);
        // createContent sends POST content (createRecognition is the recognition post).
        viewModel.createContent(request);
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
        return LayoutIds.activity_post_story;
    }

    @Override
    public void retryRequest() {
        // Runs the same checks on the current fields before posting again.
        submit();
    }

    @Override
    public void setLoading(boolean loading) {
        // The inherited progress bar is used only when present; the button is toggled either way.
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
