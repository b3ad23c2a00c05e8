package feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.view.SocialFeedView;

import java.util.ArrayList;

import app.res.LayoutIds;
import app.res.ViewIds;
import callbacks.ContentListProvider;
import listeners.FeedActionListener;

/**
 * The social feed list: one SocialFeedView card per post, and a progress row at the end while the
 * next page loads (a null entry in the list).
 */
public class SocialFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_FEED = 0;
    public static final int TYPE_LOADING = 1;

    private final Context context;
    /**
     * The caller's list itself, not a copy. Changing it from outside needs a matching notify call.
     */
    private final ArrayList<SocialFeedDataModel> items;
    private final ContentListProvider provider;
    private final FeedActionListener actionListener;

    public SocialFeedAdapter(Context context, ArrayList<SocialFeedDataModel> items, ContentListProvider provider, FeedActionListener actionListener) {
        this.context = context;
        this.items = items;
        this.provider = provider;
        this.actionListener = actionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading footer; every other entry is a post.
        return items.get(position) == null ? TYPE_LOADING : TYPE_FEED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LOADING) {
            return new LoadingHolder(inflater.inflate(LayoutIds.progress_item, parent, false));
        }
        return new FeedHolder(inflater.inflate(LayoutIds.item_socialfeed, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding; only post cards are bound.
        if (holder instanceof FeedHolder) {
            ((FeedHolder) holder).socialFeedView.bind(items.get(position), position, provider, actionListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Adds the progress row at the end, once. */
    public void addLoadingFooter() {
        // Adds the footer only when the list is empty or does not already end with one, so
        // repeated calls still leave a single footer.
        if (items.isEmpty() || items.get(items.size() - 1) != null) {
            items.add(null);
            notifyItemInserted(items.size() - 1);
        }
    }

    /** Removes the progress row, if it is shown. */
    public void removeLoadingFooter() {
        if (!items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            // After the removal, size() equals the old last index. For example, 11 entries become
            // 10, and row 10 is reported as removed.
            notifyItemRemoved(items.size());
        }
    }

    public static class FeedHolder extends RecyclerView.ViewHolder {
        public final SocialFeedView socialFeedView;

        public FeedHolder(View item) {
            super(item);
            socialFeedView = item.findViewById(ViewIds.view_socialfeed);
        }
    }

    public static class LoadingHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;

        public LoadingHolder(View row) {
            super(row);
            progressBar = row.findViewById(ViewIds.progressBar);
        }
    }
}
