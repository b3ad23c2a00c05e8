/*
 * Opens the album screen over both images and videos in multi-choice mode, through launchAlbum.
 */
package pickerbuilder;

import android.content.Context;

/** New picker over images and videos together. */
public class ImageVideoPickerBuilder extends MediaPickerBuilder<ImageVideoPickerBuilder> {

    public ImageVideoPickerBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        launchAlbum(loader.AlbumLoadTask.FUNCTION_ALBUM, CHOICE_MULTIPLE);
    }
}
