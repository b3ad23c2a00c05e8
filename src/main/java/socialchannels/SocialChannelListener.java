package socialchannels;

import com.cybenex.base.model.SocialChannelModel;

/**
 * Taps on a row of the social channel list and on its join button.
 */
public interface SocialChannelListener {

    /**
     * position is the row in the list, and channel is that row's model.
     */
    void onChannelClick(int position, SocialChannelModel channel);

    void onJoinClick(int position, SocialChannelModel channel);
}
