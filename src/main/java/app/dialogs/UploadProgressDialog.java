/*
 * Non-cancellable dialog window that lists media uploads in a RecyclerView and lets the user close
 * it and stop them. The constructor rejects a missing or empty list. onCreate, which runs when the
 * dialog is first shown, removes the title bar, sets the layout, sizes the window to the full
 * display width and binds the list to MediaUploadAdapter. The close icon dismisses the dialog and
 * asks each upload row that currently has a view holder to cancel.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content2.MediaUploadAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.cybenex.content.new_models.UploadMediaType;

import app.util.ClickListenerWrapper;

import java.util.ArrayList;

public class UploadProgressDialog extends Dialog implements View.OnClickListener {


    public AppCompatActivity activity;


    public LinearLayoutManager layoutManager;

    public ArrayList<UploadMediaType> mediaList;

    public RecyclerView recyclerView;
    public ImageView ivClose;

    /**
     * Throws a checked Exception, naming this class, for a null or empty list, so callers must
     * catch it.
     */
    public UploadProgressDialog(AppCompatActivity activity, ArrayList<UploadMediaType> mediaList) throws Exception {
        super(activity);
        if (mediaList == null || mediaList.isEmpty())
            throw new Exception(String.format("List is Empty at %1$s", UploadProgressDialog.class.getName()));
        this.activity = activity;
        this.mediaList = mediaList;


    }

    /**
     * ivClose is found in initViews during onCreate, so this works only after the dialog has been
     * shown.
     */
    public void setCloseVisible(boolean isVisible) {
        if (isVisible) {
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.GONE);
        }
    }

    /**
     * Width of the default display in pixels, used as the window width.
     */
    public final int getDisplayWidth() throws Exception {
        Point displaySize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        return displaySize.x;
    }

    public final void initViews() throws Exception {
        TextView tvTitle = findViewById(ViewIds.tvTitle);
        ivClose = findViewById(ViewIds.ivClose);

        recyclerView = findViewById(ViewIds.rvProgress);

        layoutManager = new LinearLayoutManager(activity);

        MediaUploadAdapter mediaUploadAdapter = new MediaUploadAdapter(activity, mediaList);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mediaUploadAdapter);

        ivClose.setOnClickListener(new ClickListenerWrapper(this));

    }

    public final void setupWindow() throws Exception {
        // Clears the window's default background and stretches the window to the display width,
        // with the height wrapping the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(getDisplayWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        if (view == ivClose) {
            // Dismisses first, then stops the uploads.
            dismiss();

            // cancel further uploading
            try {
                if (recyclerView != null) {
                    // Only bound rows have view holders, so an off-screen row returns null and
                    // is skipped.
                    for (int index = 0; index < recyclerView.getAdapter().getItemCount(); index++) {
                        MediaUploadAdapter.MediaUploadViewHolder mediaUploadViewHolder = (MediaUploadAdapter.MediaUploadViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
                        if (mediaUploadViewHolder != null)
                            mediaUploadViewHolder.uploadItem.cancelUpload();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The no-title feature must be requested before setContentView, because Window refuses
            // feature requests once content is set.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(LayoutIds.dialog_progresslist);
            // Back presses and outside taps do not close it, which leaves the close icon to do so.
            setCancelable(false);

            setupWindow();

            initViews();
        } catch (Exception ex) {
            // A failure here is only printed, and the dialog keeps whatever was set up before it.
            ex.printStackTrace();
        }
    }
}
