/*
 * Shows a modal yes/no dialog whose title, description and button labels are given at
 * construction, and reports the choice through an AlertDialogListener. onCreate builds the window,
 * then bindViews fetches the widgets into fields and bindContent fills them, so bindContent must
 * run after bindViews. Empty or null texts hide the title or description, and empty button labels
 * fall back to string resources read through the stored activity. Either button calls the listener
 * first and then dismisses the dialog.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.util.Utilities;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

public class CustomAlertDialog extends Dialog {
    public Button okButton, cancelButton, singleOkButton;
    public TextView titleView, descriptionView;
    public String title, description, okText, cancelText;
    public AlertDialogListener listener;
    public Activity activity;
    public boolean showCancel = true;

    /**
     * Uses the defaults: the cancel button is shown and the standard yes/no labels apply.
     */
    public CustomAlertDialog(Activity activity, String title, String description, AlertDialogListener listener) {
        super(activity);
        resolveActivity(activity);
        this.listener = listener;
        this.title = title;
        this.description = description;
    }

    public CustomAlertDialog(Activity activity, String title, String description, AlertDialogListener listener, boolean showCancel, String okText, String cancelText) {
        super(activity);
        resolveActivity(activity);
        this.listener = listener;
        this.title = title;
        this.description = description;
        this.showCancel = showCancel;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    /**
     * Stores the context only when it is an Activity; a null argument leaves activity unset, and
     * the later screen-width and label lookups read that field.
     */
    public final void resolveActivity(Context context) {
        try {
            if (context instanceof Activity) {
                this.activity = (Activity) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.he_custom_alert_dialog);
        // The dialog cannot be closed by the back key or an outside touch, so only the two buttons
        // end it.
        setCancelable(false);

        // Takes 90 percent of the display width, truncated to int; a 1080-pixel screen gives 972
        // pixels.
        int width = (int)(getScreenWidth() * 0.9);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        bindViews();
        bindContent();
    }

    public int getScreenWidth() {
        Point point = new Point();
        // Reads the default display size in pixels through the activity's window manager.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point.x;
    }

    public final void bindViews() {
        titleView = findViewById(ViewIds.tvTitle);
        descriptionView = findViewById(ViewIds.tvDescription);
        LinearLayout okCancelLayout = findViewById(ViewIds.llOkCancel);
        singleOkButton = findViewById(ViewIds.btnSingleOk);
        Button remindLaterButton = findViewById(ViewIds.btnRemindLater);
        cancelButton = findViewById(ViewIds.btnCancel);
        okButton = findViewById(ViewIds.btnOk);
        // The single OK button is always hidden; this dialog uses the separate ok and cancel pair.
        singleOkButton.setVisibility(View.GONE);
    }

    public final void bindContent() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Hiding cancel leaves ok as the only way out, since the dialog is not cancelable.
        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        } else {
            okButton.setText(activity.getString(StringResourceIds.yes));
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setText(activity.getString(StringResourceIds.no));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the listener throws, dismiss is skipped and the exception is only logged,
                // leaving the dialog open.
                try {
                    if (listener != null) listener.onCancel();
                    dismiss();
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (listener != null) listener.onConfirm();
                    dismiss();
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });
    }
}
