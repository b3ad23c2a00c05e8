// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.content.wish.ActivityWish, app.util.PlayerStateAdapter).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Reads local and http(s) uris, sending userAgent with network requests. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public final Context context;
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    /** The transfer listener is not reported to by the stand-in. */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this(context, userAgent);
    }

    @Override
    public DataSource createDataSource() {
        // Returns a source that reads nothing, unlike ExoPlayer's DefaultDataSource.
        return new DataSource() {
        };
    }
}
