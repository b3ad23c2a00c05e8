package pickerbuilder;

import android.content.Context;

/** New image picker: several images with the preview list. */
public class ImagePickerBuilder extends MediaPickerBuilder<ImagePickerBuilder> {

    public ImagePickerBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Differs from ImagePickerWithAudioBuilder only in the choice mode.
        launchAlbum(loader.AlbumLoadTask.FUNCTION_IMAGE, CHOICE_MULTIPLE);
    }
}
