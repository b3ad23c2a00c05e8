/*
 * Hosts an audio recording screen: it reads a Widget from the launching intent, builds a
 * RecorderPresenter that styles and drives the recorder views, and keeps the controls disabled
 * until the record permission set is granted. Once permission is granted, the recorder is
 * prepared. A finished recording is appended to audios, the whole list goes to the static
 * audioResultCallback, and the screen closes. Back releases the recorder, reports a cancel through
 * cancelCallback and closes. onDestroy releases the recorder again.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import callback.ResultCallback;

import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BasePermissionActivity;

import contract.RecorderView;
import contract.RecorderListener;

import helper.ActivityUtils;

import java.util.ArrayList;

import presenter.RecorderPresenter;

import app.res.LayoutIds;

import task.AudioLoader;

public class RecorderActivity extends BasePermissionActivity implements RecorderListener, AudioLoader.Callback {

    public RecorderView presenter;
    public Widget widget;

    /**
     * Static, so every instance shares it; when it is null, the result is dropped.
     */
    public static ResultCallback<ArrayList<AudioFile>> audioResultCallback;
    public static ResultCallback<String> cancelCallback;
    public ArrayList<AudioFile> audios;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.init(this);

        setContentView(LayoutIds.album_activity_recorder);

        // Installs a VM policy built with no options, replacing whatever VM policy was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Must run before the presenter is built, because the presenter and the styling calls
        // below use the widget it reads.
        readIntentExtras();
        audios =new ArrayList<>();
        presenter = new RecorderPresenter(this, widget, this);

        presenter.setupViews(widget);
        presenter.setTitle(widget.getTitle());
        presenter.setToolbarColor(widget.getToolBarColor());
        presenter.setStatusBarColor(widget.getToolBarColor());
        // Controls stay off until onPermissionGranted turns them on, so nothing can be recorded
        // without the permission.
        presenter.setControlsEnabled(false);

        // Android 11 and newer need a different permission set
        requestPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                PERMISSION_RECORD_API_30 : PERMISSION_RECORD, 280);

    }

    @Override
    public void onAudioRecorded(AudioFile audioFile) {
        // The full list is delivered, not only the new file, so entries taken over in
        // onAudioLoaded are included.
        audios.add(audioFile);
        if (audioResultCallback != null) {
            audioResultCallback.onResult(audios);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 280 is the code passed to requestPermission in onCreate; the permissions are checked
        // again with the same SDK-based choice, and a refusal closes the screen.
        if (requestCode == 280) {
            boolean granted = checkPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    PERMISSION_RECORD_API_30 : PERMISSION_RECORD);
            if (granted) {
                onPermissionGranted(requestCode);
            } else {
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The recorder is released before the cancel is reported and the screen closes.
        presenter.releaseRecorder();
        if (cancelCallback != null) {
            cancelCallback.onResult("User canceled.");
        }
        finish();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        presenter.setControlsEnabled(true);
        presenter.prepareRecorder();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        finish();
    }

    @Override
    protected void onDestroy() {
        presenter.releaseRecorder();
        super.onDestroy();
    }

    @Override
    public void onAudioLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AudioFile> checkedList) {
        // Replaces the list rather than merging, so a later onAudioRecorded appends to the checked
        // list.
        audios = checkedList;
    }

    /**
     * Requires the launching intent to carry extras, since the bundle is used without a null
     * check.
     */
    public final void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        widget = bundle.getParcelable("KEY_INPUT_WIDGET");
        int function = bundle.getInt("KEY_INPUT_FUNCTION");
    }
}
