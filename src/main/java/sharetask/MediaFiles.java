package sharetask;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.webkit.MimeTypeMap;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.io.File;
import java.io.FileOutputStream;

/** Facts about a media file on disk: its type, and for videos the length and a thumbnail frame. */
public final class MediaFiles {

    private MediaFiles() {
    }

    public static String mimeTypeOf(String path) {
        // getFileExtensionFromUrl returns an empty string for names with spaces. Replacing them
        // lets "my clip.MP4" still yield "MP4".
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.replace(' ', '_'));
        // The MimeTypeMap lookup is case sensitive, so "MP4" has to become "mp4". An unknown
        // extension falls back to octet-stream, so the result is never null.
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    /** An AlbumFile for the file at path: 3 for a GIF, 2 for a video, 1 otherwise. */
    public static AlbumFile fromPath(String path, File thumbDir) {
        File file = new File(path);
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(path);
        albumFile.setFileName(file.getName());
        albumFile.setSize(file.length());
        // Milliseconds to seconds, truncated: 5_999 becomes 5.
        albumFile.setAddDate(file.lastModified() / 1000);
        String mime = mimeTypeOf(path);
        albumFile.setMimeType(mime);
        if (mime.equals("image/gif")) {
            albumFile.setMediaType(AlbumFile.TYPE_GIF);
        } else if (mime.startsWith("video/")) {
            albumFile.setMediaType(AlbumFile.TYPE_VIDEO);
            albumFile.setDuration(videoDuration(path));
            albumFile.setThumbPath(videoThumbnail(path, thumbDir));
        } else {
            albumFile.setMediaType(AlbumFile.TYPE_IMAGE);
        }
        return albumFile;
    }

    public static long videoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration is in milliseconds. It is 0 when the key is absent, the source can't be
            // read, or the value isn't numeric (NumberFormatException is a RuntimeException).
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // release runs in finally, so the retriever is freed on every path, including the
                // early returns.
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    /** Saves the first frame of the video as a JPEG in dir; null when no frame can be read. */
    public static String videoThumbnail(String path, File dir) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The time is in microseconds. With the default option this gives the sync frame
            // nearest the start.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) return null;
            // The timestamp keeps repeated thumbnails of the same video from overwriting each
            // other. Math.abs(Integer.MIN_VALUE) stays negative, so the name can contain a minus
            // sign.
            File out = new File(dir, "thumb_" + Math.abs(path.hashCode()) + "_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }
}
