/*
 * Callbacks for a video that is prepared, that reports an error, that is dismissed or that starts
 * playing.
 */
package app.videotrim;

import android.net.Uri;

public interface VideoTrimCallbacks {

    void onVideoPrepared(Uri uri, boolean isPrepared);

    void onVideoError(String message);

    void onVideoDismissed();

    void onVideoStarted();

}
