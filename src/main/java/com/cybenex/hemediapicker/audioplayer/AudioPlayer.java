/*
 * Builds its own row in code, a play button plus a seek bar taking the rest of the width, and
 * drives one MediaPlayer that exists only from the first play until release. With no player, a tap
 * creates one and prepares it asynchronously; the prepared callback then starts playback and the
 * ticker. With a player, a tap pauses or resumes. The ticker reposts itself every 250 ms while
 * playing to move the bar, and user drags seek the player. setUrl, errors, failed set-up and
 * detaching all go through release().
 */
package com.cybenex.hemediapicker.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A small audio player row: play/pause and a seek bar over one audio file or address set with
 * setUrl. The sound is prepared on the first play and released when the view leaves the window.
 */
public class AudioPlayer extends LinearLayout {

    private final ImageButton playButton;
    private final SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private String url;
    /**
     * True between prepareAsync and the prepared callback. Taps in that window are ignored so
     * start() is never called on a player that is not yet prepared.
     */
    private boolean preparing;

    /**
     * Stops rescheduling as soon as the player is paused or gone, so pausing needs no
     * removeCallbacks. Each tick copies the position in milliseconds to the bar.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                postDelayed(this, 250);
            }
        }
    };

    public AudioPlayer(Context context) {
        this(context, null);
    }

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(v -> togglePlay());
        addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; the ticker's own setProgress calls arrive with fromUser
                // false. Before the first play the player is null, so a drag only moves the bar.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Zero width with weight 1 lets the seek bar take whatever width the button leaves.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The file path or web address to play; a new one stops what was playing. */
    public void setUrl(String url) {
        release();
        this.url = url;
        seekBar.setProgress(0);
    }

    private void togglePlay() {
        if (preparing) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                // With no url set, a tap does nothing.
                if (url == null) {
                    return;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(url);
                mediaPlayer.setOnCompletionListener(player -> {
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                    seekBar.setProgress(0);
                });
                mediaPlayer.setOnPreparedListener(player -> {
                    // Ignores callbacks from a player that has been released and replaced since
                    // its prepareAsync call.
                    if (player != mediaPlayer) {
                        return;
                    }
                    preparing = false;
                    // The bar's max is the duration in ms, so progress equals position: a 90 s
                    // clip gives a max of 90000.
                    seekBar.setMax(player.getDuration());
                    player.start();
                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                    post(progressTicker);
                });
                mediaPlayer.setOnErrorListener((player, what, extra) -> {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener for it.
                    if (player == mediaPlayer) {
                        release();
                    }
                    return true;
                });
                preparing = true;
                mediaPlayer.prepareAsync();
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(android.R.drawable.ic_media_play);
            } else {
                mediaPlayer.start();
                playButton.setImageResource(android.R.drawable.ic_media_pause);
                post(progressTicker);
            }
        } catch (Exception e) {
            // A failure in setDataSource or the calls around it tears the player down and resets
            // the button icon.
            release();
        }
    }

    private void release() {
        preparing = false;
        removeCallbacks(progressTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
