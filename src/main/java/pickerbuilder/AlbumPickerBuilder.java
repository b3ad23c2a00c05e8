package pickerbuilder;

import android.content.Context;

/** The album over images and videos, also used to preview media shared into the app. */
public class AlbumPickerBuilder extends MediaPickerBuilder<AlbumPickerBuilder> {

    public AlbumPickerBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Same call as ImagePickerBuilder, but loads with FUNCTION_ALBUM instead of
        // FUNCTION_IMAGE.
        launchAlbum(loader.AlbumLoadTask.FUNCTION_ALBUM, CHOICE_MULTIPLE);
    }
}
