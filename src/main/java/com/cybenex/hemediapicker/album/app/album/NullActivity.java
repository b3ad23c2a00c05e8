/*
 * Reads the widget, function code and recorder flag from the launching intent, tints the status
 * bar and toolbar from the widget, and shows a no-data message. The record button's click launches
 * the recorder through PickerFactory, and its result callback copies the recorder's list into this
 * activity's result and then finishes. Back sets a cancel result and finishes.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.WindowUtils;
import callback.ResultCallback;
import loader.AlbumLoadTask;
import picker.PickerFactory;

/**
 * Shown when a picker found nothing. An audio picker that allows the recorder offers it here; a
 * recorded clip comes back as RESULT_OK with a one-element KEY_INPUT_CHECKED_LIST, anything else
 * as RESULT_CANCELED.
 */
public class NullActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.album_activity_null);
        Bundle extras = getIntent().getExtras();
        final Widget widget = extras.getParcelable("KEY_INPUT_WIDGET");
        int function = extras.getInt("KEY_INPUT_FUNCTION");
        boolean allowRecorder = extras.getBoolean("KEY_INPUT_ALLOW_RECORDER");

        // Without a widget the layout keeps its own colours; the toolbar lookup is checked
        // separately because findViewById can return null.
        if (widget != null) {
            WindowUtils.setStatusBarColor(this, widget.getStatusBarColor());
            View toolbar = findViewById(ViewIds.toolbar);
            if (toolbar != null) toolbar.setBackgroundColor(widget.getToolBarColor());
        }
        TextView message = findViewById(ViewIds.tv_message);
        message.setText(StringResourceIds.no_data_found);

        View recordButton = findViewById(ViewIds.btn_record);
        // Both conditions must hold: any other function code, or a recorder that is not allowed,
        // hides the button, which leaves Back as the only way out.
        if (function == AlbumLoadTask.FUNCTION_AUDIO && allowRecorder) {
            recordButton.setVisibility(View.VISIBLE);
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same widget is handed to the recorder. start() launches it, and onResult
                    // runs later, once the recorder reports back.
                    PickerFactory.audioRecorder(NullActivity.this)
                            .widget(widget)
                            .onResult(new ResultCallback<ArrayList<AudioFile>>() {
                                @Override
                                public void onResult(ArrayList<AudioFile> result) {
                                    Intent data = new Intent();
                                    // The recorder's list goes out under the same key the caller
                                    // reads for checked items, and only then is RESULT_OK set and
                                    // the screen closed.
                                    data.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", result);
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            })
                            .start();
                }
            });
        } else {
            recordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so the caller gets RESULT_CANCELED with no
        // data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
