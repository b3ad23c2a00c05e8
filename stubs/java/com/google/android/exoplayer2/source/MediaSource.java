// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.content.wish.ActivityWish, app.util.PlayerStateAdapter).
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /** Where the media is read from (the stand-in player hands this to MediaPlayer). */
    Uri getUri();
}
