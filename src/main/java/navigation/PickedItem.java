package navigation;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * A document the user picked through the system file picker: its content uri with the display
 * name, size in bytes and MIME type the content resolver reports for it.
 */
public class PickedItem {

    private final Uri uri;
    private String name;
    private long size;
    private final String mimeType;

    public PickedItem(Context context, Uri uri) {
        this.uri = uri;
        // The resolver may report no type, so the MIME type can be null.
        this.mimeType = context.getContentResolver().getType(uri);
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            // No cursor or no row leaves name null and size 0.
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                // Size is 0 when the provider omits it, so 0 can mean unknown as well as empty.
                size = sizeIndex >= 0 && !cursor.isNull(sizeIndex) ? cursor.getLong(sizeIndex) : 0;
            }
        }
        // getName never returns null: it falls back to the last path segment, else to an empty
        // text.
        if (name == null) {
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "";
        }
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }
}
