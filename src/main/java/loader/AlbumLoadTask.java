/*
 * Runs one media-store scan in doInBackground, chosen by function, and builds the folder list. It
 * then marks the checkList items and collects them in checked, and onPostExecute hands folders and
 * checked to whichever callback type was passed in. Audio and document scans fill only the
 * all-items folder. Image, video, album and GIF scans sort the files and group them by bucket
 * name, though GIF results keep only the all-items folder. The static scan methods query the
 * ContentResolver from config.context, filter rows through config.accepts, and can also be called
 * on their own.
 */
package loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans the device media store off the main thread for one picker and reports the folders (folder
 * 0 holds everything) with the files of checkList marked checked, in checkList order.
 */
public class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<AlbumFolder>> {

    /**
     * Selects what doInBackground scans. Image skips videos, video skips images, and album scans
     * both; GIF, audio and document each have their own branch.
     */
    public static final int FUNCTION_IMAGE = 0;
    public static final int FUNCTION_VIDEO = 1;
    public static final int FUNCTION_ALBUM = 2;
    public static final int FUNCTION_GIF = 3;
    public static final int FUNCTION_AUDIO = 4;
    public static final int FUNCTION_DOCUMENT = 5;

    public interface AlbumCallback {
        void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles);
    }

    public interface GifCallback {
        void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedGifs);
    }

    public interface AudioCallback {
        void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AudioFile> checkedAudios);
    }

    public interface DocCallback {
        void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<DocFile> checkedDocs);
    }

    private static final String[] DOC_TYPES = {"application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"};

    private final int function;
    /**
     * Typed loosely so one task can hold AlbumFile, AudioFile or DocFile lists; a null list
     * becomes an empty one, so markChecked then has nothing to mark.
     */
    private final List<?> checkList;
    private final ScanConfig config;
    /**
     * Stored as Object and matched by instanceof in onPostExecute, so the constructor that was
     * used decides which callback fires.
     */
    private final Object callback;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private final ArrayList<Object> checked = new ArrayList<>();

    public AlbumLoadTask(int function, ArrayList<AlbumFile> checkList, ScanConfig config, AlbumCallback callback) {
        this(function, (List<?>) checkList, config, (Object) callback);
    }

    public AlbumLoadTask(int function, ArrayList<AlbumFile> checkList, ScanConfig config, GifCallback callback) {
        this(FUNCTION_GIF, (List<?>) checkList, config, (Object) callback);
    }

    public AlbumLoadTask(int function, ArrayList<AudioFile> checkList, ScanConfig config, AudioCallback callback) {
        this(FUNCTION_AUDIO, (List<?>) checkList, config, (Object) callback);
    }

    public AlbumLoadTask(int function, ArrayList<DocFile> checkList, ScanConfig config, DocCallback callback) {
        this(FUNCTION_DOCUMENT, (List<?>) checkList, config, (Object) callback);
    }

    private AlbumLoadTask(int function, List<?> checkList, ScanConfig config, Object callback) {
        this.function = function;
        this.checkList = checkList == null ? Collections.emptyList() : checkList;
        this.config = config;
        this.callback = callback;
    }

    @Override
    protected ArrayList<AlbumFolder> doInBackground(Void... voids) {
        AlbumFolder all = new AlbumFolder();
        // Created checked, while no bucket folder is, so the all-items folder is the only folder
        // marked.
        all.setChecked(true);
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        folders.add(all);
        switch (function) {
            case FUNCTION_AUDIO:
                for (AudioFile file : scanAudio(config)) all.addAudioFile(file);
                markChecked(all.getAudioFiles());
                break;
            case FUNCTION_DOCUMENT:
                for (DocFile file : scanDocs(config)) all.addDocFile(file);
                markChecked(all.getDocFiles());
                break;
            default:
                // LinkedHashMap keeps buckets in the order of each bucket's first file, and since
                // the files are sorted first, folder order follows AlbumFile's sort order.
                Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
                ArrayList<AlbumFile> files = new ArrayList<>();
                if (function == FUNCTION_GIF) {
                    files.addAll(scanImages(config, true));
                } else {
                    // For FUNCTION_ALBUM both conditions hold, so images and then videos are
                    // added; FUNCTION_IMAGE adds only images and FUNCTION_VIDEO only videos.
                    if (function != FUNCTION_VIDEO) files.addAll(scanImages(config, false));
                    if (function != FUNCTION_IMAGE) files.addAll(scanVideos(config));
                }
                // Merges the image and video results into one order using AlbumFile's own
                // compareTo, since each query was ordered separately by date added.
                Collections.sort(files);
                for (AlbumFile file : files) {
                    all.addAlbumFile(file);
                    // A null bucket name is a valid LinkedHashMap key, so files without a bucket
                    // name share one folder whose name is null.
                    AlbumFolder bucket = buckets.get(file.getBucketName());
                    if (bucket == null) {
                        bucket = new AlbumFolder();
                        bucket.setName(file.getBucketName());
                        buckets.put(file.getBucketName(), bucket);
                    }
                    bucket.addAlbumFile(file);
                }
                if (function != FUNCTION_GIF) folders.addAll(buckets.values());
                // Runs after every file has been added, so the checked marks land on the same
                // instances the folders hold.
                markChecked(all.getAlbumFiles());
        }
        return folders;
    }

    /** Marks the scanned twins of checkList's files checked and keeps them in checkList order. */
    private <T> void markChecked(List<T> scanned) {
        // Only AlbumFile gets a check order, counting 1, 2, 3 in checkList order; for example, a
        // checkList of [b, a] gives b order 1 and a order 2.
        int order = 1;
        for (Object wanted : checkList) {
            // indexOf relies on the element type's equals; when a match is found, the scanned
            // instance is marked and reported rather than the caller's object.
            int at = scanned.indexOf(wanted);
            // An item with no scanned match is still marked and reported as checked, using the
            // caller's own object.
            Object item = at >= 0 ? scanned.get(at) : wanted;
            if (item instanceof AlbumFile) {
                ((AlbumFile) item).setChecked(true);
                ((AlbumFile) item).setCheckedOrder(order++);
            } else if (item instanceof AudioFile) {
                ((AudioFile) item).setChecked(true);
            } else if (item instanceof DocFile) {
                ((DocFile) item).setChecked(true);
            }
            // checked ends up with one entry per checkList entry, including any duplicates in
            // checkList.
            checked.add(item);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(ArrayList<AlbumFolder> folders) {
        // The callback types are tried in this order; if callback is null, no branch matches and
        // nothing is reported.
        if (callback instanceof AudioCallback) {
            ((AudioCallback) callback).onAlbumsLoaded(folders, (ArrayList<AudioFile>) (ArrayList<?>) checked);
        } else if (callback instanceof DocCallback) {
            ((DocCallback) callback).onAlbumsLoaded(folders, (ArrayList<DocFile>) (ArrayList<?>) checked);
        } else if (callback instanceof GifCallback) {
            ((GifCallback) callback).onAlbumsLoaded(folders, (ArrayList<AlbumFile>) (ArrayList<?>) checked);
        } else if (callback instanceof AlbumCallback) {
            ((AlbumCallback) callback).onAlbumsLoaded(folders, (ArrayList<AlbumFile>) (ArrayList<?>) checked);
        }
    }

    /**
     * Returns audio newest first, keeping a file only when config.accepts allows its duration,
     * name and size.
     */
    public static ArrayList<AudioFile> scanAudio(ScanConfig config) {
        ArrayList<AudioFile> result = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED};
        // try-with-resources closes the cursor even when reading throws; a null cursor skips the
        // loop and yields an empty result.
        try (Cursor cursor = query(config, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                AudioFile file = new AudioFile();
                // Column indexes follow the projection order, so adding or reordering projection
                // entries needs matching changes here.
                file.setId(cursor.getLong(0));
                file.setPath(cursor.getString(1));
                file.setName(cursor.getString(2));
                file.setTitle(cursor.getString(3));
                file.setMimeType(cursor.getString(4));
                file.setSize(cursor.getLong(5));
                file.setDuration(cursor.getLong(6));
                file.setAddDate(cursor.getLong(7));
                if (config.accepts(file.getDuration(), file.getName(), file.getSize())) result.add(file);
            }
        }
        return result;
    }

    public static ArrayList<DocFile> scanDocs(ScanConfig config) {
        ArrayList<String> types = new ArrayList<>();
        Collections.addAll(types, DOC_TYPES);
        // The optional types extend the IN list; with both flags on there are ten MIME types and
        // so ten placeholders.
        if (config.allowGif) types.add("image/gif");
        if (config.allowZip) types.add("application/zip");
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE + " IN (");
        // Writes one ? per type, giving IN (?,?,…), which is bound to the types array below, so
        // MIME values are passed as arguments and not written into the SQL.
        for (int i = 0; i < types.size(); i++) selection.append(i == 0 ? "?" : ",?");
        selection.append(")");
        ArrayList<DocFile> result = new ArrayList<>();
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED};
        try (Cursor cursor = query(config, MediaStore.Files.getContentUri("external"), projection,
                selection.toString(), types.toArray(new String[0]), MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                DocFile file = new DocFile();
                file.setId(cursor.getLong(0));
                file.setPath(cursor.getString(1));
                file.setName(cursor.getString(2));
                file.setMimeType(cursor.getString(3));
                file.setSize(cursor.getLong(4));
                file.setAddDate(cursor.getLong(5));
                if (config.accepts(file.getSize(), file.getName(), file.getSize())) result.add(file);
            }
        }
        return result;
    }

    public static ArrayList<AlbumFile> scanImages(ScanConfig config, boolean gifOnly) {
        ArrayList<AlbumFile> result = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED};
        // The same "image/gif" argument either selects only GIFs or excludes them, so the plain
        // image scan never returns GIFs.
        String selection = MediaStore.Images.Media.MIME_TYPE + (gifOnly ? " = ?" : " != ?");
        try (Cursor cursor = query(config, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                new String[]{"image/gif"}, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                AlbumFile file = new AlbumFile();
                file.setId(cursor.getLong(0));
                file.setPath(cursor.getString(1));
                file.setFileName(cursor.getString(2));
                file.setBucketName(cursor.getString(3));
                file.setMimeType(cursor.getString(4));
                file.setSize(cursor.getLong(5));
                file.setAddDate(cursor.getLong(6));
                file.setMediaType(gifOnly ? AlbumFile.TYPE_GIF : AlbumFile.TYPE_IMAGE);
                // Passes the size as the number that config.accepts checks; scanVideos passes the
                // duration there.
                addFiltered(config, result, file, file.getSize());
            }
        }
        return result;
    }

    public static ArrayList<AlbumFile> scanVideos(ScanConfig config) {
        ArrayList<AlbumFile> result = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION};
        try (Cursor cursor = query(config, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                AlbumFile file = new AlbumFile();
                file.setId(cursor.getLong(0));
                file.setPath(cursor.getString(1));
                file.setFileName(cursor.getString(2));
                file.setBucketName(cursor.getString(3));
                file.setMimeType(cursor.getString(4));
                file.setSize(cursor.getLong(5));
                file.setAddDate(cursor.getLong(6));
                file.setDuration(cursor.getLong(7));
                file.setMediaType(AlbumFile.TYPE_VIDEO);
                addFiltered(config, result, file, file.getDuration());
            }
        }
        return result;
    }

    /**
     * A rejected file is dropped, or, when config.filterVisible is set, it is kept in the result
     * and marked disabled.
     */
    private static void addFiltered(ScanConfig config, ArrayList<AlbumFile> result, AlbumFile file, long number) {
        if (config.accepts(number, file.getFileName(), file.getSize())) {
            result.add(file);
        } else if (config.filterVisible) {
            file.setDisabled(true);
            result.add(file);
        }
    }

    private static Cursor query(ScanConfig config, Uri uri, String[] projection, String selection,
                                String[] args, String order) {
        // Every scan goes through config.context, so the config must carry a context before any
        // scan runs.
        ContentResolver resolver = config.context.getContentResolver();
        // ContentResolver.query can return null, which the callers' loops treat as no rows.
        return resolver.query(uri, projection, selection, args, order);
    }
}
