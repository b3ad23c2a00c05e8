/*
 * Shows the device's audio files in a list where the user can check several up to a limit or pick
 * one, record new audio, or play an item, and hands the selection to a static result callback. The
 * launcher sets the static filters and callbacks and the intent extras. onCreate reads the extras,
 * builds the AudioPresenter and asks for permission. The grant starts an AlbumLoadTask whose
 * result arrives in onAlbumsLoaded. Only the first folder's files are shown, and checkedAudios is
 * what the callback receives. An empty folder routes through NullActivity and addFile, and the
 * overridden finish nulls every static field when the screen closes.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BaseAlbumActivity;
import app.dialog.AudioPlayerDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import picker.PickerFactory;
import callback.ResultCallback;
import picker.ValueFilter;

import pickerbuilder.AudioRecorderBuilder;

import contract.AudioListener;
import contract.AudioView;

import presenter.AudioPresenter;

import loader.AlbumLoadTask;
import loader.ScanConfig;

import helper.ActivityUtils;
import util.FileSizeUtils;

import app.res.LayoutIds;
import app.res.PluralIds;
import app.res.StringResourceIds;

public class AudioActivity extends BaseAlbumActivity
        implements
        AudioListener,
        AlbumLoadTask.AudioCallback {

    /**
     * Optional filters forwarded to ScanConfig. They are static so the launcher can set them
     * before the activity exists, and finish resets them to null.
     */
    public static ValueFilter<Long> audioMinDuration;
    public static ValueFilter<String> audioKeyword;
    public static ValueFilter<Long> audioMaxDuration;

    /**
     * Receives checkedAudios on completion or on a single pick. When it is null the selection is
     * dropped and the screen still closes.
     */
    public static ResultCallback<ArrayList<AudioFile>> audioResultCallback;

    /**
     * Only cancelSelection calls it, always with "User canceled."; the recorder launch installs
     * its own empty error callback.
     */
    public static ResultCallback<String> audioErrorCallback;

    public Widget widget;

    public AlbumLoadTask loadTask;
    public AudioView audioView;
    public List<AlbumFolder> albumFolders;
    /**
     * Items in the order they were checked. onAlbumsLoaded assigns it, so it is null until the
     * scan finishes.
     */
    public ArrayList<AudioFile> checkedAudios;
    /**
     * Passed to AlbumLoadTask and used to choose the limit text: 0 gives the image text, 1 the
     * video text, and any other value the album text.
     */
    public int function;
    /**
     * 1 means multiple choice and 2 means single choice. Any other value makes onAlbumsLoaded and
     * onItemClick throw AssertionError.
     */
    public int choiceMode;
    public boolean filterVisible;
    /**
     * Only forwarded to ScanConfig. The per-item checks below call
     * FileSizeUtils.isWithinSizeLimit, which is not given this value.
     */
    public double fileSizeLimit;
    public int limitCount;
    public  boolean allowRecorder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.init(this);
        setContentView(LayoutIds.album_activity_audio);

        // Must run before the presenter is built, because widget comes from the extras and is
        // dereferenced on the next lines.
        readExtras();

        audioView = new AudioPresenter(this, widget, this);
        audioView.setWidget(widget);
        audioView.setTitleColor(widget.getTitleColor());
        audioView.setButtonColor(widget.getButtonColor());
        audioView.setAccentColor(widget.getButtonColor());
        // Checks stay hidden until the load result settles the choice mode.
        audioView.setChecksVisible(false);

        if (allowRecorder) {
            audioView.setRecorderVisible(true);
        } else {
            audioView.setRecorderVisible(false);
        }

        // From API level R the media permission set is requested, otherwise the storage set.
        // onPermissionGranted rechecks the same set.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MEDIA_PERMISSIONS : STORAGE_PERMISSIONS;
        requestStoragePermissions(this, permissions, 210);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        finish();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Rechecked because onActivityResult also calls this for request code 210. The requestCode
        // argument is ignored.
        if (hasStoragePermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MEDIA_PERMISSIONS : STORAGE_PERMISSIONS)) {
            audioView.setChecksVisible(true);
            audioView.setLoading(true);

            ArrayList<AudioFile> checkList = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
            ScanConfig config = new ScanConfig(
                    this,
                    audioMinDuration, audioKeyword, audioMaxDuration,
                    filterVisible, fileSizeLimit
            );

            // The task is kept so onBackPressed can cancel it; onAlbumsLoaded clears the reference
            // once the scan ends.
            loadTask = new AlbumLoadTask(function, checkList, config, this);
            loadTask.execute();
        }
    }

    /**
     * Read data from Activity.
     */
    public final void readExtras() {
        Bundle extras = getIntent().getExtras();

        widget = extras.getParcelable("KEY_INPUT_WIDGET");
        function = extras.getInt("KEY_INPUT_FUNCTION");
        filterVisible = extras.getBoolean("KEY_INPUT_FILTER_VISIBILITY");
        limitCount = extras.getInt("KEY_INPUT_LIMIT_COUNT");
        allowRecorder = extras.getBoolean("KEY_INPUT_ALLOW_RECORDER");
        choiceMode = extras.getInt("KEY_INPUT_CHOICE_MODE");
        // single choice allows only one item
        if (choiceMode == 2) limitCount = 1;
        fileSizeLimit = extras.getDouble("KEY_INPUT_FILE_SIZE");
    }


    @Override
    public void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AudioFile> checkedAudios) {
        loadTask = null;

        switch (choiceMode) {
            case 1: { // multiple choice
                audioView.setChecksVisible(true);
                break;
            }
            case 2: { // single choice
                audioView.setChecksVisible(false);
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
        audioView.setLoading(false);
        this.albumFolders = albumFolders;
        this.checkedAudios = checkedAudios;
        // Only folder 0 is used. If it has no audio, NullActivity opens under request code 1, and
        // onActivityResult adds the file it returns or cancels.
        if (albumFolders.get(0).getAudioFiles().isEmpty()) {
            Intent intent = new Intent(this, NullActivity.class);
            intent.putExtras(getIntent());
            startActivityForResult(intent, 1);
            return;
        }
        this.albumFolders = albumFolders;
        this.checkedAudios = checkedAudios;
        audioView.setData(this.albumFolders.get(0).getAudioFiles());
        updateCount();
    }

    @Override
    public void onAddRecordClick() {

        // The limit test uses equality, and a null checkedAudios (scan not finished) still lets
        // the recorder open. Example: limitCount 3 with three checked shows the plural limit text
        // for 3.
        if (checkedAudios != null && checkedAudios.size() == limitCount) {
            int message = PluralIds.album_check_album_limit;
            audioView.showMessage(getResources().getQuantityString(message, limitCount, limitCount));
        } else {
            ((AudioRecorderBuilder) ((AudioRecorderBuilder) PickerFactory.from(this)
                    .setWidget(Widget.newBuilder(this)
                            .setTitle("Audio Recorder")
                            .setStatusBarColor(widget.getStatusBarColor())
                            .setToolBarColor(widget.getToolBarColor())
                            .setButtonColor(widget.getButtonColor())
                            .build()))
                    .setResultCallback(new ResultCallback<ArrayList<AudioFile>>() {
                        @Override
                        public void onResult(ArrayList<AudioFile> result) {
                            // Only the first recorded file is taken. addFile puts it at the top of
                            // the list and checks it when the size allows.
                            AudioActivity.addAudioFromRecorder(AudioActivity.this, result.get(0));
                        }
                    }))
                    .setErrorCallback(new ResultCallback<String>() {
                        // Recorder errors are ignored and this screen stays open.
                        @Override
                        public void onResult(String result) {

                        }
                    })
                    .start();
        }

    }

    @Override
    public void onItemClick(int position) {
        switch (choiceMode) {
            case 1: { // multiple choice
                ArrayList<AudioFile> audioFiles = albumFolders.get(0).getAudioFiles();
                if (audioFiles.get(position).isChecked()) {
                    audioFiles.get(position).setChecked(false);
                    checkedAudios.remove(audioFiles.get(position));

                    updateCount();

                    audioView.notifyItemChanged(position);
                } else {
                    // Example: limitCount 5 with five checked shows the limit text with quantity 5
                    // instead of checking a sixth item.
                    if (checkedAudios.size() >= limitCount) {
                        int message = PluralIds.album_check_album_limit;
                        switch (function) {
                            case 0:
                                message = PluralIds.album_check_image_limit;
                                break;
                            case 1:
                                message = PluralIds.album_check_video_limit;
                                break;
                            case 2:
                                message = PluralIds.album_check_album_limit;
                                break;
                        }
                        audioView.showMessage(getResources().getQuantityString(message, limitCount, limitCount));
                    } else {
                        // Over-size files are never checked. The toast passes MEDIA_LIMIT / MB as
                        // both format arguments.
                        if (FileSizeUtils.isWithinSizeLimit(audioFiles.get(position).getSize())) {
                            audioFiles.get(position).setChecked(true);
                            checkedAudios.add(audioFiles.get(position));

                            updateCount();

                            audioView.notifyItemChanged(position);
                        } else {
                            Toast.makeText(AudioActivity.this,
                                    MessageFormat.format(getString(StringResourceIds.upload_media_size_limit_msg),
                                            FileSizeUtils.MEDIA_LIMIT / FileSizeUtils.MB, FileSizeUtils.MEDIA_LIMIT / FileSizeUtils.MB),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                break;
            }
            case 2: { // single choice

                // A single pick appends to whatever checkedAudios already holds, reports that list
                // and closes at once.
                AudioFile audioFile = albumFolders.get(0).getAudioFiles().get(position);
                if (FileSizeUtils.isWithinSizeLimit(audioFile.getSize())) {
                    checkedAudios.add(audioFile);
                    updateCount();

                    if (audioResultCallback != null) {
                        audioResultCallback.onResult(checkedAudios);
                    }
                    finish();
                } else {
                    Toast.makeText(AudioActivity.this,
                            MessageFormat.format(getString(StringResourceIds.upload_media_size_limit_msg),
                                    FileSizeUtils.MEDIA_LIMIT / FileSizeUtils.MB, FileSizeUtils.MEDIA_LIMIT / FileSizeUtils.MB),
                            Toast.LENGTH_SHORT).show();
                }

                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }

    }



    @Override
    public void onPlayItem(int position) {
        // Any failure while opening the player, such as a bad position or an unset folder list, is
        // printed and swallowed.
        try {
            AudioFile audioFile = albumFolders.get(0).getAudioFiles().get(position);
            AudioPlayerDialog.create(this, audioFile.getPath()).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onComplete() {
        // Completing with nothing checked only shows a message and leaves the screen open.
        if (checkedAudios.isEmpty()) {
            int message = StringResourceIds.album_check_album_little;
            audioView.showMessage(message);
        } else {
            if (audioResultCallback != null) {
                audioResultCallback.onResult(checkedAudios);
            }
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 210 matches the permission request in onCreate and reruns the grant path. Code 1 is
        // the NullActivity screen started when no audio was found.
        switch (requestCode) {
            case 210: {
                onPermissionGranted(280);
                break;
            }
            case 1: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // NullActivity's result carries files in the same checked-list extra; only
                        // the first entry is added.
                        AudioFile file = data.<AudioFile>getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST").get(0);
                        addFile(file);
                    }
                } else {
                    // Any result from NullActivity other than OK counts as a cancel.
                    cancelSelection();
                }
                break;
            }
            default: {
                cancelSelection();
            }
        }
    }

    /**
     * Clears the static filters and callbacks, then finishes.
     */
    @Override
    public void finish() {
        // Afterwards every static filter and callback is null, so the launcher must set them again
        // before the next start.
        audioMinDuration = null;
        audioKeyword = null;
        audioMaxDuration = null;
        audioResultCallback = null;
        audioErrorCallback = null;

        super.finish();
    }

    /**
     * Static entry point used by the recorder's result callback to reach this instance's addFile.
     */
    public static void addAudioFromRecorder(AudioActivity audioActivity, AudioFile file) {
        audioActivity.addFile(file);
    }

    public final void addFile(AudioFile file) {
        // The first folder's list is edited in place, so the new file stays in albumFolders for
        // later clicks and positions.
        List<AudioFile> data = albumFolders.get(0).getAudioFiles();
        if (data.isEmpty()) {
            data.add(file);
            audioView.setData(data);
        } else {
            // Inserting at index 0 shows the recording first and shifts every existing position by
            // one.
            data.add(0, file);
            audioView.setData(data);
        }

        if (FileSizeUtils.isWithinSizeLimit(file.getSize())) {
            // In single choice the file is listed but left unchecked, so it must be tapped to be
            // picked. updateCount runs in both modes.
            if (choiceMode != 2) {
                file.setChecked(true);
                checkedAudios.add(file);
            }
            updateCount();
        } else {
            // An over-size file stays in the list unchecked, and only this toast is shown.
            Toast.makeText(this,
                    MessageFormat.format(this.getString(StringResourceIds.upload_media_size_limit_msg),
                            FileSizeUtils.MEDIA_LIMIT / FileSizeUtils.MB, FileSizeUtils.MEDIA_LIMIT / FileSizeUtils.MB),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final void updateCount() {
        int checkedCount = checkedAudios.size();
        audioView.setCount(checkedCount);
        // Multiple choice shows, for example, "2/5" for two of five. Single choice blanks the
        // text, and any other mode leaves it unchanged.
        switch (choiceMode) {
            case 1: {
                audioView.setCountText(checkedCount + "/" + limitCount);
                break;
            }
            case 2: {
                audioView.setCountText("");
                break;
            }
        }
    }

    public final void cancelSelection() {
        if (audioErrorCallback != null) audioErrorCallback.onResult("User canceled.");

        finish();
    }

    @Override
    public void onBackPressed() {
        // A scan still in progress is stopped before the cancel is reported and the screen closes.
        if (loadTask != null)
            loadTask.cancel(true);
        cancelSelection();
    }
}
