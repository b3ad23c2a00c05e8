package contracts;

import android.app.Activity;

import com.cybenex.base.model.SocialChannelModel;

import java.util.ArrayList;

/**
 * The screen that shows the social channels loaded by a ChannelPresenter.
 */
public interface ChannelView {

    Activity getActivityContext();

    void showChannels(ArrayList<SocialChannelModel> channels);

    /**
     * Called with the cause when the channels fail to load.
     */
    void showError(Throwable e);
}
