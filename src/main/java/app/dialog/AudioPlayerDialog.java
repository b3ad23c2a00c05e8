/*
 * The constructor builds the layout in code and starts asynchronous preparation. The prepared flag
 * gates the button, the seek bar and the progress updates until the prepared callback sets it.
 * show() starts a main-thread loop that refreshes the progress every 300 ms while the dialog is
 * showing. Dismissal stops that loop and then releases the player.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import app.util.AlbumUiUtils;

/**
 * Plays one audio file or URL in a small dialog with play/pause, a seek bar and the elapsed time.
 * Playback starts once the source is prepared and the player is released when the dialog closes.
 */
public class AudioPlayerDialog extends Dialog {

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageButton playButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    /**
     * False until the prepared callback runs; it guards player calls that are invalid before
     * preparation.
     */
    private boolean prepared;

    /**
     * The seek bar's max is the duration in milliseconds, so the current position can be used
     * directly as progress.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (prepared) {
                seekBar.setProgress(player.getCurrentPosition());
                timeText.setText(AlbumUiUtils.formatDuration(player.getCurrentPosition()) + " / "
                        + AlbumUiUtils.formatDuration(player.getDuration()));
            }
            // The loop reschedules itself only while the dialog is showing, so it ends on its own
            // after dismissal.
            if (isShowing()) handler.postDelayed(this, 300);
        }
    };

    public static AudioPlayerDialog create(Context context, String source) {
        return new AudioPlayerDialog(context, source);
    }

    public AudioPlayerDialog(Context context, String source) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels and truncated; density 3.0 gives 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        // Disabled until preparation finishes, so a tap cannot start an unprepared player.
        playButton.setEnabled(false);
        seekBar = new SeekBar(context);
        timeText = new TextView(context);
        layout.addView(playButton);
        // Width 0 with weight 1 lets the seek bar take the space between the button and the time
        // text.
        layout.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(timeText);
        setContentView(layout);

        playButton.setOnClickListener(v -> {
            if (!prepared) return;
            if (player.isPlaying()) player.pause();
            else player.start();
            updateButton();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // The fromUser check ignores the progress loop's own setProgress calls, so the
                // player seeks only on user drags.
                if (fromUser && prepared) player.seekTo(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // The max equals the duration in milliseconds; a 90-second clip gives 90000.
            seekBar.setMax(mp.getDuration());
            playButton.setEnabled(true);
            mp.start();
            updateButton();
        });
        // On completion the player has stopped, so this shows the play icon again.
        player.setOnCompletionListener(mp -> updateButton());
        setOnDismissListener(d -> {
            handler.removeCallbacks(progress);
            // Callbacks are removed before release so the loop never queries a released player.
            player.release();
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // On failure, prepared stays false and the button stays disabled; a null message shows
            // as "null".
            timeText.setText(String.valueOf(e.getMessage()));
        }
    }

    private void updateButton() {
        playButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void show() {
        super.show();
        // Posted after super.show() so isShowing() is true when the first run checks it.
        handler.post(progress);
    }
}
