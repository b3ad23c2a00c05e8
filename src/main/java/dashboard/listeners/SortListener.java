package dashboard.listeners;

import com.cybenex.dashboard.newmodels.Sort;

/**
 * Receives both the previous and the new sort so the listener can compare them; onReset clears
 * sorting. A sort list reports a single picked option (with its row) through onSortSelected, and
 * a dismissed sort sheet through onSortCancelled. Each screen handles the callbacks it uses; the
 * others do nothing.
 */
public interface SortListener {
    default void onSortChanged(Sort oldSort, Sort newSort) {
    }

    default void onReset() {
    }

    default void onSortSelected(Sort sort, int position) {
    }

    default void onSortCancelled() {
    }
}
