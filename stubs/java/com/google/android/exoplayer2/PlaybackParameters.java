// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.content.wish.ActivityWish, app.util.PlayerStateAdapter).
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
