// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.content.wish.ActivityWish, app.util.PlayerStateAdapter).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows the player's video on a surface with one play/pause control on top. Taps on the control go
 * through the control dispatcher, so the app can react to them.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final ImageButton playPauseButton;
    private Player player;
    private ControlDispatcher controlDispatcher = new DefaultControlDispatcher();

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
        playPauseButton.setOnClickListener(v -> {
            if (player != null) {
                boolean play = !player.getPlayWhenReady();
                controlDispatcher.dispatchSetPlayWhenReady(player, play);
                updateButton();
            }
        });
        // Taps only show the button; ExoPlayer's view toggles its controller and hides it after a
        // timeout, whereas here only hideController hides it.
        setOnClickListener(v -> showController());
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).setVideoSurfaceHolder(surfaceView.getHolder());
        }
        // No player listener is added, unlike ExoPlayer, so the icon follows the player only when
        // updateButton runs.
        updateButton();
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher != null ? controlDispatcher : new DefaultControlDispatcher();
    }

    public void showController() {
        updateButton();
        playPauseButton.setVisibility(View.VISIBLE);
    }

    public void hideController() {
        playPauseButton.setVisibility(View.GONE);
    }

    private void updateButton() {
        boolean playing = player != null && player.getPlayWhenReady();
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
