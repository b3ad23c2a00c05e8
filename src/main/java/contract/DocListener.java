package contract;

/** User actions on the document picker. */
public interface DocListener {
    void onItemClick(int position);

    /**
     * The done action, which the view offers only while something is checked.
     */
    void onComplete();
}
