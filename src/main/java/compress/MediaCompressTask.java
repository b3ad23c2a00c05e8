/*
 * Runs off the main thread and rewrites each eligible AlbumFile in place, switching its path, size
 * and MIME type to the compressed copy. The same list is then handed to the listener on the main
 * thread. A file that fails to decode or write keeps its original path and values.
 */
package compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Shrinks picked images before upload: anything wider or taller than 1920 px is scaled down and
 * saved as an 80% JPEG in the cache, which then becomes the file's path. Videos, GIFs and remote
 * files are left alone; in editMode only edited images are compressed.
 */
public class MediaCompressTask extends AsyncTask<Void, Void, ArrayList<AlbumFile>> {

    public static final int MAX_SIDE = 1920;
    public static final int QUALITY = 80;

    public interface OnCompressListener {
        void onCompressed(ArrayList<AlbumFile> results);
    }

    private final Context context;
    private final ArrayList<AlbumFile> files;
    private final boolean editMode;
    private final OnCompressListener listener;

    public MediaCompressTask(Context context, ArrayList<AlbumFile> files, boolean editMode, OnCompressListener listener) {
        // The application context is kept so the task holds no screen; it is used only to find the
        // cache directory.
        this.context = context.getApplicationContext();
        this.files = files;
        this.editMode = editMode;
        this.listener = listener;
    }

    @Override
    protected ArrayList<AlbumFile> doInBackground(Void... voids) {
        for (AlbumFile file : files) {
            String path = file.getPath();
            if (file.getMediaType() != AlbumFile.TYPE_IMAGE || path == null || path.startsWith("http")) continue;
            if (editMode && !file.isEdited()) continue;
            String compressed = compress(path);
            if (compressed != null) {
                file.setPath(compressed);
                file.setSize(new File(compressed).length());
                file.setMimeType("image/jpeg");
            }
        }
        return files;
    }

    private String compress(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int largest = Math.max(bounds.outWidth, bounds.outHeight);
        // The first decode reads only the dimensions. A picture whose longer side is at most 1920
        // px returns null here and stays untouched.
        if (largest <= MAX_SIDE) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (largest / (sample * 2) >= MAX_SIDE) sample *= 2;
        // The sample is the largest power of two that keeps the longer side at or above 1920, so
        // decoding uses less memory but never undershoots. For example, a 5000 px side gives
        // sample 2 (2500 px), and the scale below then shrinks that to 1920.
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The timestamp and the source file name make the output name differ per run and per
        // source.
        File out = new File(context.getCacheDir(), "cmp_" + System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFile> results) {
        listener.onCompressed(results);
    }
}
