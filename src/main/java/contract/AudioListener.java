package contract;

/** User actions on the audio picker. */
public interface AudioListener {
    void onItemClick(int position);

    /**
     * Kept apart from onItemClick: playing a clip is a different action from picking it.
     */
    void onPlayItem(int position);

    void onAddRecordClick();

    void onComplete();
}
