package app.presenters;

import android.os.Bundle;
import android.view.View;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

import app.contracts.SortFilterPresenter;
import app.contracts.SortFilterView;

/**
 * Shows the sort options ("extra_sort_options") and filter options ("extra_filter_options") the
 * sheet was opened with; a side without options stays hidden, the divider shows only when both
 * sides do, and a sheet with no options at all closes.
 */
public class SortFilterPresenterImpl implements SortFilterPresenter {

    public static final String EXTRA_SORT_OPTIONS = "extra_sort_options";
    public static final String EXTRA_FILTER_OPTIONS = "extra_filter_options";

    private final SortFilterView view;
    private final Bundle args;

    public SortFilterPresenterImpl(SortFilterView view, Bundle args) {
        this.view = view;
        // A null bundle counts as no options, so init closes the sheet.
        this.args = args != null ? args : new Bundle();
    }

    @Override
    public void init() throws Exception {
        ArrayList<Sort> sortOptions = args.getParcelableArrayList(EXTRA_SORT_OPTIONS);
        ArrayList<Sort> filterOptions = args.getParcelableArrayList(EXTRA_FILTER_OPTIONS);
        // An empty list counts the same as a missing one.
        boolean hasSort = sortOptions != null && !sortOptions.isEmpty();
        boolean hasFilter = filterOptions != null && !filterOptions.isEmpty();
        if (!hasSort && !hasFilter) {
            // Nothing else is set up on a sheet that closes.
            view.closeDialog();
            return;
        }
        view.setSortVisibility(hasSort ? View.VISIBLE : View.GONE);
        view.setFilterVisibility(hasFilter ? View.VISIBLE : View.GONE);
        view.setDividerVisibility(hasSort && hasFilter ? View.VISIBLE : View.GONE);
        if (hasSort) {
            view.showSortOptions(sortOptions);
        }
        if (hasFilter) {
            view.showFilterOptions(filterOptions);
        }
        // Reached only with at least one side showing, so submit is never shown on an empty sheet.
        view.setSubmitVisibility(View.VISIBLE);
        view.styleSubmitButton();
    }
}
