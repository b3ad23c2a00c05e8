package media;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Checks and labels for picked media files.
 */
public final class MediaFileUtils {

    private MediaFileUtils() {
    }

    /** Whether a local file is at the path (a "file://" prefix is allowed). */
    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only the scheme is cut; percent escapes in the path stay as they are.
        String local = path.startsWith("file://") ? path.substring("file://".length()) : path;
        return new File(local).exists();
    }

    /** A size in bytes as a short label: 512 B, 1.5 KB, 2.3 MB, 1.1 GB. */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Divides until under 1024 or at TB: 1536 gives 1.5 KB, and 2^50 bytes stay 1024.0 TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
