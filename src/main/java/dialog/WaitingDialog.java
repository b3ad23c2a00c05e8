package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybenex.hemediapicker.album.api.widget.Widget;

/**
 * Non-cancelable progress dialog shown while picked media are converted or thumbnailed.
 */
public class WaitingDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView messageView;

    public WaitingDialog(Context context) {
        super(context);
        // Neither back nor a touch outside closes it. The owner has to dismiss it when the work
        // ends.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 24dp in pixels, for example 72 at density 3.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        // Left padding only, to separate the text from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);
        // A transparent window, so only the white layout shows and not the default dialog frame.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Spins in the widget's toolbar colour. */
    public void applyWidget(Widget widget) {
        // Without a widget, the spinner keeps its default colour.
        if (widget != null) progressBar.setIndeterminateTintList(ColorStateList.valueOf(widget.getToolBarColor()));
    }

    public void showMessage(int messageId) {
        messageView.setText(messageId);
    }
}
