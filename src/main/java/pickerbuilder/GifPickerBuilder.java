/*
 * Opens the GIF screen. startGif also serves the single-choice GIF builder and applies the same
 * limit rule as the other media builders.
 */
package pickerbuilder;

import android.content.Context;

import com.cybenex.hemediapicker.album.app.album.GifActivity;

import loader.AlbumLoadTask;

/** New GIF picker: several GIFs in pick order, up to the limit. */
public class GifPickerBuilder extends MediaPickerBuilder<GifPickerBuilder> {

    public GifPickerBuilder(Context context) {
        super(context);
    }

    @Override
    public void start() {
        startGif(this, CHOICE_MULTIPLE);
    }

    static void startGif(MediaPickerBuilder<?> builder, int choiceMode) {
        // maxSelectCount is used when it is positive; otherwise maxPreviewCount is used, with a
        // floor of 1. For example, select 0 and preview 0 give 1, and select 2 and preview 8 give
        // 2.
        builder.extras.putInt("KEY_INPUT_LIMIT_COUNT", builder.maxSelectCount > 0 ? builder.maxSelectCount
                : Math.max(builder.maxPreviewCount, 1));
        GifActivity.gifResultCallback = builder.resultCallback;
        GifActivity.gifErrorCallback = builder.cancelCallback;
        builder.launch(GifActivity.class, AlbumLoadTask.FUNCTION_GIF, choiceMode);
    }
}
