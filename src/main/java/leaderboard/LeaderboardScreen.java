/*
 * Shows a list of leaderboards built entirely in code. onCreate sets up the RecyclerView and its
 * adapter, observes the view model's leaderboard list and then asks it to load. Each delivery
 * replaces the shared leaderboards list and redraws the adapter, which reads its rows from that
 * same list. Tapping a row builds leaderboard-detail arguments and hands them to
 * AppContentActivity.
 */
package leaderboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.dashboard.activities.AppContentActivity;

import java.util.ArrayList;

import app.leaderboard.LeaderboardListViewModel;
import app.leaderboard2.LeaderboardFragment;

/**
 * "My leaderboard" from the profile drawer: the leaderboards of the hub (GET leaderboard) with the
 * user's rank and score on each; a row opens that leaderboard with its periods.
 */
public class LeaderboardScreen extends AppCompatActivity {

    /**
     * Owned by the activity and read by the adapter; only the observer changes it, and it calls
     * notifyDataSetChanged afterwards, so the item count and the bound rows stay in step.
     */
    private final ArrayList<LeaderboardModel> leaderboards = new ArrayList<>();
    private BoardAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LeaderboardScreen.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BoardAdapter();
        list.setAdapter(adapter);
        setContentView(list);

        LeaderboardListViewModel viewModel = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(LeaderboardListViewModel.class);
        // The observer is tied to this activity's lifecycle, so it receives values only while the
        // activity is active.
        viewModel.getLeaderboardList().observe(this, loaded -> {
            leaderboards.clear();
            leaderboards.addAll(loaded);
            adapter.notifyDataSetChanged();
        });
        viewModel.loadLeaderboards();
    }

    private void open(LeaderboardModel board) {
        // A LeaderboardFragment is built only for its argument bundle, which carries the board's
        // id and name along with 0 and true.
        Bundle args = LeaderboardFragment.newLeaderboardInstance(board.getId(), 0, board.getName(), true).getArguments();
        AppContentActivity.start(this, AppContentActivity.ScreenType.LEADER_BOARD_DETAILS, args);
    }

    private class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.BoardHolder> {

        @NonNull
        @Override
        public BoardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            // Converts 16 dp to pixels; for example, at density 2.0 the padding is 32 px on each
            // side.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BoardHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull BoardHolder holder, int position) {
            LeaderboardModel board = leaderboards.get(position);
            holder.nameView.setText(board.getName());
            holder.rankView.setText("#" + board.getRank() + "  " + board.getScore());
            // The listener captures this row's board, so rebinding a recycled holder replaces it
            // with the board at the new position.
            holder.itemView.setOnClickListener(view -> open(board));
        }

        @Override
        public int getItemCount() {
            return leaderboards.size();
        }

        private class BoardHolder extends RecyclerView.ViewHolder {
            final TextView nameView;
            final TextView rankView;

            BoardHolder(LinearLayout row) {
                super(row);
                nameView = new TextView(row.getContext());
                rankView = new TextView(row.getContext());
                // Zero width with weight 1 lets the name take whatever space is left after the
                // rank text.
                row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                row.addView(rankView);
            }
        }
    }
}
