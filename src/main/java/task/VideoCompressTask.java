/*
 * Updates params.albumFile in place on a background thread; the listener hears of the start before
 * that and gets the same object back on the main thread. The edited copy's path arrives as the
 * first argument to execute.
 */
package task;

import android.os.AsyncTask;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.io.File;

import sharetask.MediaFiles;
import sharetask.ShareTaskParams;

/**
 * Takes in the edited copy (cropped image or trimmed video) of params.albumFile: the copy becomes
 * the file's edited path, and a video gets its new length and a new thumbnail.
 */
public class VideoCompressTask extends AsyncTask<String, Void, AlbumFile> {

    public interface Listener {
        void onThumbnailStart();

        void onFileProcessed(AlbumFile albumFile);
    }

    private final ShareTaskParams params;
    private final Listener listener;

    public VideoCompressTask(ShareTaskParams params, Listener listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onThumbnailStart();
    }

    @Override
    protected AlbumFile doInBackground(String... paths) {
        AlbumFile file = params.albumFile;
        // Only the first path is used, so execute must be given at least one.
        String path = paths[0];
        File edited = new File(path);
        // For images, marking the file as edited and taking the copy's size is all that happens.
        file.setEditedPath(path);
        file.setEdited(true);
        file.setSize(edited.length());
        if (file.getMediaType() == AlbumFile.TYPE_VIDEO) {
            file.setVideoPath(path);
            file.setPlaybackPath(path);
            // The trimmed copy's length becomes the edited duration and the original duration is
            // left as it was; an unreadable length gives 0.
            file.setEditedDuration(MediaFiles.videoDuration(path));
            // The thumbnail is written next to the edited copy; if no frame can be read, the
            // previous thumbnail stays.
            String thumb = MediaFiles.videoThumbnail(path, edited.getParentFile());
            if (thumb != null) file.setThumbPath(thumb);
        }
        return file;
    }

    @Override
    protected void onPostExecute(AlbumFile albumFile) {
        listener.onFileProcessed(albumFile);
    }
}
