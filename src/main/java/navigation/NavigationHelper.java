package navigation;

import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens the system document picker for an activity and hands the picked documents, as
 * PickedItems, to the callback set with setOnFileSelected, together with the request code the
 * picker was opened with. Made before the activity starts (e.g. as a field), its result survives
 * the activity being recreated; made later, it registers with the activity's result registry
 * directly.
 */
public class NavigationHelper {

    public interface OnFileSelected {
        void onFileSelected(int requestCode, List<PickedItem> files);
    }

    /**
     * Static so every helper registered late gets its own registry key; it only grows.
     */
    private static int helperCount = 0;

    private final ComponentActivity activity;
    private final ActivityResultLauncher<String[]> singlePicker;
    private final ActivityResultLauncher<String[]> multiplePicker;
    private OnFileSelected onFileSelected;
    private int requestCode;

    public NavigationHelper(ComponentActivity activity) {
        this.activity = activity;
        // A cancelled single pick gives a null uri, delivered as an empty list.
        ActivityResultCallback<Uri> onSingle = uri -> deliver(uri != null ? Collections.singletonList(uri) : Collections.<Uri>emptyList());
        ActivityResultCallback<List<Uri>> onMultiple = this::deliver;
        // registerForActivityResult throws once the activity is STARTED, so helpers made later
        // register with the registry directly.
        if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            singlePicker = activity.registerForActivityResult(new ActivityResultContracts.OpenDocument(), onSingle);
            multiplePicker = activity.registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), onMultiple);
        } else {
            ActivityResultRegistry registry = activity.getActivityResultRegistry();
            // Each key names one pair of launchers in the activity's registry.
            String key = "navigation_helper_" + (helperCount++);
            singlePicker = registry.register(key + "_single", new ActivityResultContracts.OpenDocument(), onSingle);
            multiplePicker = registry.register(key + "_multiple", new ActivityResultContracts.OpenMultipleDocuments(), onMultiple);
        }
    }

    public void setOnFileSelected(OnFileSelected onFileSelected) {
        this.onFileSelected = onFileSelected;
    }

    /** No MIME types means any file may be picked. */
    public void openFilePicker(int requestCode, boolean allowMultiple, String... mimeTypes) {
        // Only the latest request code is kept; opening again before a result arrives relabels the
        // earlier result.
        this.requestCode = requestCode;
        String[] types = mimeTypes == null || mimeTypes.length == 0 ? new String[]{"*/*"} : mimeTypes;
        (allowMultiple ? multiplePicker : singlePicker).launch(types);
    }

    /** A cancelled picker gives an empty list. */
    private void deliver(List<Uri> uris) {
        // With no callback set, the result is dropped.
        if (onFileSelected == null) {
            return;
        }
        List<PickedItem> files = new ArrayList<>();
        if (uris != null) {
            for (Uri uri : uris) {
                // Each PickedItem queries the content resolver on this thread.
                files.add(new PickedItem(activity, uri));
            }
        }
        onFileSelected.onFileSelected(requestCode, files);
    }
}
