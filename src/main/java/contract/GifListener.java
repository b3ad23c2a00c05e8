package contract;

/** User actions on the GIF picker. */
public interface GifListener {
    void onItemClick(int position);

    /**
     * The done action, which the view offers only while a GIF is checked.
     */
    void onComplete();
}
