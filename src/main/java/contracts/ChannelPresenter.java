package contracts;

/**
 * Loads the social channels for a ChannelView.
 */
public interface ChannelPresenter {

    /** Starts observing, shows the loading state and loads the channels. */
    void start();

    /**
     * Only the load step, without the observing and loading state that start sets up.
     */
    void loadChannels();
}
