/*
 * The item count follows the loading flag, one row or none, and setLoading reports each change as
 * a single insert or removal at position 0. The row is a centered ProgressBar built in code, and
 * nothing is bound per position.
 */
package app.feed.adapters;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-row footer for a leaderboard list: a spinner shown while the next page loads, nothing
 * otherwise.
 */
public class LeaderboardFooterAdapter extends RecyclerView.Adapter<LeaderboardFooterAdapter.FooterHolder> {

    private boolean loading;

    public void setLoading(boolean loading) {
        // Notifying only on a real change keeps the notifications matched to getItemCount; a
        // repeated true would otherwise report a second insert while the count stays 1.
        if (this.loading != loading) {
            this.loading = loading;
            if (loading) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    @NonNull
    @Override
    public FooterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        // Full width lets the spinner be centered across the list.
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return new FooterHolder(frame);
    }

    @Override
    public void onBindViewHolder(@NonNull FooterHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return loading ? 1 : 0;
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(@NonNull FrameLayout itemView) {
            super(itemView);
        }
    }
}
