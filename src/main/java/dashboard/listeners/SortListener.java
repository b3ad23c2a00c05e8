package dashboard.listeners;

import com.cybenex.dashboard.newmodels.Sort;

/**
 * Receives both the previous and the new sort so the listener can compare them; onReset clears
 * sorting.
 */
public interface SortListener {
    void onSortChanged(Sort oldSort, Sort newSort);
    void onReset();
}
