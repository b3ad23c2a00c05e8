package app.album.contract;

/** Presenter behind the audio list view (app/album/ui/AudioView). */
public interface AudioPresenter {

    /**
     * Both take the row's position in the audio list.
     */
    void clickAudioItem(int position);

    void playAudio(int position);

    void clickFab();

    void onComplete();
}
