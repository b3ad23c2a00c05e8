/*
 * Builds the whole screen in code: a list, a centred spinner and a centred message view are
 * stacked in one FrameLayout, and LeaderboardActivityViewModel fills them. Each emission of the
 * view model's activities is flattened into the activities field. The inner adapter reads that
 * field directly and keeps no copy of its own. The loading state drives only the spinner, and
 * errors show in the message view only while no rows are on screen.
 */
package score;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.network.LoadingState;
import com.cybenex.users.newmodels.LeaderboardActivityModel;

import java.util.ArrayList;

import app.leaderboard.LeaderboardActivityViewModel;

/**
 * How a leaderboard is scored: the activities that earn points on it and the points each gives
 * (GET leaderboard/{id}/activities). Started from the leaderboard's score menu with the extras
 * "leaderboardId" and "leaderboardName".
 */
public class LeaderboardScoreActivity extends AppCompatActivity {

    private final ArrayList<LeaderboardActivityModel.LeaderboardActivity> activities = new ArrayList<>();
    private ScoreAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the extra absent, -1 is what reaches loadActivities; how that id is handled is up
        // to the view model.
        int leaderboardId = getIntent().getIntExtra("leaderboardId", -1);
        String leaderboardName = getIntent().getStringExtra("leaderboardName");
        // A theme without an action bar gives null here, so both the up arrow and the custom title
        // are skipped then.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (leaderboardName != null) {
                getSupportActionBar().setTitle(leaderboardName);
            }
        }

        FrameLayout root = new FrameLayout(this);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScoreAdapter();
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        // A new ProgressBar is visible by default, so the spinner shows until the first loading
        // state says otherwise.
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        // Hidden at first; only the error observer makes it visible.
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        LeaderboardActivityViewModel viewModel = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(LeaderboardActivityViewModel.class);
        viewModel.getLoadingState().observe(this, state ->
                progressBar.setVisibility(state == LoadingState.LOADING ? View.VISIBLE : View.GONE));
        viewModel.getActivities().observe(this, models -> {
            // Each emission replaces the rows instead of adding to them, so repeated emissions
            // never duplicate rows. For example, two models holding 3 and 2 activities give 5
            // rows, and a model whose activities are null adds none.
            activities.clear();
            for (LeaderboardActivityModel model : models) {
                if (model.getActivities() != null) {
                    activities.addAll(model.getActivities());
                }
            }
            // A later successful load hides any error text shown before.
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        });
        viewModel.getErrorLiveData().observe(this, error -> {
            // The cause's message is preferred over the wrapper's own; if the chosen message is
            // null the view shows empty text.
            emptyView.setText(error.getCause() != null ? error.getCause().getMessage() : error.getMessage());
            // When rows are already listed, the error stays hidden so the earlier list remains
            // readable.
            emptyView.setVisibility(activities.isEmpty() ? View.VISIBLE : View.GONE);
        });
        // Runs on every onCreate, including after rotation, because the load is requested again
        // even though the view model instance survives.
        viewModel.loadActivities(leaderboardId);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow just closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ScoreHolder> {

        @NonNull
        @Override
        public ScoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            // Converts 16 dp to pixels; for example, a density of 2.0 gives 32 px on each side.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ScoreHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull ScoreHolder holder, int position) {
            // Position indexes the activity's own list, so that list may only change with a
            // notifyDataSetChanged after it.
            LeaderboardActivityModel.LeaderboardActivity activity = activities.get(position);
            holder.nameView.setText(activity.getName());
            holder.pointsView.setText(String.valueOf(activity.getPoints()));
        }

        @Override
        public int getItemCount() {
            return activities.size();
        }

        private class ScoreHolder extends RecyclerView.ViewHolder {
            final TextView nameView;
            final TextView pointsView;

            ScoreHolder(LinearLayout row) {
                super(row);
                nameView = new TextView(row.getContext());
                pointsView = new TextView(row.getContext());
                // A zero width with weight 1 makes the name fill the free space and pushes the
                // points to the right edge.
                row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                row.addView(pointsView);
            }
        }
    }
}
