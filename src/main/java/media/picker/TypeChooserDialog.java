package media.picker;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks which kind of media to pick when a picker call allows several; the choice goes to the
 * listener and the dialog closes.
 */
public class TypeChooserDialog {

    public interface TypeChooserListener {
        void onTypeSelected(MediaPicker.MediaType type);
    }

    private final AlertDialog dialog;

    public TypeChooserDialog(Activity activity, final MediaPicker.MediaType[] types, final TypeChooserListener listener) {
        // Labels follow the order of types, so the clicked index picks the matching type.
        String[] labels = new String[types.length];
        for (int i = 0; i < types.length; i++) labels[i] = labelOf(types[i]);
        dialog = new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The dialog closes before the listener runs.
                        d.dismiss();
                        listener.onTypeSelected(types[which]);
                    }
                })
                .create();
    }

    /** "IMAGE_VIDEO" reads as "Image / video", "PICK_AUDIO_WITH_RECORDER" as "Pick audio with recorder". */
    private static String labelOf(MediaPicker.MediaType type) {
        // IMAGE_VIDEO is lowercased to image_video, then _video becomes " / video", giving "image
        // / video" before capitalising.
        String text = type.name().toLowerCase().replace("_video", " / video").replace('_', ' ');
        // Enum names are never empty, so charAt(0) always has a character.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }
}
