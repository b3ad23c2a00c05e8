/*
 * Bottom-sheet dialog offering sort and filter choices in three-column grids. After inflation,
 * initViews binds the widgets and hands the fragment arguments to a presenter. The presenter works
 * through the view methods to show option lists, toggle visibility and style the submit button.
 * Submit closes the sheet and reports both selections to the SortListener. onDismiss calls the
 * listener's onReset.
 */
package app.sortfilter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.dashboard.adapters.SortOptionsAdapter;
import app.util.ClickListenerWrapper;
import app.contracts.SortFilterPresenter;
import app.contracts.SortFilterView;
import app.presenters.SortFilterPresenterImpl;
import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import dashboard.listeners.SortListener;

public class SortFilterDialog extends BottomSheetDialogFragment implements SortFilterView, View.OnClickListener {

    public View rootView;
    public TextView submitButton;
    public TextView filterButton;
    public TextView sortButton;
    public RecyclerView filterRecycler;
    public RecyclerView sortRecycler;
    public SortOptionsAdapter sortAdapter;
    public SortOptionsAdapter filterAdapter;
    public SortFilterPresenter presenter;
    public SortListener listener;
    public View dividerView;

    /**
     * The bundle may be null; initViews passes it unchanged to the presenter.
     */
    public static SortFilterDialog newInstance(@Nullable Bundle bundle) {
        SortFilterDialog f = new SortFilterDialog();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the app's dialog theme.
        setStyle(0, StyleIds.DialogStyle);
    }

    /**
     * Must run after rootView is inflated. The presenter is built and started only after every
     * lookup, so any view callbacks it makes find the widgets already bound.
     */
    public final void initViews() throws Exception {
        submitButton = rootView.findViewById(ViewIds.tvSubmit);
        filterButton = rootView.findViewById(ViewIds.tvFilter);
        sortButton = rootView.findViewById(ViewIds.tvSort);
        filterRecycler = rootView.findViewById(ViewIds.rvFilter);
        sortRecycler = rootView.findViewById(ViewIds.rvSort);
        dividerView = rootView.findViewById(ViewIds.divider);
        presenter = new SortFilterPresenterImpl(this, this.getArguments());
        presenter.init();
        // This fragment is given to ClickListenerWrapper for the submit button; onClick acts only
        // when the clicked view is submitButton.
        submitButton.setOnClickListener(new ClickListenerWrapper(this));
    }

    /**
     * Optional; both onClick and onDismiss skip the listener when it is null.
     */
    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Errors while binding or starting the presenter are logged, and the inflated layout is
        // still returned, so the sheet can open only partly set up.
        rootView = inflater.inflate(LayoutIds.dialog_sort_filter, container, false);
        try {
            initViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return rootView;
    }

    @Override
    public void showFilterOptions(ArrayList<Sort> filterOptions) throws Exception {
        // Each call replaces any earlier adapter; submit later reads the filter choice from it
        // through getSelectedSort.
        filterAdapter = new SortOptionsAdapter(filterOptions, getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        filterRecycler.setLayoutManager(gridLayoutManager);
        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void setFilterVisibility(int visibility) throws Exception {
        filterButton.setVisibility(visibility);
    }

    @Override
    public void showSortOptions(ArrayList<Sort> sortOptions) throws Exception {

        // Each call replaces any earlier adapter; submit later reads the sort choice from it
        // through getSelectedSort.
        sortAdapter = new SortOptionsAdapter(sortOptions, getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        sortRecycler.setLayoutManager(gridLayoutManager);
        sortRecycler.setAdapter(sortAdapter);
        sortRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSubmitVisibility(int visibility) throws Exception {
        submitButton.setVisibility(visibility);
    }

    @Override
    public void styleSubmitButton() throws Exception {
        ThemeHelper.setButtonColors(submitButton, ThemeHelper.getButtonBackgroundColor(getContext()), ThemeHelper.getButtonForegroundColor(getContext()));
    }

    @Override
    public void setSortVisibility(int visibility) throws Exception {
        sortButton.setVisibility(visibility);
    }

    @Override
    public void setDividerVisibility(int visibility) throws Exception {
        dividerView.setVisibility(visibility);
    }

    @Override
    public void closeDialog() throws Exception {
        // Lets the presenter close the sheet; dismissal also leads to onDismiss and its onReset
        // call.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            dismiss();
            // A selection is passed as null when its adapter was never created, that is, when the
            // presenter never showed that option list.
            if (listener != null) listener.onSortChanged(sortAdapter != null ? sortAdapter.getSelectedSort() : null, filterAdapter != null ? filterAdapter.getSelectedSort() : null);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on any dismissal, including the one started by submit, so the listener receives
        // onReset whether or not a sort was chosen.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onReset();
        }
    }
}
