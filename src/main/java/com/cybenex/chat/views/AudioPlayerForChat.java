/*
 * Shows a chat audio attachment as a play button, seek bar and time labels backed by an ExoPlayer
 * instance, and uploads the attachment first when the message still points at a local file.
 * bindMessage hands the message to a presenter; bindAudio prepares the player from the attachment
 * URL, and playerListener then fills in the times and enables the button once the player is ready,
 * or resets to the start when playback ends. AppPreferences.playingAudioPosition is shared between
 * rows to record which list position last started playing. The player is released on detach and
 * rebuilt on attach, and it is paused whenever the view is hidden or the window loses focus.
 */
package com.cybenex.chat.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.util.Utilities;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Formatter;
import java.util.Locale;


import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import app.chat.MessageAdapter;
import app.contract.AudioPlayerContract;
import app.dialog.AudioPlayerDialog;
import app.presenter.AudioPlayerPresenter;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.ViewIds;

import preferences.AppPreferences;

import app.util.ClickListenerWrapper;

public class AudioPlayerForChat extends MediaView implements AudioPlayerContract {

    /**
     * Optional hook called from playerListener each time the player reaches the ready state; when
     * it is null, nothing is called.
     */
    public interface PlaybackListener {
        void onReady();
    }

    public ImageView playButton;
    public SeekBar seekBar;
    public AudioPlayerPresenter presenter;
    /**
     * Adapter position set by bindMessage; setPlayPause compares it with the shared
     * AppPreferences.playingAudioPosition, and pauseIfCurrent compares it with
     * lastPlayingPosition.
     */
    public int itemPosition;
    /**
     * Created in init2, released and set to null in onDetachedFromWindow, and created again in
     * onAttachedToWindow, so code that runs after detach must check it for null.
     */
    public SimpleExoPlayer player;
    /**
     * Set only by setErrorState; while it is true, every setPlayPause(false) disables the play
     * button again and puts "--" back in both time labels.
     */
    public boolean hasError;
    public PlaybackListener playbackListener;
    public Handler handler;
    public TextView currentTimeView;
    public TextView separatorView;
    public TextView endTimeView;
    /**
     * Holds the last value passed to setPlayPause; the progress runnable in startProgressUpdates
     * stops rescheduling itself as soon as this turns false.
     */
    public boolean isPlaying = false;
    public int lastPlayingPosition = -1;
    public MessageAdapter.MessageActionListener itemCallback;

    public AudioPlayerForChat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerForChat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Any exception from init2 is only logged, so a failure part way through leaves the later view
     * fields and the player null.
     */
    public AudioPlayerForChat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            init2(context);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * setPlayPause(false) clears isPlaying before the URL check, so the "!isPlaying" test passes
     * here and any non-empty attachment URL is prepared. The labels and thumb tint are reset to
     * their placeholder state until the player reports ready.
     */
    private void setData(MessageHistory messageHistory) throws Exception {
        currentTimeView.setText("--");
        endTimeView.setText("--");
        seekBar.setThumbTintList(ColorStateList
                .valueOf(getContext().getResources().getColor(ColorIds.seekbar_thumb_tint_color)));
        setPlayPause(false);

        if (messageHistory.getAttachment() != null && !TextUtils.isEmpty(messageHistory.getAttachment().getUrl())
                && !isPlaying) {
            setUrl(messageHistory.getAttachment().getUrl());
        }
        updatePlayButton();
        pauseIfCurrent();
    }

