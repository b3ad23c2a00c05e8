/*
 * Declares what an audio list screen must offer its AudioPresenter: view setup from a widget, a
 * loading indicator, binding audio files, refreshing one item or items from a position, and
 * showing the complete and done controls.
 */
package app.album.contract;

import android.app.Activity;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BaseView;

import java.util.List;

/** Contract of the audio list view. */
public abstract class AudioViewContract extends BaseView<AudioPresenter> {

    /**
     * Only the activity and presenter go to the base view; the widget is passed again to
     * setupAudioViews.
     */
    public AudioViewContract(Activity activity, Widget widget, AudioPresenter presenter) {
        super(activity, presenter);
    }

    public abstract void setupAudioViews(Widget widget);

    public abstract void setAudioLoading(boolean isVisible);

    public abstract void bindAudioFiles(List<AudioFile> list);

    public abstract void notifyAudioItem(int position);

    public abstract void notifyAudioFrom(int position);

    public abstract void setFabVisible(boolean canComplete);

    public abstract void setDoneVisible(boolean haveSelection);
}
