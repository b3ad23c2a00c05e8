// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.chat.views.AudioPlayerForChat).
package com.google.android.exoplayer2;

/** Default buffering; the MediaPlayer-backed stand-in buffers on its own. */
public class DefaultLoadControl implements LoadControl {
}
