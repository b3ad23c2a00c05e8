/*
 * Plays the chosen video and lets two handles mark the start and end as percentages, which are
 * turned into milliseconds against the duration read once at creation. While a handle is dragged,
 * playback pauses and follows the handle; on release it restarts from the start mark. On OK a
 * background task copies compressed audio and video samples through MediaExtractor into a
 * MediaMuxer without re-encoding. A failed copy shows a toast and leaves the screen open.
 */
package com.cybenex.hemediapicker.album;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.hemediapicker.videotrimmer.view.RangeSeekBarView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import app.util.AlbumUiUtils;
import app.videotrim.OnRangeSeekListener;
import sharetask.MediaFiles;

/**
 * Trims the video at EXTRA_VIDEO_PATH to the range chosen with the two handles, copying the
 * samples of that range (from the key frame before its start) into a new MP4 in the cache, and
 * returns that file's path as EXTRA_VIDEO_PATH.
 */
public class TrimmerActivity extends AppCompatActivity implements OnRangeSeekListener {

    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public String sourcePath;
    public long durationMs;
    public VideoView videoView;
    public RangeSeekBarView rangeBar;
    public TextView rangeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourcePath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        // Every start and end time scales against this value, so without a path both times stay 0.
        durationMs = sourcePath == null ? 0 : MediaFiles.videoDuration(sourcePath);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout videoFrame = new FrameLayout(this);
        videoView = new VideoView(this);
        videoFrame.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        root.addView(videoFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        rangeBar = new RangeSeekBarView(this);
        rangeBar.addOnRangeSeekBarListener(this);
        root.addView(rangeBar);
        rangeText = new TextView(this);
        rangeText.setGravity(Gravity.CENTER);
        root.addView(rangeText);
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        // Both times are read at the moment OK is pressed and passed as Long varargs: range[0] is
        // the start and range[1] the end, in milliseconds.
        save.setOnClickListener(v -> new TrimTask().execute(startMs(), endMs()));
        root.addView(save);
        setContentView(root);

        // With no source there is nothing to play or trim, so the screen closes before the
        // VideoView is given a path.
        if (sourcePath == null) {
            finish();
            return;
        }
        videoView.setVideoPath(sourcePath);
        videoView.start();
        showRange();
    }

    public long startMs() {
        // The percentage (0 to 100) of handle 0 times the duration; 20% of a 60,000 ms video gives
        // 12,000 ms. The cast truncates any fraction of a millisecond.
        return (long) (durationMs * rangeBar.getPercent(0) / 100f);
    }

    public long endMs() {
        // Handle 1 gives the end time by the same scaling.
        return (long) (durationMs * rangeBar.getPercent(1) / 100f);
    }

    public void showRange() {
        rangeText.setText(AlbumUiUtils.formatDuration(startMs()) + " - " + AlbumUiUtils.formatDuration(endMs()));
    }

    @Override
    public void onRangeSeekStart(RangeSeekBarView view, int minMax, float newTime) {
        // Pausing when a handle is grabbed lets the drag seeks below show the frame under the
        // handle without playback moving it on.
        videoView.pause();
    }

    @Override
    public void onRangeSeekEnd(RangeSeekBarView view, int minMax, float newTime) {
        showRange();
    }

    @Override
    public void onRangeSeekDrag(RangeSeekBarView view, int minMax, float newTime) {
        showRange();
        // newTime is scaled as a percentage; 50 on a 60,000 ms video seeks to 30,000 ms.
        videoView.seekTo((int) (durationMs * newTime / 100f));
    }

    @Override
    public void onRangeSeekStop(RangeSeekBarView view, int minMax, float newTime) {
        // Playback resumes from the start mark, whichever handle was moved.
        videoView.seekTo((int) startMs());
        videoView.start();
    }

    /** Copies the samples between the two times (ms) into a new file; null when that fails. */
    public class TrimTask extends AsyncTask<Long, Void, String> {
        @Override
        protected String doInBackground(Long... range) {
            // The millisecond timestamp in the name gives each trim its own cache file.
            File out = new File(getCacheDir(), "trim_" + System.currentTimeMillis() + ".mp4");
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = null;
            try {
                extractor.setDataSource(sourcePath);
                muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                Map<Integer, Integer> tracks = new HashMap<>();
                int bufferSize = 1024 * 1024;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    // Tracks that are neither audio nor video are neither selected nor added, so
                    // they never reach the output.
                    if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) continue;
                    extractor.selectTrack(i);
                    // Maps extractor track index to muxer track index. Every addTrack call has to
                    // come before muxer.start, which is why all tracks are set up first.
                    tracks.put(i, muxer.addTrack(format));
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        // The read buffer must fit the largest sample: it starts at 1 MiB and
                        // grows to the largest KEY_MAX_INPUT_SIZE any kept track declares.
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
                long startUs = range[0] * 1000;
                long endUs = range[1] * 1000;
                // Seeks to the sync sample at or before the start, so the output can begin a
                // little earlier than the chosen time.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                muxer.start();
                ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                long firstUs = -1;
                while (true) {
                    info.size = extractor.readSampleData(buffer, 0);
                    // readSampleData returns a negative size at the end of the stream.
                    if (info.size < 0) break;
                    long timeUs = extractor.getSampleTime();
                    // The first sample past the end time, in any track, stops the copy for every
                    // track.
                    if (timeUs > endUs) break;
                    if (firstUs < 0) firstUs = timeUs;
                    info.offset = 0;
                    // Timestamps are shifted so the first copied sample sits at zero; a first
                    // sample at 9,800,000 µs becomes 0, and one at 9,833,000 µs becomes 33,000.
                    info.presentationTimeUs = timeUs - firstUs;
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    Integer target = tracks.get(extractor.getSampleTrackIndex());
                    // Samples from tracks that have no muxer track are skipped.
                    if (target != null) muxer.writeSampleData(target, buffer, info);
                    extractor.advance();
                }
                muxer.stop();
                return out.getAbsolutePath();
            } catch (Exception e) {
                // Any failure while reading or muxing yields null, which onPostExecute reports
                // with a toast.
                return null;
            } finally {
                // Both objects are released whether or not the copy succeeded.
                extractor.release();
                if (muxer != null) {
                    try {
                        muxer.release();
                    } catch (Exception ignored) {
                        // released already after a failed stop
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // On failure the screen stays open, so another range can be tried.
            if (path == null) {
                Toast.makeText(TrimmerActivity.this, app.res.StringResourceIds.cant_trim, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_VIDEO_PATH, path);
            // The new file goes back under the same extra key the caller used for the source path.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
