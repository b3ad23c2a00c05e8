package pickerbuilder;

import android.content.Context;

/** Legacy GIF picker: one GIF per pick. */
public class GifAlbumBuilder extends MediaPickerBuilder<GifAlbumBuilder> {

    public GifAlbumBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Same limit rule as the new GIF picker, but only single choice.
        GifPickerBuilder.startGif(this, CHOICE_SINGLE);
    }
}
