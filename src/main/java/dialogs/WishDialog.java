package dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cybenex.base.model.UserData;
import com.cybenex.util.Utilities;

/**
 * Dialog for sending a wish (a comment) to the person of a birthday or work anniversary: the
 * person's name, a text box and a send button. The listener posts the comment; the host shows
 * progress with showLoader / hideLoader and closes the dialog when the comment is saved.
 */
public class WishDialog extends DialogFragment {

    /**
     * Posts the comment. Whatever it throws is only logged by submit, and the dialog stays open
     * with the text kept.
     */
    public interface Listener {
        void onCommentSubmitted(String comment) throws Exception;
    }

    private static final String EXTRA_USER = "extra_user";

    private Listener listener;
    private EditText commentView;
    private Button sendButton;
    private ProgressBar progressBar;

    /**
     * The user travels in the arguments, so the name survives the fragment being recreated.
     */
    public static WishDialog newInstance(UserData user) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_USER, user);
        WishDialog dialog = new WishDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener is only held in a field and is not kept in the arguments. After recreation it
     * is null until set again, and sending does nothing.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        // With no arguments or no user, the name line stays blank.
        UserData user = getArguments() != null ? getArguments().getParcelable(EXTRA_USER) : null;
        TextView nameView = new TextView(requireContext());
        nameView.setTextSize(18);
        if (user != null) {
            nameView.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        }
        root.addView(nameView);

        commentView = new EditText(requireContext());
        commentView.setMinLines(2);
        root.addView(commentView);

        progressBar = new ProgressBar(requireContext());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        sendButton = new Button(requireContext());
        sendButton.setText(android.R.string.ok);
        sendButton.setOnClickListener(v -> submit());
        root.addView(sendButton);
        return root;
    }

    private void submit() {
        // Trimmed, so a text of only spaces counts as empty.
        String comment = commentView.getText().toString().trim();
        // An empty comment or a missing listener sends nothing, and the tap is silently ignored.
        if (TextUtils.isEmpty(comment) || listener == null) {
            return;
        }
        try {
            listener.onCommentSubmitted(comment);
        } catch (Exception e) {
            // The error is only logged. Closing and hiding the loader are left to the host.
            Utilities.Log(e);
        }
    }

    public void showLoader() {
        // progressBar is null before onCreateView, so a call made before the view exists is
        // ignored.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoader() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** Locks or unlocks the text box and the send button (while a comment is being posted). */
    public void setEnabled(boolean enabled) {
        // commentView and sendButton are created together in onCreateView, so one check covers
        // both.
        if (commentView != null) {
            commentView.setEnabled(enabled);
            sendButton.setEnabled(enabled);
        }
    }
}
