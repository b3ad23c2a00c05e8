package contract;

import com.cybenex.hemediapicker.album.AudioFile;

/** The audio picker screen's view. */
public interface AudioView extends ListPickerView<AudioFile> {

    /**
     * Shows or hides the control that starts a new recording.
     */
    void setRecorderVisible(boolean visible);
}
