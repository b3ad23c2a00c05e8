/*
 * Adapts the audio picker contract to a drawn AudioView and forwards its user actions (item click,
 * play, recorder button, completion) to the AudioListener. Calls that change what is shown store
 * their values in fields first and reach the view only after ready is set. The view's
 * onMenuCreated sets ready, sets up the views with the current widget, and replays the recorder
 * button flag and the last data list. The done action's visibility is worked out again from
 * checksVisible and count each time.
 */
package presenter;

import android.app.Activity;
import android.content.res.ColorStateList;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.List;

import app.album.ui.AudioView;
import contract.AudioListener;

/**
 * Audio picker view for AudioActivity, drawn by app.album.ui.AudioView. AudioView can only be set
 * up once its menu exists, so data and the recorder button state wait until then.
 */
public class AudioPresenter implements contract.AudioView, app.album.contract.AudioPresenter {

    public final AudioListener listener;
    public final AudioView view;
    public Widget widget;
    /**
     * False until the first onMenuCreated; while false, data, recorder button and done updates are
     * only stored.
     */
    public boolean ready;
    public boolean checksVisible;
    public boolean recorderVisible;
    public int count;
    /**
     * Last list given to setData, kept so it can be bound once the view becomes ready.
     */
    public List<AudioFile> pendingData;

    public AudioPresenter(Activity activity, Widget widget, AudioListener listener) {
        this.listener = listener;
        this.widget = widget;
        this.view = new AudioView(activity, widget, this) {
            @Override
            public void onMenuCreated() {
                // Setup and replay happen once; a later menu creation only refreshes the done
                // action below.
                if (!ready) {
                    ready = true;
                    setupAudioViews(AudioPresenter.this.widget);
                    setFabVisible(recorderVisible);
                    if (pendingData != null) bindAudioFiles(pendingData);
                }
                // Shown only when checks are visible and something is counted: checksVisible true
                // with count 0 hides it, while count 1 shows it.
                setDoneVisible(checksVisible && count > 0);
            }
        };
    }

    @Override
    public void setWidget(Widget widget) {
        this.widget = widget;
        view.setTitle(widget.getTitle());
    }

    @Override
    public void setTitleColor(int color) {
        view.toolbar.setTitleTextColor(color);
        view.toolbar.setSubtitleTextColor(color);
    }

    @Override
    public void setButtonColor(int color) {
        view.fabButton.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void setAccentColor(int color) {
        view.fabButton.setRippleColor(color);
    }

    @Override
    public void setChecksVisible(boolean visible) {
        checksVisible = visible;
        if (ready) view.setDoneVisible(checksVisible && count > 0);
    }

    @Override
    public void setRecorderVisible(boolean visible) {
        recorderVisible = visible;
        if (ready) view.setFabVisible(visible);
    }

    @Override
    public void setLoading(boolean loading) {
        view.setAudioLoading(loading);
    }

    @Override
    public void setData(List<AudioFile> data) {
        pendingData = data;
        if (ready) view.bindAudioFiles(data);
    }

    @Override
    public void notifyItemChanged(int position) {
        // Item updates that arrive before ready are dropped, since the whole stored list is bound
        // later anyway.
        if (ready) view.notifyAudioItem(position);
    }

    @Override
    public void setCount(int count) {
        this.count = count;
        if (ready) view.setDoneVisible(checksVisible && count > 0);
    }

    @Override
    public void setCountText(String text) {
        view.setSubTitle(text);
    }

    @Override
    public void showMessage(String message) {
        view.showMessage(message);
    }

    @Override
    public void showMessage(int messageId) {
        view.showMessage(messageId);
    }

    @Override
    public void clickAudioItem(int position) {
        listener.onItemClick(position);
    }

    @Override
    public void playAudio(int position) {
        listener.onPlayItem(position);
    }

    @Override
    public void clickFab() {
        listener.onAddRecordClick();
    }

    @Override
    public void onComplete() {
        listener.onComplete();
    }
}