    /**
     * Applies the play state to the player and the button icon. It also keeps the shared playing
     * position in step when playback starts. Exceptions are logged rather than thrown.
     */
    private void setPlayPause(boolean play) {
        try {
            isPlaying = play;
            if (player != null) {
                player.setPlayWhenReady(play);
            }

            if (!isPlaying) {
                playButton.setImageResource(DrawableRes.ic_play);
                if (hasError) {
                    playButton.setEnabled(false);
                    currentTimeView.setText("--");
                    endTimeView.setText("--");
                    seekBar.setThumbTintList(ColorStateList
                            .valueOf(getContext().getResources().getColor(ColorIds.seekbar_thumb_tint_color)));
                }
            } else {
                // When a different row was last recorded as playing, the previously recorded
                // position is passed to itemCallback with the action "audio_status", and then this
                // row is recorded. Further plays from the same row skip the callback.
                if (AppPreferences.playingAudioPosition != itemPosition) {
                    itemCallback.onMessageAction(AppPreferences.playingAudioPosition, "audio_status",
                            presenter.getMessageHistory(), this);
                    lastPlayingPosition = itemPosition;
                    AppPreferences.playingAudioPosition = lastPlayingPosition;
                }
                // Starts the 10 ms polling loop that moves the seek bar and time labels, and that
                // loop runs only while isPlaying stays true.
                startProgressUpdates();

                playButton.setImageResource(DrawableRes.ic_pause);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }


    }

    /**
     * Finds the child views in contentView and creates the player. The playerListener is not
     * attached here; preparePlayer attaches it when a URL is set.
     */
    private void init2(Context context) throws Exception {
        Utilities.e("AudioPlayerForChat", "init()");

        handler = new Handler();
        playButton = contentView.findViewById(ViewIds.ivPlay);
        playButton.requestFocus();
        // Stays disabled until initProgressViews runs on the player's ready state, so the button
        // cannot be used before the media is loaded.
        playButton.setEnabled(false);
        separatorView = contentView.findViewById(ViewIds.tvSeprator);

        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(), new DefaultLoadControl());
        currentTimeView = contentView.findViewById(ViewIds.time_current);
        endTimeView = contentView.findViewById(ViewIds.player_end_time);
        seekBar = contentView.findViewById(ViewIds.mediacontroller_progress);
        seekBar.requestFocus();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean seekingFromUser) {
                // The progress runnable calls setProgress every 10 ms, which also triggers this
                // callback. Returning early for those changes stops the player from seeking to its
                // own position over and over.
                if (!seekingFromUser) {
                    return;
                }
                // seek bar progress is kept in steps of 10 ms
                player.seekTo((progress * 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playButton.setOnClickListener(new ClickListenerWrapper(this));
    }

    /**
     * Resets the inherited uploadStarted flag, so that a later handlePendingUpload call can start
     * an upload again.
     */
    public void clearUploadFlag() throws Exception {
        uploadStarted = false;
    }


    /**
     * Attached to the player in preparePlayer just before prepare, so the state changes caused by
     * preparation reach it.
     */
    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            setErrorState();
        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onIsPlayingChanged(boolean isLoading) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onPositionDiscontinuity(int shuffleModeEnabled) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // 3: ready, 4: ended
            switch (playbackState) {
                case 3:
                    if (playbackListener != null) {
                        playbackListener.onReady();
                    }
                    initProgressViews();
                    break;
                case 4:
                    // Pausing first clears isPlaying, which ends the progress loop, and seeking to
                    // 0 means the next play starts from the beginning.
                    setPlayPause(false);
                    player.seekTo(0);
                    break;
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParams) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }


    };


    public final void updatePlayButton() throws Exception {
        if (isPlaying) {
            playButton.setImageResource(DrawableRes.ic_pause);
        } else {
            playButton.setImageResource(DrawableRes.ic_play);
        }
    }

