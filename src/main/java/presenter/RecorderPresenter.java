/*
 * Drives one MediaRecorder from a single toggle button. The first click starts capturing AAC audio
 * in an MPEG-4 container, and the next click stops it and hands an AudioFile describing the clip
 * to getPresenter().onAudioRecorded. The recorder, outputFile, recording and startTime fields
 * carry the state between clicks, and the ticker redraws the elapsed time while recording is true.
 * A failed start or stop shows the exception message, and a failed stop also deletes the file.
 */
package presenter;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BaseView;

import java.io.File;
import java.io.IOException;

import app.res.ViewIds;
import app.util.AlbumUiUtils;
import app.util.WindowUtils;
import contract.RecorderListener;
import contract.RecorderView;

/**
 * Recorder screen view: one button starts recording into an .m4a file in the app's music folder
 * and stops it again, a text shows the elapsed time, and the finished clip goes to the listener.
 */
public class RecorderPresenter extends BaseView<RecorderListener> implements RecorderView, View.OnClickListener {

    public final Activity activity;
    public final ImageView recordButton;
    public final TextView timeText;
    /**
     * Main-looper handler, so the ticker always runs on the UI thread, where timeText may be
     * changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaRecorder recorder;
    public File outputFile;
    public boolean recording;
    /**
     * elapsedRealtime at the moment recording started; both the shown time and the stored duration
     * are measured from it.
     */
    public long startTime;

    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                timeText.setText(AlbumUiUtils.formatDuration(SystemClock.elapsedRealtime() - startTime));
                // Reschedules itself every 500 ms; once recording is false it returns without
                // posting again.
                handler.postDelayed(this, 500);
            }
        }
    };

    public RecorderPresenter(Activity activity, Widget widget, RecorderListener listener) {
        super(activity, listener);
        this.activity = activity;
        recordButton = activity.findViewById(ViewIds.btn_record);
        timeText = activity.findViewById(ViewIds.tv_duration);
        recordButton.setOnClickListener(this);
    }

    @Override
    public void setupViews(Widget widget) {
        timeText.setText(AlbumUiUtils.formatDuration(0));
        recordButton.setColorFilter(widget.getToolBarColor());
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setToolbarColor(int color) {
        View toolbar = activity.findViewById(ViewIds.toolbar);
        if (toolbar != null) toolbar.setBackgroundColor(color);
    }

    @Override
    public void setStatusBarColor(int color) {
        WindowUtils.setStatusBarColor(activity, color);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
        recordButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /** Picks the file the next recording goes to. */
    @Override
    public void prepareRecorder() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // getExternalFilesDir returns null when external storage is unavailable; the app's
        // internal files folder is used instead.
        if (dir == null) dir = activity.getFilesDir();
        outputFile = new File(dir, "REC_" + System.currentTimeMillis() + ".m4a");
    }

    @Override
    public void releaseRecorder() {
        handler.removeCallbacks(ticker);
        if (recorder != null) {
            try {
                // Stop is only attempted while capturing, because stopping a recorder that never
                // started throws.
                if (recording) recorder.stop();
            } catch (RuntimeException ignored) {
                // stop() throws when nothing was captured yet; the file is then unusable anyway.
            }
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    @Override
    public void onClick(View v) {
        if (recording) stopRecording();
        else startRecording();
    }

    public void startRecording() {
        // A file left by prepareRecorder or by an earlier failed start is reused; otherwise a new
        // one is chosen.
        if (outputFile == null) prepareRecorder();
        recorder = new MediaRecorder();
        // These setters follow MediaRecorder's required order: audio source, then output format,
        // then encoder and output file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // On failure the recorder is freed and recording stays false, so the next click tries
            // to start again.
            recorder.release();
            recorder = null;
            showMessage(e.getMessage() == null ? e.toString() : e.getMessage());
            return;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        recordButton.setSelected(true);
        handler.post(ticker);
    }

    public void stopRecording() {
        // Measured before stop, so the time stop itself takes is not counted; starting at 10,000
        // ms and stopping at 13,500 ms gives 3,500.
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean captured = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            captured = false;
            showMessage(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        // Cleared before releaseRecorder so that it does not call stop a second time.
        recording = false;
        releaseRecorder();
        recordButton.setSelected(false);
        if (!captured) {
            outputFile.delete();
            outputFile = null;
            return;
        }
        AudioFile audioFile = new AudioFile();
        audioFile.setPath(outputFile.getAbsolutePath());
        audioFile.setName(outputFile.getName());
        audioFile.setMimeType("audio/mp4");
        audioFile.setSize(outputFile.length());
        audioFile.setDuration(duration);
        // The add date is in whole seconds: the millisecond clock divided by 1000.
        audioFile.setAddDate(System.currentTimeMillis() / 1000);
        // Cleared so the next start picks a new file instead of overwriting this clip.
        outputFile = null;
        getPresenter().onAudioRecorded(audioFile);
    }
}
