package pickerbuilder;

import android.content.Context;

/** Legacy picker over images and videos: one file per pick. */
public class ImageVideoLegacyBuilder extends MediaPickerBuilder<ImageVideoLegacyBuilder> {

    public ImageVideoLegacyBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Single choice mode, so each pick returns one file.
        launchAlbum(loader.AlbumLoadTask.FUNCTION_ALBUM, CHOICE_SINGLE);
    }
}
