package com.cybenex.app.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's start screen. For now it only carries getFileName, which the share handlers use to
 * name content shared into the app.
 */
public class SplashScreen extends AppCompatActivity {

    /** The display name of a content uri, or the last path segment of any other uri; null if none. */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (column >= 0) result = cursor.getString(column);
                }
            } catch (Exception ignored) {
                // Providers that refuse the query leave the name to the path.
            }
        }
        if (result == null) {
            result = uri.getPath();
            if (result != null) result = result.substring(result.lastIndexOf('/') + 1);
        }
        return result;
    }
}
