/*
 * Opens one video, given as a url extra or as the intent data, in a player that keeps its place.
 * The static start method builds the launch intent. onCreate builds the views and wires the
 * listeners, and the prepared listener seeks to the remembered position and starts playback only
 * when playOnPrepare allows. onPause records the position into the field, and onSaveInstanceState
 * records it into the bundle that onCreate reads back.
 */
package com.cybenex.common.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays one video full screen with the platform player and its controls; playback starts as soon
 * as the video is ready and the position survives a rotation.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "extra_url";
    private static final String STATE_POSITION = "state_position";

    public VideoView videoView;
    /**
     * Milliseconds to seek to once the video is prepared; it comes from the saved bundle on
     * recreation and from onPause otherwise.
     */
    private int position;
    /**
     * True on each new instance, so after recreation the video starts again once prepared; onPause
     * sets it to whether the video was playing at that moment.
     */
    private boolean playOnPrepare = true;

    public static void start(Context context, String url) {
        // A null or empty url starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a context that is not an activity, such as the application
        // context, requires a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        position = savedInstanceState != null ? savedInstanceState.getInt(STATE_POSITION, 0) : 0;
        videoView.setOnPreparedListener(player -> {
            videoView.seekTo(position);
            if (playOnPrepare) {
                videoView.start();
            }
        });
        // A timeout of 0 keeps the controls on screen after the end until the user hides them.
        videoView.setOnCompletionListener(player -> controller.show(0));
        // Callers pass the video as the extra or as the intent's data.
        String url = getIntent().getStringExtra(EXTRA_URL);
        videoView.setVideoURI(url != null ? Uri.parse(url) : getIntent().getData());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, videoView.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        playOnPrepare = videoView.isPlaying();
        position = videoView.getCurrentPosition();
        videoView.pause();
    }
}
