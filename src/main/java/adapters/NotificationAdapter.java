/*
 * Shows campaign items as two-text rows built in code, with a null entry in the list standing for
 * the spinner row at its end. The list is shared with the caller by reference. The two footer
 * methods edit it in place and notify the RecyclerView. onBindViewHolder reads each item's type
 * string to pick the title, the text, an action code and the payload object, and hands a tap to
 * the ContentListProvider. The footer has to be removed before a page is appended, or the null
 * would end up between two pages.
 */
package adapters;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import callbacks.ContentListProvider;
import listeners.FeedActionListener;

/**
 * Rows of a notification campaign's items (content, social post, survey, reward, user). A null
 * entry is the loading footer. A tap hands the item to the ContentListProvider with the action
 * code the campaign screen opens it with: 0 content, 8 social post, 9 survey (opens it, as the
 * survey list's and the feed's code 9 do), 25 reward, 16 user profile.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative so that it cannot clash with TYPE_ITEM, and it is used only for null entries.
     */
    private static final int TYPE_LOADING = -1;
    private static final int TYPE_ITEM = 0;

    /**
     * May be null, and then rows get no click listener at all.
     */
    private final ContentListProvider listener;
    private final FeedActionListener feedActionListener;
    /**
     * Held as given, so the caller and this adapter change the same list, and any change made
     * outside needs its own notify call.
     */
    private final ArrayList<NotificationCampaignItem> items;

    public NotificationAdapter(ContentListProvider listener, FeedActionListener feedActionListener,
                               ArrayList<NotificationCampaignItem> items) {
        this.listener = listener;
        this.feedActionListener = feedActionListener;
        this.items = items;
    }

    /** Appends the loading footer unless it is already last. */
    public void addLoadingFooter() {
        // The isEmpty check comes first so that get(size - 1) is never called on an empty list.
        // For example, [a, b] becomes [a, b, null] and position 2 is notified.
        if (items.isEmpty() || items.get(items.size() - 1) != null) {
            items.add(null);
            notifyItemInserted(items.size() - 1);
        }
    }

    /** Drops the loading footer when it is last. */
    public void removeLoadingFooter() {
        if (!items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            // After the removal, the size equals the removed index. For example, [a, null] has
            // size 2, index 1 is removed, the size becomes 1, and position 1 is notified.
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null item uses the row layout, even if its type is unknown.
        return items.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts 16 dp to pixels: at density 2.0 this gives 32 px on every side.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        if (viewType == TYPE_LOADING) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            progressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            progressBar.setPadding(padding, padding, padding, padding);
            // The footer has nothing to bind, so a bare anonymous holder is enough, and
            // onBindViewHolder returns early for it.
            return new RecyclerView.ViewHolder(progressBar) {
            };
        }
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        NotificationCampaignItem item = items.get(position);
        String title = null;
        String text = null;
        // Stays -1 when the type is unknown or its payload is null, and then the tap is disabled
        // below.
        int action = -1;
        Object data = null;
        // A null type becomes "" so that the string switch does not throw. Unknown types match no
        // case, which leaves title and text null, so the row shows nothing.
        String type = item.getType() != null ? item.getType() : "";
        // An exception from a getter is logged, and the row is still bound with whatever was set
        // before the failure.
        try {
            switch (type) {
                case "content":
                    if (item.getContent() != null) {
                        title = item.getContent().getTitle();
                        text = item.getContent().getDescription();
                        action = 0;
                        data = item.getContent();
                    }
                    break;
                case "social":
                    if (item.getSocialFeed() != null) {
                        // Social posts set no title, so only the post text shows.
                        text = item.getSocialFeed().getPostText();
                        action = 8;
                        data = item.getSocialFeed();
                    }
                    break;
                case "survey":
                    if (item.getSurvey() != null) {
                        title = item.getSurvey().getTitle();
                        text = item.getSurvey().getDescription();
                        action = 9;
                        data = item.getSurvey();
                    }
                    break;
                case "reward":
                    if (item.getReward() != null) {
                        title = item.getReward().getTitle();
                        text = item.getReward().getDescription();
                        action = 25;
                        data = item.getReward();
                    }
                    break;
                case "hubUser":
                    if (item.getUserData() != null) {
                        title = Utilities.getUserName(item.getUserData().getFirstName(), item.getUserData().getLastName());
                        action = 16;
                        // The payload for action 16 is the user id, not the user object.
                        data = item.getUserData().getUserId();
                    }
                    break;
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        itemHolder.titleView.setText(title);
        itemHolder.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // Html.fromHtml parses the text as HTML markup. Null or empty text hides the view, so no
        // blank line is left.
        itemHolder.textView.setText(TextUtils.isEmpty(text) ? null : Html.fromHtml(text));
        itemHolder.textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Final copies so that the lambda can capture them.
        final int tapAction = action;
        final Object tapData = data;
        // The position is read when the tap happens, so it stays correct after rows above are
        // inserted or removed.
        itemHolder.itemView.setOnClickListener(tapAction < 0 || listener == null ? null
                : v -> listener.onItemClick(tapAction, tapData, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, but the other methods assume the list is non-null.
        return items != null ? items.size() : 0;
    }

    /**
     * A vertical row with the title above the text, both views created in code.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView textView;

        ItemHolder(LinearLayout row) {
            super(row);
            titleView = new TextView(row.getContext());
            // setTextSize with a single argument uses sp units.
            titleView.setTextSize(16);
            textView = new TextView(row.getContext());
            row.addView(titleView);
            row.addView(textView);
        }
    }
}
