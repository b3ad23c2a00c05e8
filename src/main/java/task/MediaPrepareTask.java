/*
 * The callback hears of the start on the main thread, then doInBackground updates the given
 * AlbumFile objects in place. The results list holds the same objects in the same order, so its
 * size always equals the input's. onPostExecute delivers that list on the main thread.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;

import sharetask.MediaFiles;

/**
 * Makes the picked list ready to send: each local file gets its mime type, size and file name,
 * edited files send their edited copy, and videos without a thumbnail get one. Remote files
 * (already uploaded, "http") pass unchanged. In editMode only edited files are reworked.
 */
public class MediaPrepareTask extends AsyncTask<Void, Void, ArrayList<AlbumFile>> {

    public interface Callback {
        void onConvertStart();

        void onFilesPrepared(ArrayList<AlbumFile> results);
    }

    private final Context context;
    private final ArrayList<AlbumFile> files;
    private final boolean editMode;
    private final Callback callback;

    public MediaPrepareTask(Context context, ArrayList<AlbumFile> files, boolean editMode, Callback callback) {
        // The application context keeps the task from holding on to an Activity while it runs.
        this.context = context.getApplicationContext();
        this.files = files;
        this.editMode = editMode;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onConvertStart();
    }

    @Override
    protected ArrayList<AlbumFile> doInBackground(Void... voids) {
        ArrayList<AlbumFile> results = new ArrayList<>();
        for (AlbumFile file : files) {
            String path = file.getPath();
            // A null path counts as local.
            boolean remote = path != null && path.startsWith("http");
            // With editMode false every local file is reworked; with editMode true a local file
            // that is not edited is passed on untouched.
            if (!remote && (!editMode || file.isEdited())) {
                // Type and size come from the edited copy when there is one.
                String source = file.getEditedPath() != null ? file.getEditedPath() : path;
                File onDisk = new File(source);
                // A mime type already set is kept.
                if (file.getMimeType() == null) file.setMimeType(MediaFiles.mimeTypeOf(source));
                file.setSize(onDisk.length());
                // Only non-video edited files switch their path and name to the copy. Edited
                // videos keep their original path, since VideoCompressTask points their video and
                // playback paths at the copy instead.
                if (file.getEditedPath() != null && file.getMediaType() != AlbumFile.TYPE_VIDEO) {
                    file.setPath(source);
                    file.setFileName(onDisk.getName());
                }
                // A thumbnail equal to the original path is treated as not made yet, and
                // getThumbPath must be non-null for videos here. The frame is read from the
                // source, so a trimmed video gets the copy's first frame.
                if (file.getMediaType() == AlbumFile.TYPE_VIDEO && file.getThumbPath().equals(path)) {
                    String thumb = MediaFiles.videoThumbnail(source, context.getCacheDir());
                    // If no frame can be read, the old thumbnail is kept.
                    if (thumb != null) file.setThumbPath(thumb);
                }
            }
            // Every file is added, reworked or not.
            results.add(file);
        }
        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFile> results) {
        callback.onFilesPrepared(results);
    }
}
