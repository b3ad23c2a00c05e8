/*
 * Configures and opens the multi-choice audio screen; startAudio is also the launch path of the
 * single-choice audio builder. Options go into the shared extras bundle, except maxPreviewCount,
 * which becomes the limit only when start runs.
 */
package pickerbuilder;

import android.content.Context;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.app.album.AudioActivity;

import java.util.ArrayList;

import loader.AlbumLoadTask;

/** New audio picker: several clips up to maxPreviewCount, optionally with the recorder button. */
public class AudioPickerBuilder extends PickerBuilder<AudioPickerBuilder, ArrayList<AudioFile>> {

    /**
     * Kept out of extras; start reads it and turns it into the limit.
     */
    protected int maxPreviewCount;

    public AudioPickerBuilder(Context context) {
        super(context);
    }

    public AudioPickerBuilder withRecorder(boolean withRecorder) {
        extras.putBoolean("KEY_INPUT_ALLOW_RECORDER", withRecorder);
        return this;
    }

    public AudioPickerBuilder maxPreviewCount(int count) {
        maxPreviewCount = count;
        return this;
    }

    public AudioPickerBuilder checkedList(ArrayList<AudioFile> checked) {
        extras.putParcelableArrayList("KEY_INPUT_CHECKED_LIST", checked);
        return this;
    }

    @Override
    public void start() {
        // The limit is at least 1: maxPreviewCount 0 (never set) gives 1, and 4 gives 4.
        startAudio(this, Math.max(maxPreviewCount, 1), CHOICE_MULTIPLE);
    }

    static void startAudio(PickerBuilder<?, ArrayList<AudioFile>> builder, int limit, int choiceMode) {
        builder.extras.putInt("KEY_INPUT_LIMIT_COUNT", limit);
        // The callbacks go into static fields of the audio screen. So they must be set on the
        // builder before start, and the last picker started replaces the callbacks of any earlier
        // one.
        AudioActivity.audioResultCallback = builder.resultCallback;
        AudioActivity.audioErrorCallback = builder.cancelCallback;
        builder.launch(AudioActivity.class, AlbumLoadTask.FUNCTION_AUDIO, choiceMode);
    }
}
