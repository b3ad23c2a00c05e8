/*
 * Opens the album screen on videos in multi-choice mode, through launchAlbum.
 */
package pickerbuilder;

import android.content.Context;

/** New video picker. */
public class VideoPickerBuilder extends MediaPickerBuilder<VideoPickerBuilder> {

    public VideoPickerBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        launchAlbum(loader.AlbumLoadTask.FUNCTION_VIDEO, CHOICE_MULTIPLE);
    }
}
