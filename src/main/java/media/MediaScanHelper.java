package media;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Asks the media scanner to index a new or changed file so the album lists it. */
public class MediaScanHelper {

    private final Context context;

    public MediaScanHelper(Context context) {
        // Application context only, so the helper holds no activity.
        this.context = context.getApplicationContext();
    }

    public void scanFile(String path) {
        if (path == null) return;
        // Null MIME types let the scanner infer the type from the extension; no completion
        // callback is asked for.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
