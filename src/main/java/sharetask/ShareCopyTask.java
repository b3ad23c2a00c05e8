package sharetask;

import android.os.AsyncTask;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds album files off the main thread for files shared into the app (paths already copied to
 * readable files), with type, size and, for videos, length and thumbnail.
 */
public class ShareCopyTask extends AsyncTask<String, Void, ArrayList<AlbumFile>> {

    public interface Callback {
        void onFilesReady(ArrayList<AlbumFile> result);

        void onFailed();
    }

    private final ShareTaskParams params;
    private final Callback callback;

    public ShareCopyTask(ShareTaskParams params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected ArrayList<AlbumFile> doInBackground(String... paths) {
        ArrayList<AlbumFile> result = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            // Unreadable paths are skipped silently.
            if (!file.canRead()) continue;
            // The thumbnail is written next to the source file, so a video in a folder that can't
            // be written gets a null thumb path.
            AlbumFile albumFile = MediaFiles.fromPath(paths[i], file.getParentFile());
            // The index is the position in result, so it stays 0, 1, 2… even when paths are
            // skipped.
            albumFile.setIndex(result.size());
            result.add(albumFile);
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFile> result) {
        // Only when nothing usable was built does onFailed fire; a partial result still counts as
        // ready.
        if (result.isEmpty()) callback.onFailed();
        else callback.onFilesReady(result);
    }
}
