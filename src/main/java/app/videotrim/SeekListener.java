/*
 * Callback for a seek change that carries minMax, an integer time and an offset.
 */
package app.videotrim;

public interface SeekListener {

    void onSeekChanged(int minMax, int newTime, float offset);

}
