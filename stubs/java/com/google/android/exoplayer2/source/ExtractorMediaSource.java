// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
// members that the app calls (com.cybenex.chat.views.AudioPlayerForChat).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/** A single progressive file read through a data source factory (the older form of ProgressiveMediaSource). */
public final class ExtractorMediaSource implements MediaSource {

    /** Told about load errors of the source. */
    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        // Keeps only the uri, while ExoPlayer reads through the given factories.
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
