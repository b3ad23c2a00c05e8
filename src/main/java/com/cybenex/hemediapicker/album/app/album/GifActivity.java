/*
 * Lets the user check scanned files up to a limit, numbering each check, or pick a single one, and
 * hands the selection to a static callback. The launcher sets the static size and keyword filters,
 * the callbacks and the intent extras. onCreate reads the extras, builds the GifPresenter and asks
 * for permission. The grant starts an AlbumLoadTask whose result reaches onAlbumsLoaded. Each
 * shown file's checked flag and checked order are kept in step with checkedGifs, and the
 * overridden finish nulls the static fields.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BaseAlbumActivity;

import java.util.ArrayList;
import java.util.List;

import contract.GifListener;
import contract.GifView;

import callback.ResultCallback;
import picker.ValueFilter;

import presenter.GifPresenter;

import loader.AlbumLoadTask;
import loader.ScanConfig;

import helper.ActivityUtils;

import app.res.LayoutIds;
import app.res.PluralIds;
import app.res.StringResourceIds;

public class GifActivity extends BaseAlbumActivity
        implements GifListener,
        AlbumLoadTask.GifCallback {

    public static ValueFilter<Long> gifMinSize;
    public static ValueFilter<String> gifKeyword;
    public static ValueFilter<Long> gifMaxSize;

    public Widget widget;

    public AlbumLoadTask loadTask;
    public GifView gifView;
    public List<AlbumFolder> albumFolders;
    public int function;
    public int choiceMode;
    public boolean filterVisible;
    public double fileSizeLimit;
    public int limitCount;

    /**
     * Checked items in check order. It is null until onAlbumsLoaded, which is why onComplete tests
     * for null.
     */
    public ArrayList<AlbumFile> checkedGifs;

    public static ResultCallback<ArrayList<AlbumFile>> gifResultCallback;

    public static ResultCallback<String> gifErrorCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.init(this);
        setContentView(LayoutIds.activity_gif);

        readExtras();

        gifView = new GifPresenter(this, widget, this);
        gifView.setWidget(widget);
        gifView.setTitleColor(widget.getTitleColor());
        gifView.setButtonColor(widget.getButtonColor());
        gifView.setAccentColor(widget.getButtonColor());
        gifView.setChecksVisible(false);
        gifView.setLoading(false);

        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MEDIA_PERMISSIONS : STORAGE_PERMISSIONS;
        // onActivityResult also handles request code 1 and reruns onPermissionGranted for it.
        requestStoragePermissions(this, permissions, 1);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        finish();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (hasStoragePermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MEDIA_PERMISSIONS : STORAGE_PERMISSIONS)) {

            // Optional preselected items; the task returns the resolved checked list to
            // onAlbumsLoaded.
            ArrayList<AlbumFile> checkList = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
            ScanConfig config = new ScanConfig(
                    this,
                    gifMinSize, gifKeyword, gifMaxSize,
                    filterVisible, fileSizeLimit
            );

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
        choiceMode = extras.getInt("KEY_INPUT_CHOICE_MODE");
        fileSizeLimit = extras.getDouble("KEY_INPUT_FILE_SIZE");
    }


    @Override
    public void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedGifs) {
        loadTask = null;

        switch (choiceMode) {
            case 1: { // multiple choice
                gifView.setChecksVisible(true);
                break;
            }
            case 2: { // single choice
                gifView.setChecksVisible(false);
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
        gifView.setLoading(false);

        // An empty first folder opens NullActivity under request code 2. Its result falls to the
        // default case in onActivityResult and cancels.
        if (albumFolders.get(0).getAlbumFiles().isEmpty()) {
            Intent intent = new Intent(this, NullActivity.class);
            intent.putExtras(getIntent());
            startActivityForResult(intent, 2);
            return;
        }
        this.albumFolders = albumFolders;
        this.checkedGifs = checkedGifs;
        gifView.setData(this.albumFolders.get(0).getAlbumFiles());
        updateCount();
    }

    @Override
    public void onItemClick(int position) {
        switch (choiceMode) {
            case 1: { // multiple choice
                ArrayList<AlbumFile> albumFiles = albumFolders.get(0).getAlbumFiles();
                if (albumFiles.get(position).isChecked()) {
                    // The order is saved before it is reset so the loop below can renumber later
                    // checks.
                    int order = albumFiles.get(position).getCheckedOrder();
                    albumFiles.get(position).setChecked(false);
                    albumFiles.get(position).setCheckedOrder(0);
                    checkedGifs.remove(albumFiles.get(position));

                    updateCount();
                    gifView.notifyItemChanged(position);

                    // shift the order of items checked after the removed one
                    for (int i = 0; i < albumFiles.size(); i++) {
                        // Example: with orders 1, 2 and 3, unchecking the item numbered 2 turns 3
                        // into 2, so the numbers stay contiguous from 1.
                        if (albumFiles.get(i).getCheckedOrder() > order) {
                            albumFiles.get(i).setCheckedOrder(albumFiles.get(i).getCheckedOrder() - 1);
                            gifView.notifyItemChanged(i);
                        }
                    }
                } else {
                    // Example: limitCount 4 with four checked shows the limit text for 4. function
                    // 0 gives the image text, 1 the video text, and any other value the album
                    // text.
                    if (checkedGifs.size() >= limitCount) {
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
                        gifView.showMessage(getResources().getQuantityString(message, limitCount, limitCount));
                    } else {
                        albumFiles.get(position).setChecked(true);
                        // A new check takes the next number: with two already checked it becomes
                        // 3.
                        albumFiles.get(position).setCheckedOrder(checkedGifs.size() + 1);
                        checkedGifs.add(albumFiles.get(position));

                        updateCount();

                        gifView.notifyItemChanged(position);
                    }
                }
                break;
            }
            case 2: { // single choice
                 // Appends to any preselected items, reports them and closes without setting a
                 // checked order.
                 checkedGifs.add(albumFolders.get(0).getAlbumFiles().get(position));
                updateCount();

                if (gifResultCallback != null) {
                    gifResultCallback.onResult(checkedGifs);
                }
                finish();
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
    }

    @Override
    public void onComplete() {
        // Also covers completion before the scan has assigned the list.
        if (checkedGifs == null || checkedGifs.isEmpty()) {
            int message = StringResourceIds.album_check_album_little;
            gifView.showMessage(message);
        } else {
            if (gifResultCallback != null) {
                gifResultCallback.onResult(checkedGifs);
            }
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Only code 1 reruns the grant path; every other code cancels and closes.
            case 1: {
                onPermissionGranted(280);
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
        // The statics are null afterwards, so the launcher must set them again for each start.
        gifMinSize = null;
        gifKeyword = null;
        gifMaxSize = null;

        gifResultCallback = null;
        gifErrorCallback = null;

        super.finish();
    }

    public final void updateCount() {
        int checkedCount = checkedGifs.size();
        gifView.setCount(checkedCount);
        switch (choiceMode) {
            case 1: {
                // Example: three of nine checked shows "3/9". Single choice shows empty text.
                gifView.setCountText(checkedCount + "/" + limitCount);
                break;
            }
            case 2: {
                gifView.setCountText("");
                break;
            }
        }
    }

    public final void cancelSelection() {
        // The error callback, when set, doubles as the cancel signal with a fixed message.
        if (gifErrorCallback != null) gifErrorCallback.onResult("User canceled.");

        finish();
    }

    @Override
    public void onBackPressed() {
        // A scan still running is stopped before the cancel is reported.
        if (loadTask != null)
            loadTask.cancel(true);
        cancelSelection();
    }
}
