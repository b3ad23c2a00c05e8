/*
 * Opens the audio screen through the shared audio launch path, with the limit fixed at 1 and
 * single choice.
 */
package pickerbuilder;

import android.content.Context;

import com.cybenex.hemediapicker.album.AudioFile;

import java.util.ArrayList;

/** Legacy audio picker: one clip per pick, optionally with the recorder button. */
public class AudioSinglePickerBuilder extends PickerBuilder<AudioSinglePickerBuilder, ArrayList<AudioFile>> {

    public AudioSinglePickerBuilder(Context context) {
        super(context);
    }

    public AudioSinglePickerBuilder withRecorder(boolean withRecorder) {
        extras.putBoolean("KEY_INPUT_ALLOW_RECORDER", withRecorder);
        return this;
    }

    @Override
    public void start() {
        // The fixed 1 means at most one clip can be chosen per pick.
        AudioPickerBuilder.startAudio(this, 1, CHOICE_SINGLE);
    }
}
