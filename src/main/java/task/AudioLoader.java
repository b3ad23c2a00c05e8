/*
 * Scans on a background thread, flags the matching files and hands the single folder plus the
 * matches to the callback on the main thread. The matches are collected into a field during
 * doInBackground and read in onPostExecute. Because an AsyncTask instance can execute only once,
 * that field is filled once.
 */
package task;

import android.os.AsyncTask;

import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.AudioFile;

import java.util.ArrayList;

import loader.AlbumLoadTask;
import loader.ScanConfig;

/**
 * Scans the device's audio files into one folder and reports the files of checkList (matched by
 * path) as the checked list.
 */
public class AudioLoader extends AsyncTask<Void, Void, ArrayList<AlbumFolder>> {

    public interface Callback {
        void onAudioLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AudioFile> checkedList);
    }

    private final ScanConfig config;
    private final ArrayList<AudioFile> checkList;
    private final Callback callback;
    private final ArrayList<AudioFile> checked = new ArrayList<>();

    public AudioLoader(ScanConfig config, ArrayList<AudioFile> checkList, Callback callback) {
        this.config = config;
        // Null is treated as nothing checked, so contains below never meets a null list.
        this.checkList = checkList == null ? new ArrayList<AudioFile>() : checkList;
        this.callback = callback;
    }

    @Override
    protected ArrayList<AlbumFolder> doInBackground(Void... voids) {
        AlbumFolder folder = new AlbumFolder();
        for (AudioFile file : AlbumLoadTask.scanAudio(config)) {
            // Matching relies on AudioFile's equals. Each match is flagged and collected in scan
            // order.
            if (checkList.contains(file)) {
                file.setChecked(true);
                checked.add(file);
            }
            // Every scanned file goes into the folder, checked or not.
            folder.addAudioFile(file);
        }
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        // The result always holds exactly one folder.
        folders.add(folder);
        return folders;
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> folders) {
        callback.onAudioLoaded(folders, checked);
    }
}
