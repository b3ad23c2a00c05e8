/*
 * The sheet is a bare RecyclerView whose SortOptionsAdapter reports picks back to this fragment,
 * which forwards them to whatever listener the caller set. The listener is a plain field that is
 * not saved with the fragment. After recreation it stays null until setSortListener is called
 * again, and a pick then only closes the sheet.
 */
package sortdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.Sort;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import app.dashboard.adapters.SortOptionsAdapter;
import dashboard.listeners.SortListener;

/**
 * Sheet listing the sorts passed under "extra_sorts" (the selected one marked). Picking one
 * reports it through onSortSelected and onSortChanged and closes the sheet; closing it without a pick reports
 * onSortCancelled.
 */
public class SortDialogFragment extends BottomSheetDialogFragment implements SortListener {

    private ArrayList<Sort> sortOptions;
    private SortListener sortListener;

    /**
     * Of the arguments, only the parcelable list under "extra_sorts" is read.
     */
    public static SortDialogFragment newInstance(Bundle args) {
        SortDialogFragment fragment = new SortDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setSortListener(SortListener listener) {
        this.sortListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read once; stays null if the key is absent.
            sortOptions = getArguments().getParcelableArrayList("extra_sorts");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // A missing list becomes an empty one, so the adapter never gets null and the sheet simply
        // shows no rows.
        SortOptionsAdapter adapter = new SortOptionsAdapter(sortOptions != null ? sortOptions : new ArrayList<Sort>(), requireContext());
        // The fragment itself receives the adapter's picks and relays them.
        adapter.setSortListener(this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onSortSelected(Sort sort, int position) {
        if (sortListener != null) {
            // Both callbacks go to the same listener, the row callback first.
            sortListener.onSortSelected(sort, position);
            // Screens that take the change rather than the row (the content list, the social feed).
            sortListener.onSortChanged(sort, null);
        }
        // Closes even without a listener. A dismiss is not a cancel, so onCancel does not run and
        // a pick never also reports a cancellation.
        dismiss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs when the user backs out or taps outside the sheet.
        super.onCancel(dialog);
        if (sortListener != null) {
            sortListener.onSortCancelled();
        }
    }
}
