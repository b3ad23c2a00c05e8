/*
 * Opens the album screen on images in single-choice mode, using the limit rule of
 * MediaPickerBuilder.launchAlbum.
 */
package pickerbuilder;

import android.content.Context;

/** Legacy image picker: one image per pick. */
public class ImagePickerWithAudioBuilder extends MediaPickerBuilder<ImagePickerWithAudioBuilder> {

    public ImagePickerWithAudioBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        launchAlbum(loader.AlbumLoadTask.FUNCTION_IMAGE, CHOICE_SINGLE);
    }
}
