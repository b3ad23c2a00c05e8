package pickerbuilder;

import android.content.Context;

/** Legacy video picker: one video, recorded with the camera tile or picked. */
public class VideoRecorderBuilder extends MediaPickerBuilder<VideoRecorderBuilder> {

    public VideoRecorderBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Videos only, single choice, so each pick returns one video.
        launchAlbum(loader.AlbumLoadTask.FUNCTION_VIDEO, CHOICE_SINGLE);
    }
}
