package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.res.StringResourceIds;

/**
 * Lets the user pick how to share an item when both ways are open: inside the app, to the feed
 * (recognizeContent), or outside it as a link (unrecognizeContent). The host sets itself as the
 * listener right after show(); the dialog closes once a choice is made.
 */
public class ShareDialogFragment extends DialogFragment {

    public interface ShareDialogListener {
        /** Share inside the app (to the feed). */
        void recognizeContent();

        /** Share outside the app as plain text with the item's link. */
        void unrecognizeContent();
    }

    /**
     * Set this right after show(). It is not saved in the arguments, so a recreated dialog starts
     * without a listener.
     */
    public ShareDialogListener listener;

    public static ShareDialogFragment newInstance() {
        return new ShareDialogFragment();
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The order matters: index 0 calls recognizeContent, and any other index calls
        // unrecognizeContent.
        CharSequence[] options = {
                getString(StringResourceIds.title_internal_share),
                getString(StringResourceIds.title_external_share)
        };
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringResourceIds.title_share_to)
                .setItems(options, (dialog, which) -> {
                    // A listener lost with a configuration change leaves the choice unanswered.
                    if (listener != null) {
                        if (which == 0) {
                            listener.recognizeContent();
                        } else {
                            listener.unrecognizeContent();
                        }
                    }
                    // The dialog is dismissed even when no listener received the choice.
                    dismiss();
                })
                .create();
    }
}
