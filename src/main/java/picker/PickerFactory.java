/*
 * Hands out builders for the picker screens, a new builder on each call, plus one shared thumbnail
 * loader. For each media kind, a Choice holds two builders created together on the same Context:
 * the multi-choice flow and the older flow. The caller picks one and calls start on it.
 * MediaLoader wraps Glide calls that load a file path into an ImageView; they differ only in how
 * the file is decoded.
 */
package picker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import pickerbuilder.AlbumPickerBuilder;
import pickerbuilder.AudioPickerBuilder;
import pickerbuilder.AudioRecorderBuilder;
import pickerbuilder.AudioSinglePickerBuilder;
import pickerbuilder.DocumentLegacyBuilder;
import pickerbuilder.DocumentPickerBuilder;
import pickerbuilder.GifAlbumBuilder;
import pickerbuilder.GifPickerBuilder;
import pickerbuilder.ImagePickerBuilder;
import pickerbuilder.ImagePickerWithAudioBuilder;
import pickerbuilder.ImageVideoLegacyBuilder;
import pickerbuilder.ImageVideoPickerBuilder;
import pickerbuilder.VideoPickerBuilder;
import pickerbuilder.VideoRecorderBuilder;

/**
 * Entry to the picker screens. Each media kind offers a newPicker (multiple choice with preview
 * list) and a legacyPicker (the older flow: fewer options, single choice where the kind allows).
 */
public final class PickerFactory {

    /**
     * Created when the class is initialised, so every getInstance call returns this object and its
     * single loader.
     */
    private static final PickerFactory INSTANCE = new PickerFactory();
    /**
     * MediaLoader holds no state, so one instance serves all callers.
     */
    private final MediaLoader imageLoader = new MediaLoader();

    private PickerFactory() {
    }

    public static PickerFactory getInstance() {
        return INSTANCE;
    }

    public MediaLoader getImageLoader() {
        return imageLoader;
    }

    /** A picker screen starting the recorder over itself. */
    public static AudioRecorderBuilder from(Context context) {
        // Gives the same result as audioRecorder: a new recorder builder on the given context.
        return new AudioRecorderBuilder(context);
    }

    public static AudioRecorderBuilder audioRecorder(Context context) {
        return new AudioRecorderBuilder(context);
    }

    public static AlbumPickerBuilder album(Context context) {
        return new AlbumPickerBuilder(context);
    }

    public static Choice<ImagePickerBuilder, ImagePickerWithAudioBuilder> image(Context context) {
        // Both builders are built at once on the same context, even though normally only one is
        // started. Neither opens a screen until its start is called.
        return new Choice<>(new ImagePickerBuilder(context), new ImagePickerWithAudioBuilder(context));
    }

    public static Choice<VideoPickerBuilder, VideoRecorderBuilder> video(Context context) {
        return new Choice<>(new VideoPickerBuilder(context), new VideoRecorderBuilder(context));
    }

    public static Choice<ImageVideoPickerBuilder, ImageVideoLegacyBuilder> imageAndVideo(Context context) {
        return new Choice<>(new ImageVideoPickerBuilder(context), new ImageVideoLegacyBuilder(context));
    }

    public static Choice<GifPickerBuilder, GifAlbumBuilder> gif(Context context) {
        return new Choice<>(new GifPickerBuilder(context), new GifAlbumBuilder(context));
    }

    public static Choice<AudioPickerBuilder, AudioSinglePickerBuilder> audio(Context context) {
        return new Choice<>(new AudioPickerBuilder(context), new AudioSinglePickerBuilder(context));
    }

    public static Choice<DocumentPickerBuilder, DocumentLegacyBuilder> document(Context context) {
        return new Choice<>(new DocumentPickerBuilder(context), new DocumentLegacyBuilder(context));
    }

    /** The two flows offered for one media kind. */
    public static final class Choice<N, L> {
        private final N newPicker;
        private final L legacyPicker;

        /**
         * Package-private, so Choice objects come only from this factory's methods.
         */
        Choice(N newPicker, L legacyPicker) {
            this.newPicker = newPicker;
            this.legacyPicker = legacyPicker;
        }

        public N newPicker() {
            return newPicker;
        }

        public L legacyPicker() {
            return legacyPicker;
        }
    }

    /** Thumbnails and previews of picked media, loaded with Glide. */
    public static final class MediaLoader {

        /** A grid thumbnail, cropped to the cell. */
        public void load(ImageView imageView, String path) {
            // Glide.with on the view's context ties the request to that context's lifecycle.
            // centerCropTransform scales the image to fill the view and trims the overflow, so
            // every grid cell has the same shape.
            Glide.with(imageView.getContext()).load(path).apply(RequestOptions.centerCropTransform()).into(imageView);
        }

        public void loadImage(ImageView imageView, String path) {
            // Applies no transform, so the image keeps Glide's default fit for the view.
            Glide.with(imageView.getContext()).load(path).into(imageView);
        }

        /** A video shows its first frame. */
        public void loadVideo(ImageView imageView, String path) {
            // asBitmap makes Glide decode a single still image instead of treating the file as
            // playable media.
            Glide.with(imageView.getContext()).asBitmap().load(path).into(imageView);
        }

        public void loadGif(ImageView imageView, String path) {
            // asGif decodes the file as an animated GIF so that it plays in the view.
            Glide.with(imageView.getContext()).asGif().load(path).into(imageView);
        }
    }
}
