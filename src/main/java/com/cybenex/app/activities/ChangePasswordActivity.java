/*
 * Builds a change-password form in code with three masked fields, a button and a hidden progress
 * bar, and hands a checked request to ChangePasswordViewModel. submit runs the local checks and
 * stops at the first one that fails, showing a toast. Observers on the view model drive the
 * screen: the loading state toggles the busy display, any result shows a success toast and closes
 * the screen, and an error opens a dialog.
 */
package com.cybenex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.app.model.ChangePasswordRequestModel;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;

import app.res.StringResourceIds;
import app.util.Validator;
import app.viewmodel2.ChangePasswordViewModel;
import app.viewmodel2.ChangePasswordViewModelFactory;

import errors.ErrorEvent;

/**
 * Change the signed-in user's password: old password, new password and its confirmation, checked
 * on the device (all given, new one long enough, confirmation equal, differs from the old one) and
 * then sent by ChangePasswordViewModel (encrypted with the hub's key, user/reset-password). Closes
 * on success; a refusal shows the server's message.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText confirmPasswordView;
    private Button updateButton;
    private ProgressBar progressBar;
    private ChangePasswordViewModel viewModel;

    /**
     * Starts this screen from the given activity; it needs no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringResourceIds.change_password);
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels with the screen density, so a density of 2.0 gives 32 px on
        // each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        oldPasswordView = addPasswordField(content, StringResourceIds.old_password);
        newPasswordView = addPasswordField(content, StringResourceIds.new_password);
        confirmPasswordView = addPasswordField(content, StringResourceIds.confirm_password);
        updateButton = new Button(this);
        updateButton.setText(StringResourceIds.update_password);
        updateButton.setOnClickListener(v -> submit());
        content.addView(updateButton);
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar);
        setContentView(content);
        // The factory receives the application, this activity and the intent extras, which may be
        // null. Because the provider is scoped to this activity, a recreated activity gets the
        // same view model back.
        viewModel = ViewModelProviders.of(this, new ChangePasswordViewModelFactory(getApplication(), this, getIntent().getExtras()))
                .get(ChangePasswordViewModel.class);
        // Only LOADING counts as busy; every other state hides the bar and enables the button
        // again.
        viewModel.getLoadingState().observe(this, state -> setBusy(state == LoadingState.LOADING));
        // Any emitted response is taken as success, and its content is not read.
        viewModel.getChangePasswordResult().observe(this, response -> {
            toast(getString(StringResourceIds.password_update_success));
            finish();
        });
        viewModel.getError().observe(this, error -> {
            // An ErrorEvent is unwrapped to its cause before the lookup. The returned array must
            // hold at least two entries: index 0 becomes the dialog title and index 1 its message.
            String[] message = ActionHelper.getErrorMessages(this, error instanceof ErrorEvent ? error.getCause() : error);
            new AlertDialog.Builder(this).setTitle(message[0]).setMessage(message[1])
                    .setPositiveButton(StringResourceIds.ok, null).show();
        });
    }

    private EditText addPasswordField(LinearLayout content, int hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        // The password variation masks the typed characters.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    private void submit() {
        String oldPassword = oldPasswordView.getText().toString();
        String newPassword = newPasswordView.getText().toString();
        String confirmPassword = confirmPasswordView.getText().toString();
        // Only the first failing check is reported. The order is: an empty old password or a new
        // one of invalid length, then a confirmation that does not match, then a new password
        // equal to the old one. For example, old "secret1", new "secret1" and confirm "secret1"
        // pass the first two checks if the length is valid and stop at the third.
        if (TextUtils.isEmpty(oldPassword) || !Validator.isValidPasswordLength(newPassword)) {
            toast(getString(StringResourceIds.password_not_valid));
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            toast(getString(StringResourceIds.password_should_be_same));
            return;
        }
        if (newPassword.equals(oldPassword)) {
            toast(getString(StringResourceIds.old_and_new_password_should_not_be_same));
            return;
        }
        // This point is reached only when every check has passed.
        ChangePasswordRequestModel request = new ChangePasswordRequestModel();
        request.setOldPassword(oldPassword);
        request.setNewPassword(newPassword);
        request.setConfirmPassword(confirmPassword);
        request.setEncrypted(false);
        viewModel.changePassword(request);
    }

    private void setBusy(boolean busy) {
        // The button is disabled while busy, so a second tap cannot send another request during a
        // call.
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        updateButton.setEnabled(!busy);
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes the screen, the same as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
