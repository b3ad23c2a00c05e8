/*
 * Previews picked gallery items in a pager where the user can caption, crop, trim, delete and
 * confirm them. The list arrives in the launch intent and is bound only after the storage
 * permission is granted. Selection, captions and deletions are mirrored by position into the
 * static AlbumActivity.preselectedFiles. Crop and trim results return through onActivityResult,
 * are media-scanned and run through VideoCompressTask, and onFileProcessed swaps the processed
 * file into the current slot. Confirming checks size limits, runs MediaPrepareTask and optionally
 * MediaCompressTask, then hands the result to the static albumResultCallback and closes.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import callback.ResultCallback;

import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.TrimmerActivity;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BasePermissionActivity;
import com.cybenex.hemediapicker.cropper.CropImage;
import com.cybenex.util.Utilities;

import compress.MediaCompressTask;

import contract.SelectedListPresenter;
import contract.SelectedView;

import dialog.WaitingDialog;

import files.UriFileResolver;

import helper.ActivityUtils;
import util.FileSizeUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import media.MediaScanHelper;

import album.gallery.ImagePagerAdapter;
import preview.SelectedPreviewView;

import app.res.LayoutIds;
import app.res.StringResourceIds;

import task.MediaPrepareTask;
import sharetask.ShareTaskParams;
import task.VideoCompressTask;

public class SelcetedListActivity extends BasePermissionActivity implements SelectedListPresenter, VideoCompressTask.Listener, MediaPrepareTask.Callback {

    /**
     * Static result hooks; when one is null, the matching report does nothing, and finish nulls
     * both.
     */
    public static ResultCallback<ArrayList<AlbumFile>> albumResultCallback;
    public static ResultCallback<String> cancelCallback;

    public SelectedView presenter;

    public Widget widget;

    public boolean allowCompression;
    public boolean editMode;

    public int initialPosition;
    public int choiceMode;
    /**
     * Static, so all instances share it; parameters also named currentPosition shadow it, and
     * this.currentPosition still writes this static field.
     */
    public static int currentPosition;

    public boolean allowCaption;
    public boolean allowEdit;
    /**
     * Created lazily on the first crop or trim result, in compressVideo.
     */
    public MediaScanHelper mediaProcessor;
    /**
     * Created lazily by showLoadingDialog and reused for every later progress message.
     */
    public WaitingDialog loadingDialog;

    /**
     * Starts empty and is swapped for the intent's list in onPermissionGranted; its positions must
     * match AlbumActivity.preselectedFiles.
     */
    public ArrayList<AlbumFile> albums = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.init(this);

        setContentView(LayoutIds.album_activity_selceted_list);
        readExtras();
        requestPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                PERMISSION_STORAGE_API_30 : PERMISSION_STORAGE, 210);
    }

    public final void readExtras() {
        Bundle bundle = getIntent().getExtras();

        widget = bundle.getParcelable("KEY_INPUT_WIDGET");
        int function = bundle.getInt("KEY_INPUT_FUNCTION");

        choiceMode = bundle.getInt("KEY_INPUT_CHOICE_MODE");
        initialPosition = bundle.getInt("KEY_INPUT_CURRENT_POSITION");
        allowCaption = bundle.getBoolean("KEY_INPUT_ALLOW_CAPTION");
        allowEdit = bundle.getBoolean("KEY_INPUT_ALLOW_EDIT");
        allowCompression = bundle.getBoolean("KEY_INPUT_ALLOW_COMPRESSION");
        editMode = bundle.getBoolean("KEY_INPUT_EDIT_MODE");
        int limitCount = bundle.getInt("KEY_INPUT_LIMIT_COUNT");
        GroupDetails groupDetails = bundle.getParcelable("extra_group_info");

        // Built right after the widget is read, since it styles from it; it receives this activity
        // as its SelectedListPresenter, so its events come back to the methods below.
        presenter = new SelectedPreviewView<>(this, widget, this);

        presenter.setEditOptions(allowCaption, allowEdit);
        presenter.setToolbarColor(widget.getToolBarColor());
        presenter.setStatusBarColor(widget.getToolBarColor());
        presenter.setLoading(true);

        presenter.setGroupDetails(groupDetails);

    }

    @Override
    public void showCaption(int currentPosition) {
        // Caption comes from the shared AlbumActivity.preselectedFiles list, not the local albums list, so both
        // must stay index-aligned.
        presenter.bindCaption(AlbumActivity.preselectedFiles.get(currentPosition));
    }

    @Override
    public void onMentionsChanged(int currentPosition, ArrayList<MentionedUser> users) {
        albums.get(currentPosition).getMentionedUsers().clear();
        albums.get(currentPosition).getMentionedUsers().addAll(users);
    }

    @Override
    public void onItemSelected(int currentPosition) {

        // Both the shared list and the local list are flagged at the same position, and the static
        // position is set before the title reads it.
        AlbumActivity.preselectedFiles.get(currentPosition).setSelected(true);
        albums.get(currentPosition).setSelected(true);
        this.currentPosition = currentPosition;
        refreshTitle();
        presenter.setCurrentItem(currentPosition);
        presenter.setEdited(albums.get(currentPosition).isEdited());
        // type 2 items can be trimmed once they have a duration
        if (albums.get(currentPosition).getMediaType() == 2) {
            presenter.setMediaType(2);
            presenter.bindVideo(albums.get(currentPosition));
            // Any positive duration shows the trim control, but onTrimClick still needs more than
            // 1000 ms.
            if (albums.get(currentPosition).getDuration() > 0) {
                presenter.setTrimVisible(true);
            } else {
                presenter.setTrimVisible(false);
            }
        } else if (albums.get(currentPosition).getMediaType() == 3) {
            presenter.setMediaType(3);
            presenter.setTrimVisible(false);
        } else {
            presenter.setMediaType(1);
            presenter.setTrimVisible(false);
        }

        // A path containing "http" anywhere, such as one starting with "https", marks the item as
        // remote.
        if (albums.get(currentPosition).getPath() != null && albums.get(currentPosition).getPath().contains("http")) {
            presenter.setRemoteFile(true);
        } else {
            presenter.setRemoteFile(false);
        }

        showCaption(this.currentPosition);
        ActivityUtils.update(this);
    }

    public final void refreshTitle() {
        // choice mode 1 shows the position counter, 2 shows no title
        switch (choiceMode) {
            case 1: {
                // Example: currentPosition 1 with five items gives "2 / 5"; other choiceMode
                // values leave the title unchanged.
                presenter.setTitle(currentPosition + 1 + " / " + albums.size());
                break;
            }
            case 2: {
                presenter.setTitle("");
                break;
            }
        }
    }

    @Override
    public void onCaptionUpdated(int currentPosition) {
        try {
            // Bounded by the shared list because that is the list the caption is saved into;
            // exceptions are printed and swallowed.
            if (currentPosition < AlbumActivity.preselectedFiles.size()) {
                presenter.saveCaption(currentPosition, AlbumActivity.preselectedFiles.get(currentPosition));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTitleUpdate() {
        refreshTitle();
    }

    @Override
    public void onCropClick() {

        // Crops the local file at the static position, styled from the widget; the result is
        // handled in onActivityResult.
        CropImage.activity(Uri.fromFile(new File(albums.get(SelcetedListActivity.currentPosition).getPath())))
                .setActivityTitle(widget.getTitle())
                .setActivityMenuIconColor(widget.getMenuIconColor())
                .setBorderCornerColor(widget.getToolBarColor())
                .setInitialCropWindowPaddingRatio(0.0F)
                .start(SelcetedListActivity.this);
    }

    @Override
    public void onRawCaptionChanged(int position, String caption) {
        // Non-empty raw captions are also logged through Utilities.e.
        albums.get(position).setRawCaption(caption);
        if (!TextUtils.isEmpty(caption)) {
            Utilities.e("RawCaption", caption);
        }

    }

    @Override
    public void onCaptionChanged(int position, String caption) {

        albums.get(position).setCaption(caption);

    }

    @Override
    public void onTrimClick() {
        // Trim opens only when the duration exceeds 1000 ms and the extension is "mp4", ignoring case;
        // otherwise a toast is shown.
        if (albums.get(currentPosition).getDuration() > 1000) {
            // A duration of 1000 ms or less returns with no toast; the toast is only for a long
            // enough item whose extension is missing or not mp4, and the trimmer is given
            // getVideoPath rather than getPath.
            if (albums.get(currentPosition).getExtension() != null && albums.get(currentPosition).getExtension().equalsIgnoreCase("mp4")) {
                openTrimmer(Uri.fromFile(new File(albums.get(currentPosition).getVideoPath())));

            } else {
                Toast.makeText(this, getResources().getString(StringResourceIds.cant_trim), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onFileProcessed(AlbumFile albumFile) {
        // The processed file replaces the current entry in both lists, then the pager is rebuilt
        // and the item reselected so the controls match the new file.
        albums.set(currentPosition, albumFile);
        AlbumActivity.preselectedFiles.set(currentPosition, albumFile);
        presenter.setupPager(choiceMode, new ImagePagerAdapter(this, albums), albums);
        onItemSelected(currentPosition);
        presenter.setCurrentItem(currentPosition);
        dismissLoadingDialog();
    }

    @Override
    public void onThumbnailStart() {
        // Showing first guarantees loadingDialog exists before showMessage is called.
        showLoadingDialog();
        loadingDialog.showMessage(StringResourceIds.album_thumbnail);
    }

    @Override
    public void onComplete() {
        boolean isValide = true;
        // Every item is checked, and each failing one shows its own toast; only type 1 (images)
        // and type 2 (videos) have limits, and any failure stops compressAll from running.
        for (AlbumFile albumFile : albums) {
            if (albumFile.getMediaType() == 1) {
                if (!FileSizeUtils.isImageSizeAllowed(this, albumFile.getPath())) {
                    // The same megabyte figure fills both message placeholders.
                    Toast.makeText(this, MessageFormat.format(getString(StringResourceIds.upload_media_size_limit_msg), FileSizeUtils.IMAGE_LIMIT / FileSizeUtils.MB, FileSizeUtils.IMAGE_LIMIT / FileSizeUtils.MB), Toast.LENGTH_SHORT).show();
                    isValide = false;
                }
            } else if (albumFile.getMediaType() == 2) {
                if (!FileSizeUtils.isVideoSizeAllowed(albumFile.getPath())) {
                    Toast.makeText(this, MessageFormat.format(getString(StringResourceIds.upload_video_size_limit_msg), FileSizeUtils.VIDEO_LIMIT / FileSizeUtils.MB, FileSizeUtils.VIDEO_LIMIT / FileSizeUtils.MB), Toast.LENGTH_SHORT).show();
                    isValide = false;
                }
            }

        }

        if (isValide) {

            compressAll();

        }
    }


    @Override
    public void onPreviewItemClick(int currentPosition) {
        presenter.setCurrentItem(currentPosition);
    }

    @Override
    public void onConvertStart() {
        showLoadingDialog();
        loadingDialog.showMessage(StringResourceIds.album_converting);
    }

    public final void compressAll() {
        // The prepared files come back through onFilesPrepared.
        new MediaPrepareTask(this, albums, editMode, this).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                // Trimmer result: the current item is flagged edited (setEdited(true)), then the returned path
                // is processed.
                case 34: {
                    // A missing result intent is ignored; the trimmer's output path arrives under
                    // the same key used to launch it, and only the shared list's entry is flagged.
                    if (data != null) {
                        String path = data.getStringExtra("EXTRA_VIDEO_PATH");
                        AlbumActivity.preselectedFiles.get(currentPosition).setEdited(true);
                        compressVideo(path);
                    }
                    break;
                }
                case 203: {
                    // Without a result intent it returns early; otherwise the cropped file's path
                    // goes through the same processing as a trimmed video.
                    if (data == null) return;
                    CropImage.ActivityResult result = data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                    AlbumActivity.preselectedFiles.get(currentPosition).setEdited(true);
                    compressVideo(result.getUri().getPath());
                    break;
                }

                // Request 10 closes the screen; as the last case, it needs no break.
                case 10: {
                    finish();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showLoadingDialog() {
        // Built and styled from the widget only once; show is skipped when already visible, so
        // repeated starts do not stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new WaitingDialog(this);
            loadingDialog.applyWidget(widget);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Dismissal is skipped once the activity is destroyed.
        if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        cancelSelection();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // The list is read only after permission; onItemSelected then applies the media type,
        // trim, remote and caption state for the starting position.
        albums = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        presenter.setupPager(choiceMode, new ImagePagerAdapter(this, albums), albums);
        presenter.setLoading(false);
        currentPosition = initialPosition;
        onItemSelected(currentPosition);
        refreshTitle();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        finish();
    }

    public final void cancelSelection() {
        if (cancelCallback != null) {
            cancelCallback.onResult("User canceled.");
        }
        finish();
    }

    @Override
    public void delete() {
        int index = albums.get(currentPosition).getIndex();

        // Shifting below keeps the getIndex() indices gapless, e.g. 0,2,3 become 0,1,2 after index 1
        // goes.
        albums.remove(currentPosition);
        // The intent's list is a parcelled copy of the shared list, which is removed from too;
        // when albums is the shared list itself, one removal is enough.
        if (AlbumActivity.preselectedFiles != albums) AlbumActivity.preselectedFiles.remove(currentPosition);

        // shift the index of every file that followed the removed one
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getIndex() > index) {
                albums.get(i).setIndex(albums.get(i).getIndex() - 1);
            }
        }
        // Clamps to the new last item: removing position 4 of five leaves size 4, so
        // currentPosition becomes 3; position 0 is never decremented.
        if (currentPosition > 0 && currentPosition >= albums.size()) {
            currentPosition -= 1;
        }
        // An empty list is returned through the result callback, and the screen closes.
        if (albums.size() == 0) {
            if (albumResultCallback != null) {
                albumResultCallback.onResult(albums);
            }
            finish();
        } else {
            // The pager is rebuilt without the removed item, then the clamped position is
            // reselected.
            presenter.setupPager(choiceMode, new ImagePagerAdapter(this, albums), albums);
            onItemSelected(currentPosition);
            refreshTitle();
        }
    }


    @Override
    public void finish() {
        // Clearing the static callbacks here means results must be reported before finish is
        // called.
        albumResultCallback = null;
        cancelCallback = null;

        super.finish();
    }

    public final void openTrimmer(Uri selectedUri) {
        Intent intent = new Intent(this, TrimmerActivity.class);
        // The trimmer receives a resolved file path under EXTRA_VIDEO_PATH, and onActivityResult
        // reads its output under the same key as request 34.
        intent.putExtra("EXTRA_VIDEO_PATH", UriFileResolver.getPath(this, selectedUri));
        startActivityForResult(intent, 34);
    }

    public final void compressVideo(String path) {
        // The scanner is created once and reused for later results.
        if (mediaProcessor == null) {
            mediaProcessor = new MediaScanHelper(this);
        }
        mediaProcessor.scanFile(path);
        // The params wrap the item at currentPosition, the same slot onFileProcessed overwrites.
        ShareTaskParams params = new ShareTaskParams(albums.get(currentPosition));
        new VideoCompressTask(params, this).execute(path);
    }

    @Override
    public void onFilesPrepared(ArrayList<AlbumFile> results) {
        // The preparing dialog is dismissed before the optional compression starts.
        dismissLoadingDialog();

        if (allowCompression) {
            new MediaCompressTask(this, results, editMode, new MediaCompressTask.OnCompressListener() {

                @Override
                public void onCompressed(ArrayList<AlbumFile> results) {
                    try {
                        // The shared list becomes the compressed results before the callback
                        // fires; finish is called on the outer activity, hence the qualified this.
                        AlbumActivity.preselectedFiles = results;
                        if (albumResultCallback != null) {
                            albumResultCallback.onResult(results);
                        }
                        SelcetedListActivity.this.finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();

        } else {
            // Without compression, the prepared results are stored and reported directly.
            AlbumActivity.preselectedFiles = results;
            if (albumResultCallback != null) {
                albumResultCallback.onResult(results);
            }
            finish();

        }
    }
}
