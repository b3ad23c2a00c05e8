/*
 * Opens the recorder screen in single-choice audio mode, passing only the widget and the
 * callbacks.
 */
package pickerbuilder;

import android.content.Context;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.app.album.RecorderActivity;

import java.util.ArrayList;

import loader.AlbumLoadTask;

/** Opens the recorder screen; the recorded clip comes back as a one-element list. */
public class AudioRecorderBuilder extends PickerBuilder<AudioRecorderBuilder, ArrayList<AudioFile>> {

    public AudioRecorderBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Callbacks reach the recorder screen through its static fields, copied at start. So
        // onResult and onCancel must be set before start is called.
        RecorderActivity.audioResultCallback = resultCallback;
        RecorderActivity.cancelCallback = cancelCallback;
        launch(RecorderActivity.class, AlbumLoadTask.FUNCTION_AUDIO, CHOICE_SINGLE);
    }
}
