/*
 * Hands every play/pause request from ExoPlayer's control dispatcher to a callback, then lets the
 * default dispatcher apply it.
 */
package app.util;

import com.google.android.exoplayer2.DefaultControlDispatcher;

public class PlayerStateAdapter extends DefaultControlDispatcher {

    public StateCallback callback;

    public interface StateCallback {
        void onStateChanged(boolean flag);
    }

    public PlayerStateAdapter( StateCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public boolean dispatchSetPlayWhenReady(com.google.android.exoplayer2.Player player, boolean playWhenReady) {
        // The callback must be non-null. It hears the requested state before the player acts on
        // it.
        callback.onStateChanged(playWhenReady);
        return super.dispatchSetPlayWhenReady(player, playWhenReady);
    }
}
