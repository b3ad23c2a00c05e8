/*
 * Reads its options from intent extras, asks for media or storage permission, then runs
 * AlbumLoadTask, which returns the folders and the list of checked files. The grid is bound once
 * the view's menu has been created (viewReady) and the folders have loaded, whichever happens
 * last. Taps check or uncheck files with 1-based order badges, up to limitCount. Confirming either
 * hands the list straight to albumResultCallback or first opens the preview screen, whose result
 * also ends this activity. Camera shots are written to a MediaStore row made in advance and, on
 * success, added to the head of folder 0.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BaseAlbumActivity;

import java.io.File;
import java.util.ArrayList;

import app.album.contract.AlbumPresenter;
import app.album.ui.AlbumView;
import app.res.LayoutIds;
import app.res.PluralIds;
import app.res.StringResourceIds;
import callback.ResultCallback;
import files.UriFileResolver;
import helper.ActivityUtils;
import loader.AlbumLoadTask;
import loader.ScanConfig;

/**
 * Image/video album: a grid of the scanned media by folder, an optional camera tile, numbered
 * checks up to the limit, and a preview/caption list (SelcetedListActivity) before the result.
 * preselectedFiles is the checked list shared with the preview screen.
 */
public class AlbumActivity extends BaseAlbumActivity implements AlbumPresenter, AlbumLoadTask.AlbumCallback {

    public static ArrayList<AlbumFile> preselectedFiles;
    /**
     * Gets the final list when the album completes; finish clears it, so it holds for one launch
     * only.
     */
    public static ResultCallback<ArrayList<AlbumFile>> albumResultCallback;
    public static ResultCallback<String> cancelCallback;

    public static final int REQUEST_CAMERA = 101;
    public static final int COLUMN_COUNT = 3;

    public Widget widget;
    public AlbumView albumView;
    public AlbumLoadTask loadTask;
    public ArrayList<AlbumFolder> albumFolders;
    public AlbumFolder currentFolder;
    public ArrayList<AlbumFile> checkedFiles = new ArrayList<>();
    public int function;
    public int choiceMode;
    public int limitCount;
    public boolean hasCamera;
    public boolean allowCaption;
    public boolean allowEdit;
    public boolean allowCompression;
    public boolean sharedMode;
    public boolean viewReady;
    public GroupDetails groupDetails;
    public Uri cameraUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.init(this);
        setContentView(LayoutIds.album_activity_album);

        Bundle extras = getIntent().getExtras();
        widget = extras.getParcelable("KEY_INPUT_WIDGET");
        function = extras.getInt("KEY_INPUT_FUNCTION");
        choiceMode = extras.getInt("KEY_INPUT_CHOICE_MODE");
        // With no limit extra, only one file can be checked.
        limitCount = extras.getInt("KEY_INPUT_LIMIT_COUNT", 1);
        hasCamera = extras.getBoolean("KEY_INPUT_ALLOW_CAMERA");
        allowCaption = extras.getBoolean("KEY_INPUT_ALLOW_CAPTION");
        allowEdit = extras.getBoolean("KEY_INPUT_ALLOW_EDIT");
        allowCompression = extras.getBoolean("KEY_INPUT_ALLOW_COMPRESSION");
        sharedMode = extras.getBoolean("KEY_INPUT_SHARED_MODE");
        groupDetails = extras.getParcelable("extra_group_info");

        // onMenuCreated can run more than once; the viewReady guard builds the grid only the first
        // time, while the finish button's visibility is refreshed on every call.
        albumView = new AlbumView(this, widget, this) {
            @Override
            public void onMenuCreated() {
                if (!viewReady) {
                    viewReady = true;
                    setupAlbumViews(COLUMN_COUNT, hasCamera, choiceMode);
                    // Binds here only when loading finished first; otherwise onAlbumsLoaded binds
                    // once the folders arrive.
                    if (currentFolder != null) bindFolder(currentFolder);
                }
                setFinishVisible(!checkedFiles.isEmpty());
            }
        };
        albumView.setTitle(widget.getTitle());
        albumView.setAlbumLoading(true);

