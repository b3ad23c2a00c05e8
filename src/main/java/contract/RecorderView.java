package contract;

import com.cybenex.hemediapicker.album.api.widget.Widget;

/** The recorder screen's view: a record/stop control and an elapsed-time text. */
public interface RecorderView {
    void setupViews(Widget widget);

    void setTitle(String title);

    void setToolbarColor(int color);

    void setStatusBarColor(int color);

    void setControlsEnabled(boolean enabled);

    /**
     * Paired with releaseRecorder, so the recorder is freed when the screen stops using it.
     */
    void prepareRecorder();

    void releaseRecorder();
}
