// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.content.wish.ActivityWish, app.util.PlayerStateAdapter).
package com.google.android.exoplayer2;

/** Lets the app see (and veto) play/pause taps made on the player view's controls. */
public interface ControlDispatcher {

    boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);
}
