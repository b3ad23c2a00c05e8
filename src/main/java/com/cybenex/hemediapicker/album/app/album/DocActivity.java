/*
 * Lists documents found on the device so the user can check several up to a limit or pick one, and
 * delivers them through a static result callback. The launcher fills the static filters, callbacks
 * and intent extras. After permission is granted, an AlbumLoadTask scans with a ScanConfig that
 * also carries the GIF and ZIP flags, and onAlbumsLoaded loads the first folder into the
 * DocPresenter. Every click is size-checked before either choice mode runs. On completion the list
 * goes straight to the callback or, when captions are allowed, to SelcetedDocListActivity, which
 * receives the callbacks through its own static fields.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BaseAlbumActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import contract.DocListener;
import contract.DocView;

import callback.ResultCallback;
import picker.ValueFilter;

import presenter.DocPresenter;

import loader.AlbumLoadTask;
import loader.ScanConfig;

import helper.ActivityUtils;
import util.FileSizeUtils;

import app.res.LayoutIds;
import app.res.PluralIds;
import app.res.StringResourceIds;

public class DocActivity extends BaseAlbumActivity
        implements
        DocListener,
        AlbumLoadTask.DocCallback {

    public static ValueFilter<Long> docMinSize;
    public static ValueFilter<String> docKeyword;
    public static ValueFilter<Long> docMaxSize;
    public Widget widget;

    public AlbumLoadTask loadTask;
    public DocView docView;
    public List<AlbumFolder> albumFolders;
    public int function;
    public boolean filterVisible;
    public int limitCount;

    public int choiceMode;
    public double fileSizeLimit;
    /**
     * Static, so every DocActivity instance shares it, and finish does not clear it.
     * onAlbumsLoaded replaces it with the loader's list.
     */
    public static ArrayList<DocFile> checkedDocs;
    /**
     * When true, onComplete goes through openSelectedList instead of calling docResultCallback
     * here.
     */
    public boolean allowCaption;
    public int columnCount;

    public static ResultCallback<ArrayList<DocFile>> docResultCallback;

    public static ResultCallback<String> docErrorCallback;
    /**
     * The GIF and ZIP flags are only forwarded to ScanConfig.
     */
    public boolean allowGif;
    public boolean allowZip;
    /**
     * Read from "extra_group_info" and passed on unchanged to SelcetedDocListActivity.
     */
    public GroupDetails groupInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.init(this);
        setContentView(LayoutIds.album_activity_doc);

        readExtras();

        docView = new DocPresenter(this, widget, this);
        docView.setWidget(widget);
        docView.setTitleColor(widget.getTitleColor());
        docView.setButtonColor(widget.getButtonColor());
        docView.setAccentColor(widget.getButtonColor());
        docView.setChecksVisible(false);
        // The loading state turns on only when onPermissionGranted starts the scan.
        docView.setLoading(false);


        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MEDIA_PERMISSIONS : STORAGE_PERMISSIONS;
        // onActivityResult also handles request code 1 and reruns the grant path for it.
        requestStoragePermissions(this, permissions, 1);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        finish();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (hasStoragePermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MEDIA_PERMISSIONS : STORAGE_PERMISSIONS)) {
            docView.setLoading(true);

            ArrayList<DocFile> checkList = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
            ScanConfig config = new ScanConfig(
                    this,
                    docMinSize, docKeyword, docMaxSize,
                    filterVisible, fileSizeLimit, allowGif,
                    allowZip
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
        allowCaption = extras.getBoolean("KEY_INPUT_ALLOW_CAPTION");
        allowGif = extras.getBoolean("KEY_INPUT_ALLOW_GIF");
        allowZip = extras.getBoolean("KEY_INPUT_ALLOW_ZIP");

        groupInfo = extras.getParcelable("extra_group_info");


    }


    @Override
    public void onAlbumsLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<DocFile> checkedDocs) {
        loadTask = null;

        switch (choiceMode) {
            case 1: { // multiple choice
                docView.setChecksVisible(true);
                break;
            }
            case 2: { // single choice
                docView.setChecksVisible(false);
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
        docView.setLoading(false);

        // With no documents, NullActivity opens under request code 2. onActivityResult has no case
        // for 2, so any result from it cancels. albumFolders stays unset on this path.
        if (albumFolders.get(0).getDocFiles().isEmpty()) {
            Intent intent = new Intent(this, NullActivity.class);
            intent.putExtras(getIntent());
            startActivityForResult(intent, 2);
            return;
        }
        this.albumFolders = albumFolders;
        // This assigns the static field, so the loader's list becomes the shared selection.
        this.checkedDocs = checkedDocs;
        docView.setData(this.albumFolders.get(0).getDocFiles());
        updateCount();


    }


    @Override
    public void onItemClick(int position) {
        // The size check comes before the choice mode, so an over-size document can be neither
        // checked nor picked. This overload also takes the context.
        if (FileSizeUtils.isWithinSizeLimit(DocActivity.this, albumFolders.get(0).getDocFiles().get(position).getSize())) {
            switch (choiceMode) {
                case 1: { // multiple choice

                    ArrayList<DocFile> docFiles = albumFolders.get(0).getDocFiles();
                    if (docFiles.get(position).isChecked()) {
                        docFiles.get(position).setChecked(false);
                        checkedDocs.remove(docFiles.get(position));

                         updateCount();
                        docView.notifyItemChanged(position);

                    } else {
                        // Example: limitCount 3 with three checked shows the plural limit text for
                        // 3. function 0 gives the image text, 1 the video text, and any other
                        // value the album text.
                        if (checkedDocs.size() >= limitCount) {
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
                            docView.showMessage(getResources().getQuantityString(message, limitCount, limitCount));
                        } else {
                            docFiles.get(position).setChecked(true);
                            checkedDocs.add(docFiles.get(position));

                             updateCount();

                            docView.notifyItemChanged(position);

                        }
                    }
                    break;
                }
                case 2: { // single choice
                     // Appends to whatever the static list already holds, reports that list and
                     // closes.
                     checkedDocs.add(albumFolders.get(0).getDocFiles().get(position));
                    updateCount();

                    if (docResultCallback != null) {
                        docResultCallback.onResult(checkedDocs);
                    }
                    finish();

                    break;
                }
                default: {
                    throw new AssertionError("This should not be the case.");
                }
            }
        }else {
            // Uses the attachment_size text with MEDIA_LIMIT / MB as both format arguments.
            Toast.makeText(DocActivity.this,
                    MessageFormat.format(DocActivity.this.getString(StringResourceIds.attachment_size),
                            FileSizeUtils.MEDIA_LIMIT / FileSizeUtils.MB, FileSizeUtils.MEDIA_LIMIT / FileSizeUtils.MB),
                    Toast.LENGTH_SHORT).show();
        }



    }

    @Override
    public void onComplete() {
        if (checkedDocs.isEmpty()) {
            int message = StringResourceIds.album_check_album_little;

            // An empty completion shows a long toast and keeps the screen open.
            Toast.makeText(this, getResources().getString(message), Toast.LENGTH_LONG).show();
        } else {
            if(allowCaption){
                openSelectedList();
            }else {
                if (docResultCallback != null) {
                    docResultCallback.onResult(checkedDocs);
                }
                finish();
            }
        }
    }

    public final void openSelectedList() {
        // The callbacks are copied before finish runs below, because finish nulls DocActivity's
        // static fields; the copies in the other class stay set.
        SelcetedDocListActivity.docResultCallback =docResultCallback;
        SelcetedDocListActivity.cancelCallback = docErrorCallback;
        Intent intent = new Intent(DocActivity.this, SelcetedDocListActivity.class);
        intent.putExtra("KEY_INPUT_WIDGET", widget);
        intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", checkedDocs);
        // Function 2 and the caption flag true are fixed here rather than taken from this screen's
        // extras.
        intent.putExtra("KEY_INPUT_FUNCTION", 2);
        intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode);
        intent.putExtra("KEY_INPUT_COLUMN_COUNT", columnCount);
        intent.putExtra("KEY_INPUT_ALLOW_CAPTION", true);
        intent.putExtra("extra_group_info", groupInfo);
        intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", filterVisible);
        startActivity(intent);

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Code 1 is the permission request from onCreate. Every other code, including 2 from
            // NullActivity, cancels.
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
        // Filters and callbacks are cleared, but the static checkedDocs is left as it is.
        docMinSize = null;
        docKeyword = null;
        docMaxSize = null;

        docResultCallback = null;
        docErrorCallback = null;
        super.finish();
    }

    public final void updateCount() {
        int checkedCount = checkedDocs.size();
        docView.setCount(checkedCount);
        switch (choiceMode) {
            case 1: {
                // Example: two of five checked shows "2/5". Single choice shows empty text, and
                // other modes leave it unchanged.
                docView.setCountText(checkedCount + "/" + limitCount);
                break;
            }
            case 2: {
                docView.setCountText("");
                break;
            }
        }
    }

    public final void cancelSelection() {
        // Reports "User canceled." through the error callback when it is set, then closes.
        if (docErrorCallback != null) docErrorCallback.onResult("User canceled.");
        finish();
    }

    @Override
    public void onBackPressed() {
        // A scan still running is stopped before the selection is cancelled.
        if (loadTask != null)
            loadTask.cancel(true);
        cancelSelection();
    }

}
