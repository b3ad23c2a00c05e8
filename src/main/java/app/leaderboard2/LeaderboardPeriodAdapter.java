/*
 * Adapts a list of leaderboard periods to rows of the platform single-choice list item, showing
 * each period's name and ticking the row whose period is selected. The activity and list are
 * public fields used directly, so changing the selection means updating the LeaderboardPeroid
 * objects and notifying the adapter.
 */
package app.leaderboard2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.LeaderboardPeroid;

import java.util.ArrayList;

/**
 * The rows of the leaderboard period picker: one checkable row per period, checked for the
 * selected one. Taps are handled by the dialog's item touch listener.
 */
public class LeaderboardPeriodAdapter extends RecyclerView.Adapter<LeaderboardPeriodAdapter.PeriodHolder> {

    public Activity activity;
    public ArrayList<LeaderboardPeroid> periods;

    public LeaderboardPeriodAdapter(Activity activity, ArrayList<LeaderboardPeroid> periods) {
        this.activity = activity;
        this.periods = periods;
    }

    @NonNull
    @Override
    public PeriodHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so RecyclerView adds the row itself and the
        // parent's layout params still apply.
        View row = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new PeriodHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull PeriodHolder holder, int position) {
        LeaderboardPeroid period = periods.get(position);
        holder.nameView.setText(period.getName());
        // Set on every bind, so a recycled row never keeps the tick of the period it showed
        // before.
        holder.nameView.setChecked(period.isSelected());
    }

    @Override
    public int getItemCount() {
        return periods != null ? periods.size() : 0;
    }

    public static class PeriodHolder extends RecyclerView.ViewHolder {
        public CheckedTextView nameView;

        public PeriodHolder(View row) {
            super(row);
            // text1 in the platform single-choice layout is the CheckedTextView that carries both
            // the name and the check mark.
            nameView = row.findViewById(android.R.id.text1);
        }
    }
}