    /**
     * Marks the player as failed and shows the empty state. The player is not released, and the
     * flag keeps the button disabled across later pauses.
     */
    public final void setErrorState() {
        try {
            hasError = true;
            playButton.setEnabled(false);
            currentTimeView.setText("--");
            endTimeView.setText("--");
            seekBar.setThumbTintList(ColorStateList
                    .valueOf(getContext().getResources().getColor(ColorIds.seekbar_thumb_tint_color)));
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Runs on the ready state. It fills both time labels, switches the thumb to the title colour
     * and enables the play button. The seek bar is reset to 0 with one step per 10 ms of duration.
     */
    public final void initProgressViews() {
        try {
            currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
            endTimeView.setText(formatTime((int) player.getDuration()));
            seekBar.setThumbTintList(ColorStateList
                    .valueOf(getContext().getResources().getColor(ColorIds.title_color)));
            separatorView.setVisibility(View.VISIBLE);
            playButton.setEnabled(true);
            seekBar.setProgress(0);
            // For example, a 65,000 ms clip gives a seek bar maximum of 6500.
            seekBar.setMax((int) player.getDuration() / 10);
        } catch (Exception e) {
            Utilities.Log(e);
        }

    }

    /**
     * Builds an extractor-based media source for the URI and prepares the player with it. Any
     * error here is only logged, in which case the button stays disabled because the ready state
     * is never reached.
     */
    public final void preparePlayer(Uri uri) {
        try {
            ExtractorMediaSource audioSource;

            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exoplayer2example"), null);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            audioSource = new ExtractorMediaSource(
                    uri, dataSourceFactory, extractorsFactory, null, null);
            player.addListener(playerListener);
            player.prepare(audioSource);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Stores the callback and position before the presenter is created, because presenter.bindView
     * may reach setPlayPause or handlePendingUpload, which read them.
     */
    public void bindMessage(int position, MessageHistory messageHistory,
            MessageAdapter.MessageActionListener messageActionListener) throws Exception {
        this.itemCallback = messageActionListener;
        this.itemPosition = position;
        presenter = new AudioPlayerPresenter(this, messageHistory);
        presenter.bindView();
    }

    public Context getCurrentContext() {
        return context;
    }

    @Override
    public MessageHistory getMessageHistory() throws Exception {
        return presenter.getMessageHistory();
    }

    @Override
    public int getResourceId() {
        return LayoutIds.layout_audio_player;
    }

    @Override
    public void handlePendingUpload(MessageHistory messageHistory) throws Exception {
        // Skips the upload when there is no attachment, the URL is empty or already starts with
        // "https:", an upload is in progress, or this view has already started one. In all of
        // these cases the play button is shown disabled and the upload is marked complete.
        if (messageHistory.getAttachment() == null || TextUtils.isEmpty(
                messageHistory.getAttachment().getUrl()) || messageHistory.getAttachment().getUrl().startsWith(
                        "https:") || messageHistory.getAttachment().isUploading() || uploadStarted == true) {
            playButton.setVisibility(VISIBLE);
            playButton.setEnabled(false);
            showUploadComplete();
        } else {
            // Reaching here means the attachment has a non-https URL and no upload is running, so
            // the file is sent from this view.
            Utilities.e("NumberOfUpload:", messageHistory.getAttachment().getId() + " " + uploadStarted);

            resetUploadViews();
            uploadAttachment(messageHistory);
        }
    }

    @Override
    public void setMessageInfo(MessageHistory messageHistory) throws Exception {
        super.setMessageInfo(messageHistory);
    }

    @Override
    public void bindAudio(MessageHistory messageHistory) throws Exception {
        // The upload views are reset before setData, so that a recycled view does not carry over
        // the upload state of its previous message.
        resetUploadViews();
        setData(messageHistory);
    }

    @Override
    public void onUploadProgress(int progress) throws Exception {

    }

    @Override
    public void onUploadStarted() throws Exception {

    }

    @Override
    public void onUploadCompleted() throws Exception {

    }

    @Override
    public void onUploadFailed() throws Exception {

    }

    @Override
    public void onClick(View v) {
        try {
            if (v == playButton) {
                // Tapping play opens the audio in a separate AudioPlayerDialog; the player
                // embedded in this view is not started by the click.
                new AudioPlayerDialog(getContext(), presenter.getMessageHistory().getAttachment().getUrl()).show();
            }else if (v == retryView) {
                uploadAttachment(presenter.getMessageHistory());
            }
        }catch (Exception e){
            Utilities.Log(e);
        }

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    public void setUrl(String url) {
        preparePlayer(Uri.parse(url));
    }

    /**
     * Sets the seek bar scale, then posts a runnable that reposts itself every 10 ms. On each pass
     * it reads the duration again, because the duration can change after preparation.
     */
    public final void startProgressUpdates() {
        seekBar.setProgress(0);
        seekBar.setMax((int) player.getDuration() / 10);

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (player != null && isPlaying) {
                    seekBar.setMax((int) player.getDuration() / 10);
                    // For example, a position of 12,340 ms gives progress 1234, and the label
                    // shows "00:12".
                    int mCurrentPosition = (int) player.getCurrentPosition() / 10;
                    seekBar.setProgress(mCurrentPosition);

                    currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
                    endTimeView.setText(formatTime((int) player.getDuration()));
                    handler.postDelayed(this, 10);
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE (INVISIBLE or GONE) pauses playback.
        if (visibility != VISIBLE) {
            pausePlayback();
            Utilities.e("onVisibilityChanged", "onVisibilityChanged");
        }
    }

    /**
     * Does nothing after detach has released the player and set it to null.
     */
    public void pausePlayback() {
        if (player != null) {
            setPlayPause(false);
        }
    }

    /**
     * Pauses only when this row's position matches lastPlayingPosition and it is currently
     * playing.
     */
    public final void pauseIfCurrent() throws Exception {
        if (lastPlayingPosition == itemPosition && isPlaying) {
            setPlayPause(false);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and shows hours only when there is at
     * least one. For example, 3,725,000 ms becomes "1:02:05" and 65,000 ms becomes "01:05".
     */
    public final String formatTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Integer division drops the remainder, so 59,999 ms counts as 59 seconds.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            pausePlayback();
            Utilities.e("onWindowFocusChanged", "onWindowFocusChanged");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A player exists only if detach released the earlier one. Before bindMessage the
        // presenter is null, so only the player is rebuilt and no URL is prepared.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultTrackSelector(), new DefaultLoadControl());
            try {
                MessageHistory messageHistory = presenter != null ? presenter.getMessageHistory() : null;
                if (messageHistory != null && messageHistory.getAttachment() != null
                        && !TextUtils.isEmpty(messageHistory.getAttachment().getUrl())) {
                    setUrl(messageHistory.getAttachment().getUrl());
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pausing before release stops the progress loop, and setting the field to null lets
        // onAttachedToWindow know it must build a new player.
        if (player != null) {
            pausePlayback();
            player.release();
            player = null;
        }
    }


}
