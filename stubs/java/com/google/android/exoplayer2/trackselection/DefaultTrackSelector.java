// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.content.wish.ActivityWish, app.util.PlayerStateAdapter).
package com.google.android.exoplayer2.trackselection;

/** Picks the default tracks; the MediaPlayer-backed stand-in plays the media's default tracks. */
public class DefaultTrackSelector extends TrackSelector {
}
