package app.contracts;

/**
 * Fills the sort-and-filter sheet from its arguments.
 */
public interface SortFilterPresenter {

    /**
     * May throw any Exception; the caller must catch or declare it.
     */
    void init() throws Exception;
}
