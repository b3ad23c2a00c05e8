package app.util;

import control.PlayerControlHandler;

public class PlayerStateAdapter extends PlayerControlHandler {

    public StateCallback callback;

    public interface StateCallback {
        void onStateChanged(boolean flag);
    }

    public PlayerStateAdapter( StateCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public boolean dispatchSetPlayWhenReady(com.google.android.exoplayer2.h_2 player, boolean playWhenReady) {
        callback.onStateChanged(playWhenReady);
        return super.dispatchSetPlayWhenReady(player, playWhenReady);
    }
}
