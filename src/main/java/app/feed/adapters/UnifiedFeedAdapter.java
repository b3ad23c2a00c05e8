/*
 * Binds a mixed feed where each entry is drawn by a custom view (ContentView, SocialFeedView,
 * InteractionSearchView, CustomErrorView) or by a plain progress or no-connection layout.
 * getItemViewType turns each entry into a view type, and onCreateViewHolder builds the holder for
 * it. The full onBindViewHolder then hands each view its item, position and listeners, while the
 * payload overload refreshes only likes or social data. The items list is shared with the caller,
 * and addLoadingItem and removeLoadingItem change it in place. Exceptions during creation and
 * binding are printed or logged rather than thrown.
 */
package app.feed.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.views.ContentView;
import com.cybenex.dashboard.customviews.CustomErrorView;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.interactions.views.InteractionSearchView;
import com.cybenex.socialfeed.view.SocialFeedView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import listeners.FeedActionListener;
import callbacks.ContentListProvider;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

/**
 * Mixed feed adapter. Null entries are loading rows. Other entries map by feed type to content
 * (0), social (8), survey (9, an InteractionSearchView), error (18) or no-connection (13) rows.
 */
public class UnifiedFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<UnifiedFeed> items;
    /**
     * Handed to every row view on bind; only the error row checks it for null before use.
     */
    public ContentListProvider listener;
    /**
     * Set after construction through setActionListener and read on each social row bind; until it
     * is set, social rows receive null.
     */
    public FeedActionListener actionListener;

    public UnifiedFeedAdapter(Context context, ArrayList<UnifiedFeed> items, ContentListProvider listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            // Loading rows use view type 14, which comes from getItemViewType rather than from a
            // feed type. Survey rows (9) have no layout: an InteractionSearchView is built in code
            // with full width and wrapped height, and placed in an anonymous holder. The default
            // branch handles 13 and any other value. If inflation throws, the exception is printed
            // and null is returned.
            switch (viewType) {
                case 0:
                    View view = inflater.inflate(LayoutIds.item_idea, parent, false);
                    holder = new ContentHolder(view);
                    break;

                case 14:
                    View progress = inflater.inflate(LayoutIds.progress_item, parent, false);
                    holder = new FeedProgressHolder(progress);
                    break;

                case 8:
                    View socialView = inflater.inflate(LayoutIds.item_socialfeed, parent, false);
                    holder = new SocialFeedHolder(socialView);
                    break;

                case 9:
                    InteractionSearchView surveyView = new InteractionSearchView(context, null);
                    surveyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = new RecyclerView.ViewHolder(surveyView) {
                    };
                    break;

                case 18:
                    View errorView = inflater.inflate(LayoutIds.item_error_view, parent, false);
                    holder = new ErrorHolder(errorView);
                    break;

                default:
                    View noInternetView = inflater.inflate(LayoutIds.layout_no_internet, parent, false);
                    holder = new NoConnectionHolder(noInternetView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            int viewType = holder.getItemViewType();
            // Each case casts to the holder that onCreateViewHolder built for the same view type.
            // Exceptions such as a failed cast are printed, and the row keeps its earlier state.
            switch (viewType) {
                case 0:
                    ContentHolder ideaHolder = (ContentHolder) holder;
                    ideaHolder.contentView.attachPresenter(listener, items.get(position).getContent(), position);
                    break;
                case 18:
                    ErrorHolder errorHolder = (ErrorHolder) holder;
                    errorHolder.errorView.setErrorData(items.get(position).getErrorData());
                    if (listener != null) {
                        errorHolder.errorView.setOnUnifiedFeedItemClickListener(listener);
                    }
                    break;
                case 14:
                    FeedProgressHolder progressHolder = (FeedProgressHolder) holder;
                    progressHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    ((InteractionSearchView) holder.itemView).bind(listener, items.get(position).getInteraction(), position);
                    break;
                case 8:
                    SocialFeedHolder socialHolder = (SocialFeedHolder) holder;
                    socialHolder.socialFeedView.bind(items.get(position).getSocialFeed(), position, listener, actionListener);
                    break;
                default:
                    // Every remaining view type is treated as a no-connection row, and its text is
                    // made visible on each bind.
                    NoConnectionHolder noConnectionHolder = (NoConnectionHolder) holder;
                    noConnectionHolder.noConnectionText.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Partial binding runs only when the first payload is a UnifiedFeed. Any other payload, or
        // none at all, goes to super, which performs a full bind. The payload's own data is not
        // read: the values come from items at the given position.
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof UnifiedFeed) {
            if (holder != null) {
                try {
                    int viewType = holder.getItemViewType();
                    switch (viewType) {
                        case 0:
                            ContentHolder ideaHolder = (ContentHolder) holder;
                            // Content rows refresh only their like state and the users who liked,
                            // leaving the rest of the row as it was last bound.
                            ideaHolder.contentView.bindLike(items.get(position).getContent());
                            ideaHolder.contentView.bindLikeUsers(items.get(position).getContent());
                            break;
                        case 8:
                            SocialFeedHolder socialHolder = (SocialFeedHolder) holder;
                            // A social feed marked update-only is refreshed, a call that passes no
                            // listeners; otherwise the row is rebound in full with both listeners.
                            if (items.get(position).getSocialFeed().isUpdateOnly()) {
                                socialHolder.socialFeedView.refresh(items.get(position).getSocialFeed(), position);
                            } else {
                                socialHolder.socialFeedView.bind(items.get(position).getSocialFeed(), position, listener, actionListener);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {

        try {
            // Recycled social and content rows drop their images.
            if (holder instanceof SocialFeedHolder) {
                try {
                    SocialFeedHolder socialHolder = (SocialFeedHolder) holder;
                    if (socialHolder.socialFeedView != null) {
                        socialHolder.socialFeedView.clearImages();
                    }
                } catch (Exception ex) {
                    Utilities.Log(ex);
                }
                // For social rows, super is called after the inner try, so it still runs if
                // clearImages throws. For content rows it sits inside the try and is skipped on
                // failure. Holders of any other type never reach super.onViewRecycled.
                super.onViewRecycled(holder);
            } else if (holder instanceof ContentHolder) {
                try {
                    ContentHolder contentHolder = (ContentHolder) holder;
                    if (contentHolder.contentView != null) {
                        contentHolder.contentView.clearImages();
                    }
                    super.onViewRecycled(holder);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

    }

    /**
     * Removes the last entry only if it is null, which marks the loading row. notifyItemRemoved
     * gets the new size, and that equals the removed index: with 21 entries, index 20 is removed.
     */
    public void removeLoadingItem() {
        if (!(items == null || items.isEmpty()) && items.get((items.size() - 1)) == null) {
            items.remove((items.size() - 1));
            notifyItemRemoved(items.size());
        }
    }


    /**
     * Rows bound before this call keep the previous action listener until they are bound again.
     */
    public void setActionListener(FeedActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Appends null as the loading marker and notifies index size − 1; items must not be null here.
     */
    public void addLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null maps to 14, the loading view type. No feed type leads to 14, because unlisted types
        // map to 8.
        if (items.get(position) == null) {
            return 14;
        } else {
            // Feed types 13, 0, 8, 9 (survey) and 18 map to themselves. Any other type is treated as a
            // social feed row (8).
            int feedType = items.get(position).getType();
            if (feedType == 13) {
                return 13;
            } else if (feedType == 0) {
                return 0;
            } else if (feedType == 8) {
                return 8;
            } else if (feedType == 9) {
                return 9;
            } else if (feedType == 18) {
                return 18;
            } else {
                return 8;
            }
        }
    }

    public class ErrorHolder extends RecyclerView.ViewHolder {

        public CustomErrorView errorView;

        public ErrorHolder(View item) {
            super(item);
            this.errorView = item.findViewById(ViewIds.errorView);
        }
    }

    public class NoConnectionHolder extends RecyclerView.ViewHolder {

        public TextView noConnectionText;

        public NoConnectionHolder(View item) {
            super(item);
            noConnectionText = item.findViewById(ViewIds.tvNoConnection);
        }
    }

    /**
     * Tints the spinner with the theme's button colour, or with social_feed_username_color when
     * ThemeHelper returns -1, once per holder.
     */
    public class FeedProgressHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public FeedProgressHolder(View row) {
            super(row);
            progressBar = row.findViewById(ViewIds.progressBar);

        if (ThemeHelper.getButtonBackgroundColor(row.getContext()) != -1)
            progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(row.getContext()), PorterDuff.Mode.SRC_IN);
        else {
            progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color), PorterDuff.Mode.SRC_IN);
        }
        }

    }

    /**
     * Static, unlike the other holders, so it holds no reference to the adapter; onViewRecycled
     * finds it by an instanceof check.
     */
    public static class SocialFeedHolder extends RecyclerView.ViewHolder {

        public SocialFeedView socialFeedView;

        public SocialFeedHolder(View item) {
            super(item);
            socialFeedView = item.findViewById(ViewIds.view_socialfeed);
        }
    }

    public class ContentHolder extends RecyclerView.ViewHolder {

        public ContentView contentView;

        public ContentHolder(View item) {
            super(item);
            contentView = item.findViewById(ViewIds.contentview);
        }

    }
}
