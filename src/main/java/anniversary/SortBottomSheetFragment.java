/*
 * Shows sort options in a bottom-sheet dialog and forwards the user's choice to a SortListener set
 * by the host. The options go through the arguments bundle from newInstance to onCreate.
 * onCreateView then fills a RecyclerView through SortOptionsAdapter, which reports taps back to
 * this fragment. A selection is passed to the outer listener before the sheet dismisses itself,
 * and a user cancel reaches the outer listener's onSortCancelled. With no listener set, both
 * events are dropped.
 */
package anniversary;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.adapters.SortOptionsAdapter;
import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import decorations.ListDividerDecoration;

import preferences.AppPreferences;

import java.util.ArrayList;

import dashboard.listeners.SortListener;

public class SortBottomSheetFragment extends BottomSheetDialogFragment implements SortListener {

    /**
     * Stays null when there are no arguments or the key is absent; setupRecyclerView then leaves
     * the list blank.
     */
    private ArrayList<Sort> sortOptions;

    private View rootView;

    private SortOptionsAdapter sortAdapter;

    /**
     * Set only through setSortListener and not stored in the arguments, so a recreated fragment
     * has no listener until the host sets it again.
     */
    private SortListener sortListener;

    RecyclerView recyclerView;

    /**
     * The options are stored in the arguments bundle under "sorting_options_list" and read back in
     * onCreate.
     */
    public static SortBottomSheetFragment newInstance(ArrayList<Sort> options) {
        SortBottomSheetFragment fragment = new SortBottomSheetFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("sorting_options_list", options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * When sortOptions is null, no layout manager or adapter is set. The adapter sends taps to
     * this fragment rather than straight to sortListener.
     */
    public void setupRecyclerView(View root) throws Exception {
        recyclerView = root.findViewById(ViewIds.rvSortOptions);
        if (sortOptions != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
            sortAdapter = new SortOptionsAdapter(sortOptions, getActivity());
            sortAdapter.setSortListener(this);
            recyclerView.setAdapter(sortAdapter);
            recyclerView.addItemDecoration(new ListDividerDecoration(recyclerView.getContext()));
            sortAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style is set during onCreate, before the view is created in onCreateView.
        setStyle(0, StyleIds.DialogStyle);
        if (getArguments() != null) {
            sortOptions = getArguments().getParcelableArrayList("sorting_options_list");
        }
    }

    public void setSortListener(SortListener listener) {
        this.sortListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ActionHelper.applyActivityTheme(getActivity(), AppPreferences.getActivityTheme(getActivity()));
        } catch (Exception e) {
            Utilities.Log(e);
        }
        // attachToRoot is false because the dialog attaches the returned view itself.
        rootView = inflater.inflate(LayoutIds.fragment_bottomsheet_sort, container, false);
        try {
            setupRecyclerView(rootView);
        } catch (Exception e) {
            // A setup failure is printed and the empty sheet is still returned.
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSortSelected(Sort sort, int position) {

        if (sortListener != null){
            // The outer listener is notified before dismiss runs.
            sortListener.onSortSelected(sort, position);
        }

        dismiss();
    }

    @Override
    public void onSortCancelled() {
        
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDestroy();
        if (sortListener != null){
            sortListener.onSortCancelled();
        }
    }

    @Override
    public void dismiss() {
        // onDestroy() also runs after super.dismiss().
        super.dismiss();
        onDestroy();
    }
}
