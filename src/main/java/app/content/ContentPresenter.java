package app.content;

/** A presenter whose view state is rebuilt in two steps: refresh the data, then update the view. */
public interface ContentPresenter {

    /**
     * Call refresh before update; update shows what refresh loaded.
     */
    void refresh();

    void update();
}
