/*
 * Shows the sort and filter option lists, sets the visibility of the sort, filter, divider and
 * submit parts by int value, styles submit, and closes the sheet; every method may throw.
 */
package app.contracts;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

/**
 * The sort-and-filter sheet as SortFilterPresenter drives it.
 */
public interface SortFilterView {

    void showSortOptions(ArrayList<Sort> sortOptions) throws Exception;

    void showFilterOptions(ArrayList<Sort> filterOptions) throws Exception;

    void setSortVisibility(int visibility) throws Exception;

    void setFilterVisibility(int visibility) throws Exception;

    void setDividerVisibility(int visibility) throws Exception;

    void setSubmitVisibility(int visibility) throws Exception;

    void styleSubmitButton() throws Exception;

    void closeDialog() throws Exception;
}
