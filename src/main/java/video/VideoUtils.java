package video;

import com.cybenex.util.ActionHelper;

/**
 * Checks on videos picked for upload.
 */
public class VideoUtils {

    /** Largest video that may be uploaded, in MB (the limit shown by upload_video_size_limit_msg). */
    public static final int MAX_VIDEO_SIZE_MB = 500;

    public static boolean isVideoSizeValid(String path) {
        // Inclusive limit of 500 × 1,048,576 = 524,288,000 bytes.
        return ActionHelper.getFileSize(path) <= MAX_VIDEO_SIZE_MB * 1024L * 1024L;
    }
}
