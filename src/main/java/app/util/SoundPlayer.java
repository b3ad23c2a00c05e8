/*
 * Plays one bundled MP3 asset through a single MediaPlayer opened in the constructor. Each play
 * restarts the track from the beginning, and mute and unmute switch the volume between silent and
 * full. release frees the player for good, after which play, mute, unmute and release do nothing.
 */
package app.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.cybenex.util.ContextProvider;

public class SoundPlayer implements MediaPlayer.OnCompletionListener {

    public MediaPlayer mediaPlayer = null;
    public AssetFileDescriptor musicFile = null;

    public SoundPlayer(){
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            musicFile = ContextProvider.getContext().getAssets().openFd("HEPopMusic.mp3");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void mute(){
        if (mediaPlayer !=null) mediaPlayer.setVolume(0f, 0f);
    }

    public void play(){
        try {
            if (mediaPlayer !=null) {
                // reset returns the player to the idle state that setDataSource requires, so play
                // can be called again after an earlier play.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(musicFile.getFileDescriptor(), musicFile.getStartOffset(), musicFile.getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void release(){
        if (mediaPlayer !=null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void unmute(){
        if (mediaPlayer !=null) mediaPlayer.setVolume(1f, 1f);
    }

    /**
     * Left empty, so nothing happens when the track ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

    }
}
