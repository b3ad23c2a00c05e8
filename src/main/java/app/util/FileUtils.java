package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Local file paths of picked content.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The file path behind a uri: the path itself for a file uri, the media store's data column for
     * a content uri, null when the provider does not tell it (the caller then copies the content).
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A uri without a scheme is treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor, and it also accepts a null cursor.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // The index is -1 when the provider has no data column; that case falls
                    // through to null.
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column >= 0) {
                        return cursor.getString(column);
                    }
                }
            } catch (Exception e) {
                // Any failure of the provider's query also means "no path", so the caller copies
                // the content instead.
                return null;
            }
        }
        return null;
    }
}
