package util;

import android.content.Context;

import java.io.File;

/**
 * Upload size limits of the pickers: 100 MB for audio and documents, 20 MB for an image and
 * 500 MB for a video (the values the size-limit toasts show).
 */
public final class FileSizeUtils {

    /**
     * Binary megabytes: IMAGE_LIMIT is 20 × 1,048,576 = 20,971,520 bytes.
     */
    public static final long MB = 1024L * 1024L;
    public static final long MEDIA_LIMIT = 100 * MB;
    public static final long IMAGE_LIMIT = 20 * MB;
    public static final long VIDEO_LIMIT = 500 * MB;

    private FileSizeUtils() {
    }

    public static boolean isWithinSizeLimit(long size) {
        // The limit is inclusive, so exactly 100 MB passes.
        return size <= MEDIA_LIMIT;
    }

    public static boolean isWithinSizeLimit(Context context, long size) {
        // The context is not used.
        return isWithinSizeLimit(size);
    }

    /** Remote files (http) are already uploaded and always pass. */
    public static boolean isImageSizeAllowed(Context context, String path) {
        // A missing local file has length 0, so it passes.
        return isRemote(path) || new File(path).length() <= IMAGE_LIMIT;
    }

    public static boolean isVideoSizeAllowed(String path) {
        return isRemote(path) || new File(path).length() <= VIDEO_LIMIT;
    }

    private static boolean isRemote(String path) {
        // A null path counts as remote and passes.
        return path == null || path.startsWith("http");
    }
}
