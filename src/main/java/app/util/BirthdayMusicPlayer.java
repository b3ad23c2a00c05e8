/*
 * Plays one of two bundled MP3 assets through a single MediaPlayer, chosen by song number 1 or 2,
 * and keeps the pause position, mute state and completion in public fields. The constructor
 * creates the player, registers this object as its completion listener and opens both asset
 * descriptors. play or resume then load and start a song, pause records where it stopped, and
 * onCompletion marks the song done and notifies the callback. Once release has run, mediaPlayer is
 * null and the playback and volume methods do nothing.
 */
package app.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.cybenex.util.ContextProvider;

public class BirthdayMusicPlayer implements MediaPlayer.OnCompletionListener {

    public MediaPlayer mediaPlayer = null;
    public AssetFileDescriptor anniversaryFile = null;
    public AssetFileDescriptor birthdayFile = null;
    /**
     * Millisecond position saved by pause. resume treats 0 as not yet started and loads the song
     * afresh instead of seeking.
     */
    public int resumePosition;
    /**
     * Set by onCompletion and never cleared in this class, so after a song ends resume does
     * nothing.
     */
    public boolean completed;
    public CompletionCallback callback;

    //true if the MediaPlayer is muted, false otherwise
    public boolean muted;

    /**
     * Returns the mute state of the MediaPlayer
     */
    public boolean isMuted() {
        return muted;
    }


    /**
     * The player is created before the assets are opened, so it exists even when an asset fails to
     * open. In that case the exception is only printed and that descriptor stays null.
     */
    public BirthdayMusicPlayer(CompletionCallback callback) {
        try {
            this.callback = callback;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            anniversaryFile = ContextProvider.getContext().getAssets().openFd("HEAnniversary.mp3");
            birthdayFile = ContextProvider.getContext().getAssets().openFd("HEHappyBirthdayInstrumental.mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
            muted = true;
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
        }
    }

    public void play(int song) {
        try {
            if (mediaPlayer != null) {
                // A song number other than 1 or 2 sets no data source, so prepare throws and the
                // exception is only printed.
                if (song == 1) {
                    mediaPlayer.setDataSource(anniversaryFile.getFileDescriptor(), anniversaryFile.getStartOffset(), anniversaryFile.getLength());
                } else if (song == 2) {
                    mediaPlayer.setDataSource(birthdayFile.getFileDescriptor(), birthdayFile.getStartOffset(), birthdayFile.getLength());
                }
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // Stop, reset and release free the native player. Nulling the field then turns every
            // later call into a no-op rather than a call on a released player.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void resume(int song) {
        try {
            if (mediaPlayer != null && !completed) {
                if (resumePosition == 0) {
                    if (song == 1) {
                        mediaPlayer.setDataSource(anniversaryFile.getFileDescriptor(), anniversaryFile.getStartOffset(), anniversaryFile.getLength());
                    } else if (song == 2) {
                        mediaPlayer.setDataSource(birthdayFile.getFileDescriptor(), birthdayFile.getStartOffset(), birthdayFile.getLength());
                    }
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } else {
                    // Playback restarts first and then jumps to the saved position, e.g. a pause
                    // at 42000 ms resumes 42 seconds in.
                    mediaPlayer.start();
                    mediaPlayer.seekTo(resumePosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unmutes the MediaPlayer.
     */
    public void unmute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1f, 1f);
            muted = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        if (callback != null) callback.onComplete();
    }

    public interface CompletionCallback {
        void onComplete();
    }
}
