package images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for the image screens. A bitmap decoded by Glide may be immutable or held in
 * graphics memory (Bitmap.Config.HARDWARE), which cannot be drawn on or blurred; prepare() and its
 * other names give a software ARGB_8888 copy that can.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** A software ARGB_8888 copy of the bitmap (null stays null). */
    public static Bitmap prepare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return copy != null ? copy : bitmap;
    }

    public static Bitmap prepareBitmap(Bitmap bitmap) {
        return prepare(bitmap);
    }

    public static Bitmap prepareForDisplay(Bitmap bitmap) {
        return prepare(bitmap);
    }

    public static Bitmap transform(Bitmap bitmap) {
        return prepare(bitmap);
    }

    public static Bitmap copyOf(Bitmap bitmap) {
        return prepare(bitmap);
    }

    public static Bitmap convert(Bitmap bitmap) {
        return prepare(bitmap);
    }

    /** The tallest an image may be shown at this width: portrait images are cut at 4:5. */
    public static double getMaxHeight(int width) {
        return width * 5 / 4.0;
    }

    /** The bitmap cropped to the largest centred circle. */
    public static Bitmap toCircular(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap source = prepare(bitmap);
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /** Decodes a file at the smallest power-of-two sample size that still covers width x height. */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
