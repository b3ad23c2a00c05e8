// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.content.wish.ActivityWish, app.util.PlayerStateAdapter,
// com.cybenex.chat.views.AudioPlayerForChat).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // Ignores trackSelector, which ExoPlayer uses to pick tracks.
        return new SimpleExoPlayer(context);
    }

    /** The MediaPlayer-backed stand-in buffers on its own; the load control is not consulted. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer(context);
    }
}
