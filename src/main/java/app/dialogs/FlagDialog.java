/*
 * Bottom-sheet dialog for flagging a comment, a user or another target, with an optional comment
 * of up to 500 characters. newInstance stores the target kind by name and onCreate restores it.
 * initComponents then picks the title and message for that kind and wires the character counter
 * and the Send button. A Send tap rejects text that is only whitespace; otherwise it dismisses the
 * sheet and passes the trimmed comment to FlagListener.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import app.util.ClickListenerWrapper;

import report.ReportTarget;

public class FlagDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements View.OnClickListener {

    public ReportTarget reportType;

    public AppCompatButton sendButton;
    public TextView tvTitle, tvMessage, tvCommentCount;
    public EditText tvComment;
    public FlagListener flagListener;
    public View rootView;

    public FlagDialog() {
        super();
    }

    /**
     * The enum travels through the Bundle as a string and onCreate maps it back with valueOf, so
     * this relies on ReportTarget's toString returning the constant name.
     */
    public static FlagDialog newInstance(ReportTarget reportType) {
        FlagDialog flagDialogFragment = new FlagDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_module", reportType.toString());
        flagDialogFragment.setArguments(bundle);
        return flagDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only when it implements FlagListener. Because onAttach
        // runs when the fragment attaches, it replaces a listener set earlier through setListener
        // if the host also implements the interface.
        if (context instanceof FlagListener) {
            flagListener = (FlagListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reportType = ReportTarget.valueOf(getArguments().getString("extra_module"));
        }
        setStyle(0, StyleIds.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.dialog_flag, container, false);
        // A failure while wiring views is logged, and the partly set-up view is still returned.
        try {
            initComponents();
        } catch (Exception e) {
            Utilities.Log(e);
        }

        return rootView;
    }

    public final void initComponents() throws Exception {
        tvTitle = rootView.findViewById(ViewIds.tvTitle);
        tvMessage = rootView.findViewById(ViewIds.tvMessage);
        tvComment = rootView.findViewById(ViewIds.etComment);
        tvCommentCount = rootView.findViewById(ViewIds.tvCount);
        sendButton = rootView.findViewById(ViewIds.ivSend);
        ThemeHelper.setButtonColors(sendButton, ThemeHelper.getButtonBackgroundColor(getActivity()), ThemeHelper.getButtonForegroundColor(getActivity()));

        // COMMENT and USER get their own texts, and any other target, including none, falls back
        // to the generic report texts.
        if (reportType != null && reportType == ReportTarget.COMMENT) {
            tvTitle.setText(getResources().getString(StringResourceIds.flag_comment));
            tvMessage.setText(getResources().getString(StringResourceIds.alert_message_comment_flag));
        } else if (reportType != null && reportType == ReportTarget.USER) {
            tvTitle.setText(getResources().getString(StringResourceIds.flag_user));
            tvMessage.setText(getResources().getString(StringResourceIds.alert_message_user_flag));
        } else {
            tvTitle.setText(getResources().getString(StringResourceIds.flag_report));
            tvMessage.setText(getResources().getString(StringResourceIds.alert_message_flag));
        }

        sendButton.setOnClickListener(new ClickListenerWrapper(this));

        tvComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter is hidden for an empty field and otherwise shows length/500. At 501
                // characters it reads 501/500 in red and Send is hidden, so an over-long comment
                // cannot be sent.
                if (charSequence.length() > 0) {
                    tvCommentCount.setVisibility(View.VISIBLE);
                } else {
                    tvCommentCount.setVisibility(View.GONE);
                }

                if (charSequence.length() <= 500) {
                    tvCommentCount.setText(charSequence.length() + "/500");
                    tvCommentCount.setTextColor(getContext().getResources().getColor(ColorIds.text_color));
                    sendButton.setVisibility(View.VISIBLE);
                } else if (charSequence.length() > 500) {
                    tvCommentCount.setTextColor(getResources().getColor(ColorIds.red));
                    tvCommentCount.setText(charSequence.length() + "/500");
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == sendButton) {
                // Only text that is non-empty yet all whitespace triggers the alert. An empty
                // field passes and submits an empty string.
                if (tvComment.getText().toString().length() > 0 && tvComment.getText().toString().trim().length() == 0) {
                    ActionHelper.showAlert(getContext(), getContext().getResources().getString(StringResourceIds.error),
                            getContext().getResources().getString(StringResourceIds.error_empty_flag),
                            getContext().getResources().getString(StringResourceIds.ok), "");
                } else {
                    // Dismisses before notifying. Any exception from onFlagSubmitted, which is
                    // declared to throw, lands in the catch below and is only logged.
                    dismiss();
                    flagListener.onFlagSubmitted(tvComment.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Lets an object other than the host receive the result; see onAttach for how the two sources
     * interact.
     */
    public void setListener(FlagListener flagListener) {
        this.flagListener = flagListener;
    }

    /**
     * Receives the trimmed comment, which may be empty.
     */
    public interface FlagListener {
        void onFlagSubmitted(String flagComment) throws Exception;
    }
}