        // Android 11 (R) and later ask for the media permission set, earlier versions for storage
        // permissions.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MEDIA_PERMISSIONS : STORAGE_PERMISSIONS;
        requestStoragePermissions(this, permissions, 1);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // The caller's starting checked list. In shared mode it goes straight to the preview;
        // otherwise the loader gets it and returns the checked list used from then on.
        ArrayList<AlbumFile> checkList = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        if (sharedMode) {
            // Shared media skip the grid: the preview opens on them at once.
            if (checkList != null) checkedFiles.addAll(checkList);
            openPreview(0);
            return;
        }
        ScanConfig config = new ScanConfig(this, null, null, null, false, 0);
        loadTask = new AlbumLoadTask(function, checkList, config, this);
        loadTask.execute();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        cancelSelection();
    }

    @Override
    public void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        loadTask = null;
        this.albumFolders = albumFolders;
        // Replaces the checked list as a whole, so any reference still held to the earlier list no
        // longer tracks selections.
        this.checkedFiles = checkedFiles;
        albumView.setAlbumLoading(false);
        // Loading always opens on folder 0, so at least one folder is expected.
        currentFolder = albumFolders.get(0);
        if (viewReady) bindFolder(currentFolder);
    }

    public final void bindFolder(AlbumFolder folder) {
        albumView.bindAlbumFolder(folder);
        albumView.setCheckedCount(checkedFiles.size());
        albumView.setFinishVisible(!checkedFiles.isEmpty());
    }

    @Override
    public void onSelectItem(int position, int index) {
        // index is the position in the folder's file list, while position is the adapter position;
        // they differ by one when the camera tile is shown, as the reindex below shows.
        AlbumFile file = currentFolder.getAlbumFiles().get(index);
        if (file.isDisabled()) return;
        // Choice mode 2 replaces any earlier pick with this file and completes at once.
        if (choiceMode == 2) {
            checkedFiles.clear();
            checkedFiles.add(file);
            complete();
            return;
        }
        if (file.isChecked()) {
            // The removed order is kept so later picks can move down: with picks 1, 2 and 3,
            // unchecking 2 turns 3 into 2.
            int order = file.getCheckedOrder();
            file.setChecked(false);
            file.setCheckedOrder(0);
            checkedFiles.remove(file);
            albumView.notifyAlbumItem(position);
            // Later picks move up one place so the badges stay 1..n.
            ArrayList<AlbumFile> shown = currentFolder.getAlbumFiles();
            for (AlbumFile other : checkedFiles) {
                if (other.getCheckedOrder() > order) {
                    other.setCheckedOrder(other.getCheckedOrder() - 1);
                    int at = shown.indexOf(other);
                    // Adds one for the camera tile to turn the folder index into an adapter
                    // position. A file checked in another folder still gets its new order, but
                    // nothing is redrawn because it isn't on screen.
                    if (at >= 0) albumView.notifyAlbumItem(at + (hasCamera ? 1 : 0));
                }
            }
        } else if (checkedFiles.size() >= limitCount) {
            // The plural resource follows the media function, and limitCount serves as both the
            // quantity and the format argument.
            int message = function == AlbumLoadTask.FUNCTION_IMAGE ? PluralIds.album_check_image_limit
                    : function == AlbumLoadTask.FUNCTION_VIDEO ? PluralIds.album_check_video_limit
                    : PluralIds.album_check_album_limit;
            albumView.showMessage(getResources().getQuantityString(message, limitCount, limitCount));
            return;
        } else {
            file.setChecked(true);
            checkedFiles.add(file);
            // The order is the new list size, so the newest pick gets the highest badge.
            file.setCheckedOrder(checkedFiles.size());
            albumView.notifyAlbumItem(position);
        }
        albumView.setCheckedCount(checkedFiles.size());
        albumView.setFinishVisible(!checkedFiles.isEmpty());
    }

    @Override
    public void clickCamera(View view) {
        boolean video = function == AlbumLoadTask.FUNCTION_VIDEO;
        ContentValues values = new ContentValues();
        // The MediaStore row is inserted before the camera opens, so the camera writes into it
        // through EXTRA_OUTPUT; the name carries a millisecond timestamp.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, (video ? "VID_" : "IMG_") + System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        cameraUri = getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            // When no app accepts the capture intent, a message is shown instead.
            albumView.showMessage(StringResourceIds.rare_camera_unavailable);
        }
    }

    @Override
    public void clickFolderSwitch() {
        if (albumFolders == null) return;
        String[] names = new String[albumFolders.size()];
        for (int i = 0; i < names.length; i++) {
            String name = albumFolders.get(i).getName();
            // Null folder names become empty strings, so the dialog still has one row per folder.
            names[i] = name == null ? "" : name;
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the dialog row, and it lines up with the folder list because the names
                // were built in the same order.
                currentFolder = albumFolders.get(which);
                bindFolder(currentFolder);
            }
        }).show();
    }

    @Override
    public void clickPreview() {
        // With nothing checked, the tap does nothing.
        if (!checkedFiles.isEmpty()) openPreview(0);
    }

    @Override
    public void complete() {
        if (checkedFiles.isEmpty()) {
            albumView.showMessage(StringResourceIds.album_check_album_little);
        } else if (allowCaption || allowEdit) {
            openPreview(0);
        } else {
            deliver(checkedFiles);
        }
    }

    /** Hands the checked list to the preview screen, whose result ends this album too. */
    public final void openPreview(int position) {
        // Indexes are reset to 0..n-1 in check order before the preview opens.
        for (int i = 0; i < checkedFiles.size(); i++) checkedFiles.get(i).setIndex(i);
        preselectedFiles = checkedFiles;
        SelcetedListActivity.albumResultCallback = new ResultCallback<ArrayList<AlbumFile>>() {
            @Override
            public void onResult(ArrayList<AlbumFile> result) {
                deliver(result);
            }
        };
        SelcetedListActivity.cancelCallback = new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // Back from the preview returns to the grid, except for shared media, which have
                // no grid to return to.
                if (sharedMode) cancelSelection();
            }
        };
        Intent intent = new Intent(this, SelcetedListActivity.class);
        intent.putExtra("KEY_INPUT_WIDGET", widget);
        intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", checkedFiles);
        intent.putExtra("KEY_INPUT_FUNCTION", function);
        // The preview always runs with choice mode 1, whatever mode this album uses.
        intent.putExtra("KEY_INPUT_CHOICE_MODE", 1);
        intent.putExtra("KEY_INPUT_CURRENT_POSITION", position);
        // Shared media always allow captions, even when the caller didn't ask for them.
        intent.putExtra("KEY_INPUT_ALLOW_CAPTION", allowCaption || sharedMode);
        intent.putExtra("KEY_INPUT_ALLOW_EDIT", allowEdit);
        intent.putExtra("KEY_INPUT_ALLOW_COMPRESSION", allowCompression);
        intent.putExtra("KEY_INPUT_EDIT_MODE", sharedMode);
        intent.putExtra("KEY_INPUT_LIMIT_COUNT", limitCount);
        intent.putExtra("extra_group_info", groupDetails);
        startActivity(intent);
    }

    public final void deliver(ArrayList<AlbumFile> result) {
        if (albumResultCallback != null) albumResultCallback.onResult(result);
        finish();
    }

    public final void cancelSelection() {
        if (cancelCallback != null) cancelCallback.onResult("User canceled.");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        if (resultCode != RESULT_OK || cameraUri == null) {
            // A cancelled or failed capture deletes the row that clickCamera inserted, so no empty
            // entry is left in MediaStore.
            if (cameraUri != null) getContentResolver().delete(cameraUri, null, null);
            return;
        }
        // When the URI doesn't resolve to a file path, the shot is not added or checked.
        String path = UriFileResolver.getPath(this, cameraUri);
        if (path == null) return;
        AlbumFile file = new AlbumFile();
        file.setPath(path);
        file.setSize(new File(path).length());
        // Stored in seconds to match the add dates of scanned files.
        file.setAddDate(System.currentTimeMillis() / 1000);
        file.setMediaType(function == AlbumLoadTask.FUNCTION_VIDEO ? AlbumFile.TYPE_VIDEO : AlbumFile.TYPE_IMAGE);
        file.setMimeType(function == AlbumLoadTask.FUNCTION_VIDEO ? "video/mp4" : "image/jpeg");
        if (albumFolders != null) {
            // The new shot goes to the head of folder 0 and the grid switches there. In shared
            // mode, or before loading finishes, there are no folders, so only the checking step
            // below applies.
            albumFolders.get(0).getAlbumFiles().add(0, file);
            currentFolder = albumFolders.get(0);
            bindFolder(currentFolder);
        }
        // A new shot is checked when the limit allows.
        if (choiceMode == 2 || checkedFiles.size() < limitCount) {
            if (choiceMode == 2) checkedFiles.clear();
            file.setChecked(true);
            checkedFiles.add(file);
            file.setCheckedOrder(checkedFiles.size());
            // In choice mode 2 the shot replaces any earlier pick and completes at once; otherwise
            // the grid is rebound to show its badge.
            if (choiceMode == 2) complete();
            else bindFolder(currentFolder);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (viewReady) albumView.onConfigChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // A load still running is cancelled before the album closes as a cancelled selection.
        if (loadTask != null) loadTask.cancel(true);
        cancelSelection();
    }

    @Override
    public void finish() {
        // Clearing the static callbacks means a later launch never reaches the listeners set for
        // this one.
        albumResultCallback = null;
        cancelCallback = null;
        super.finish();
    }
}
