// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.content.wish.ActivityWish, app.util.PlayerStateAdapter).
// Backed by android.media.MediaPlayer: prepare() loads the source's uri, playWhenReady starts or
// pauses it, and listeners get IDLE/BUFFERING/READY/ENDED state changes and errors.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Of the listener callbacks, this stub raises only onPlayerStateChanged, onPlayerError and
 * onSeekProcessed; ExoPlayer also reports timeline, track, loading and isPlaying changes.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder display;
    private boolean playWhenReady;
    private boolean prepared;
    private long pendingSeekMs;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** The player view hands over its surface; video frames are drawn there. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            if (display != null) {
                mediaPlayer.setDisplay(display);
            }
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                if (pendingSeekMs > 0) {
                    mp.seekTo((int) pendingSeekMs);
                }
                if (playWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            });
            mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                ExoPlaybackException error = new ExoPlaybackException(
                        new IllegalStateException("MediaPlayer error " + what + "/" + extra));
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                setState(STATE_IDLE);
                return true;
            });
            setState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ExoPlaybackException error = new ExoPlaybackException(e);
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            setState(STATE_IDLE);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Listeners hear of every call, even when playWhenReady is unchanged; ExoPlayer reports
        // only an actual change.
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        pendingSeekMs = positionMs;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) positionMs);
            for (EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : pendingSeekMs;
    }

    @Override
    public long getDuration() {
        // Before preparation this stub gives 0, where ExoPlayer gives C.TIME_UNSET for an unknown
        // duration.
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        state = STATE_IDLE;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
