package contract;

import com.cybenex.hemediapicker.album.AudioFile;

/** Told when the recorder screen has finished a clip. */
public interface RecorderListener {
    /**
     * Gets the file of the clip that was just recorded.
     */
    void onAudioRecorded(AudioFile audioFile);
}
