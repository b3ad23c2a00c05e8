/*
 * Uses each UnifiedFeed row's type number directly as its view type, creates a holder for it, and
 * binds by holder class. The footer is one extra position at items.size(), driven by three fields:
 * footer says it exists, footerError turns it into an error row, and loadingMore makes canLoadMore
 * grant one fetch at a time until stopLoadingMore or showFooterError. The carousel keeps its own
 * item copy and its last bound holder, which the auto scroll drives. One sort header binding
 * serves both the list row and the pinned copy StickyHeaders draws.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.views.ContentView;
import com.cybenex.dashboard.customviews.CustomErrorView;
import com.cybenex.dashboard.customviews.CustomViewPagerLayoutUsingRecyclerView;
import com.cybenex.dashboard.newmodels.StickyHeader;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.interactions.views.SurveyView;
import com.cybenex.socialfeed.view.SocialFeedView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import app.feed.FeedEvent;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.sticky.StickyHeaders;
import callbacks.ContentListProvider;
import feed.FeaturedClickListener;
import feed.FeaturedItemListener;
import listeners.FeedActionListener;

/**
 * The home feed: the featured carousel (row type 12), the sort header (11, pinned while the list
 * scrolls), articles (0), social posts (8) and surveys (9), then a footer while another page
 * exists (a loader, or the error of the last page load). The rows are the fragment's list; the
 * fragment adds and removes them and tells the adapter.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders.StickyHeaderAdapter {

    /**
     * The footer types lie outside the row types used below (0, 8, 9, 11, 12), so getItemViewType
     * can return them without clashing.
     */
    private static final int TYPE_FOOTER = 14;
    private static final int TYPE_FOOTER_ERROR = 18;

    private final Activity activity;
    private final ArrayList<UnifiedFeed> items;
    /**
     * setFeaturedItems fills this copy and bindFeatured hands a further copy to the carousel view.
     */
    private final ArrayList<HEFeaturedItem> featuredItems = new ArrayList<>();
    private ContentListProvider itemClickListener;
    private FeedActionListener socialFeedActionListener;
    private FeaturedItemListener featuredItemListener;
    private FeedEvent sortHeaderListener;
    /**
     * The last carousel holder bound; scrollFeatured moves its pager.
     */
    private FeaturedViewHolder featuredHolder;
    private boolean footer;
    /**
     * Set when canLoadMore grants a fetch, cleared by stopLoadingMore or showFooterError.
     */
    private boolean loadingMore;
    /**
     * Non-null while the footer shows the error row instead of the loader.
     */
    private Throwable footerError;

    public FeedAdapter(Activity activity, ArrayList<UnifiedFeed> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItemClickListener(ContentListProvider itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSocialFeedActionListener(FeedActionListener socialFeedActionListener) {
        this.socialFeedActionListener = socialFeedActionListener;
    }

    public void setFeaturedItemListener(FeaturedItemListener featuredItemListener) {
        this.featuredItemListener = featuredItemListener;
    }

    public void setSortHeaderListener(FeedEvent sortHeaderListener) {
        this.sortHeaderListener = sortHeaderListener;
    }

    /**
     * Replaces the carousel items without notifying; refreshFeatured is what rebinds the carousel
     * row.
     */
    public void setFeaturedItems(ArrayList<HEFeaturedItem> newItems) {
        featuredItems.clear();
        if (newItems != null) {
            featuredItems.addAll(newItems);
        }
    }

    public boolean hasFeatured() {
        return !featuredItems.isEmpty();
    }

    /** Rebinds the carousel row with the current featured items. */
    public void refreshFeatured() {
        // Uses the first row of type 12; with no carousel row there is nothing to refresh.
        int position = findRow(12);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /** Moves the carousel on by one page (the auto scroll tick). */
    public void scrollFeatured() {
        if (featuredHolder != null && hasFeatured()) {
            featuredHolder.featuredView.scrollToNextItem();
        }
    }

    // ---- footer -------------------------------------------------------------------------------

    public boolean hasFooter() {
        return footer;
    }

    /** Shows the loader row after the last post: another page can be loaded. */
    public void addFooter() {
        if (!footer) {
            footer = true;
            footerError = null;
            // Clearing the error means a newly added footer starts as the loader, inserted one
            // past the last row.
            notifyItemInserted(items.size());
        }
    }

    public void removeFooter() {
        if (footer) {
            footer = false;
            footerError = null;
            // The footer sits at items.size(), so that is the index reported removed.
            notifyItemRemoved(items.size());
        }
    }

    /** Turns the footer into the error of the page that failed to load. */
    public void showFooterError(Throwable throwable) {
        // While footerError is set canLoadMore refuses; only removeFooter, or addFooter when no
        // footer is shown, clears it.
        footerError = throwable;
        loadingMore = false;
        // An existing footer changes in place from loader to error; otherwise the error row is
        // inserted as a new footer.
        if (footer) {
            notifyItemChanged(items.size());
        } else {
            footer = true;
            notifyItemInserted(items.size());
        }
    }

    /**
     * True when another page exists and none is being fetched; the caller then fetches it, so
     * the adapter counts as loading until stopLoadingMore.
     */
    public boolean canLoadMore() {
        // Checking and setting loadingMore in one call means repeated scroll callbacks get true
        // once: the first returns true, later ones false until stopLoadingMore.
        if (footer && footerError == null && !loadingMore) {
            loadingMore = true;
            return true;
        }
        return false;
    }

    public void stopLoadingMore() {
        loadingMore = false;
    }

    // ---- rows ---------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return items.size() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) {
            // The footer holder kind depends only on footerError, so showFooterError's
            // notifyItemChanged swaps the loader for an error row.
            return footerError != null ? TYPE_FOOTER_ERROR : TYPE_FOOTER;
        }
        UnifiedFeed item = items.get(position);
        // A null row falls back to the loader type.
        return item != null ? item.getType() : TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        // Footer and null rows get ids counting down from -1000 by position: position 3 gives
        // -1003.
        if (position >= items.size() || items.get(position) == null) {
            return -1000L - position;
        }
        UnifiedFeed item = items.get(position);
        long id = position;
        // Articles, posts and surveys use their own ids; other types, or these without data, keep
        // the position.
        if (item.getType() == 0 && item.getContent() != null) {
            id = item.getContent().getId();
        } else if (item.getType() == 8 && item.getSocialFeed() != null) {
            id = item.getSocialFeed().getPostId();
        } else if (item.getType() == 9 && item.getInteraction() != null) {
            id = item.getInteraction().getId();
        } else if (item.getType() == 11 || item.getType() == 12) {
            // The sort header and carousel get fixed ids -11 and -12, keeping one identity
            // wherever they sit.
            return -item.getType();
        }
        // The type fills the high 32 bits and the id's low 32 bits the rest, so equal ids of
        // different types differ: article id 5 gives 5, post id 5 gives (8 << 32) | 5 =
        // 34359738373.
        return ((long) item.getType() << 32) | (id & 0xffffffffL);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type not listed, including TYPE_FOOTER and unknown row types, gets the loader
        // holder.
        switch (viewType) {
            case 0:
                return new ContentHolder(inflater.inflate(LayoutIds.item_idea, parent, false));
            case 8:
                return new SocialFeedHolder(inflater.inflate(LayoutIds.item_socialfeed, parent, false));
            case 9:
                // The survey row is a SurveyView built in code rather than inflated, so the holder
                // wraps that view itself.
                return new SurveyHolder(new SurveyView(parent.getContext(), null));
            case 11:
                return new SortViewHolder(inflater.inflate(LayoutIds.layout_sticky_header, parent, false));
            case 12:
                return new FeaturedViewHolder(inflater.inflate(LayoutIds.item_custom_view_pager_layout, parent, false));
            case TYPE_FOOTER_ERROR:
                return new ErrorHolder(inflater.inflate(LayoutIds.item_error_view, parent, false));
            default:
                return new FooterHolder(inflater.inflate(LayoutIds.progress_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, leaving the holder showing whatever
        // it had before.
        try {
            if (holder instanceof ContentHolder) {
                ((ContentHolder) holder).contentView.attachPresenter(itemClickListener, items.get(position).getContent(), position);
            } else if (holder instanceof SocialFeedHolder) {
                ((SocialFeedHolder) holder).socialFeedView.bind(items.get(position).getSocialFeed(), position,
                        itemClickListener, socialFeedActionListener);
            } else if (holder instanceof SurveyHolder) {
                ((SurveyHolder) holder).surveyView.bind(itemClickListener, items.get(position).getInteraction(), position);
            } else if (holder instanceof SortViewHolder) {
                // setupStickyHeader uses the same method, so the pinned copy looks and reacts like
                // the row.
                bindSortHeader(holder.itemView, items.get(position).getStickyHeader());
            } else if (holder instanceof FeaturedViewHolder) {
                bindFeatured((FeaturedViewHolder) holder);
            } else if (holder instanceof ErrorHolder) {
                ((ErrorHolder) holder).errorView.setErrorData(footerError);
                // The error view gets the item click listener only when one is set.
                if (itemClickListener != null) {
                    ((ErrorHolder) holder).errorView.setOnUnifiedFeedItemClickListener(itemClickListener);
                }
            } else if (holder instanceof FooterHolder && ((FooterHolder) holder).progressBar != null) {
                ((FooterHolder) holder).progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /** A payload rebinds a social post's counters in place instead of rebuilding the card. */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only social posts with a payload take the quick path; every other case, or a refresh
        // that throws, falls to the base call, which runs the full bind.
        if (!payloads.isEmpty() && holder instanceof SocialFeedHolder && position < items.size()) {
            try {
                ((SocialFeedHolder) holder).socialFeedView.refresh(items.get(position).getSocialFeed(), position);
                return;
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    private void bindFeatured(FeaturedViewHolder holder) throws Exception {
        // Remembered so scrollFeatured can reach the live carousel view.
        featuredHolder = holder;
        // With no featured items the row stays in the list but is GONE, taking no space.
        holder.itemView.setVisibility(hasFeatured() ? View.VISIBLE : View.GONE);
        if (hasFeatured()) {
            holder.featuredView.setOnViewPagerItemClickListener(new FeaturedClickListener() {
                @Override
                public void onFeaturedClick(HEFeaturedItem item, int position) {
                    if (featuredItemListener != null) {
                        featuredItemListener.onFeaturedItemClick(item, position);
                    }
                }

                @Override
                public void setSwipeRefreshEnabled(boolean enabled) {
                    // The home feed keeps pull-to-refresh while the carousel is dragged.
                }
            });
            // The carousel gets its own copy, so later setFeaturedItems calls do not change what
            // it shows until the row is rebound.
            holder.featuredView.setData(new ArrayList<>(featuredItems));
        }
    }

    private void bindSortHeader(View view, StickyHeader header) {
        TextView titleView = view.findViewById(ViewIds.tv_sticky_header_title);
        ImageView iconView = view.findViewById(ViewIds.iv_sticky_header_title);
        // A null header leaves the view exactly as it was.
        if (header == null) {
            return;
        }
        // The model's visibility value is applied as given; isStickyHeader pins only headers that
        // are VISIBLE.
        view.setVisibility(header.getVisibility());
        if (titleView != null) {
            titleView.setText(header.getTitle());
        }
        // An icon id of 0 means no icon and keeps whatever image the view already had.
        if (iconView != null && header.getIconRes() != 0) {
            iconView.setImageResource(header.getIconRes());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortHeaderListener != null) {
                    sortHeaderListener.onHeaderClick();
                }
            }
        });
    }

    private int findRow(int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    // ---- sticky sort header ---------------------------------------------------------------------

    @Override
    public boolean isStickyHeader(int position) {
        // Only a visible type 11 row with header data is pinned.
        return position >= 0 && position < items.size() && items.get(position) != null
                && items.get(position).getType() == 11 && items.get(position).getStickyHeader() != null
                && items.get(position).getStickyHeader().getVisibility() == View.VISIBLE;
    }

    @Override
    public int getStickyHeaderLayout(int position) {
        // Same layout as the list row, so bindSortHeader finds the same view ids in the pinned
        // copy.
        return LayoutIds.layout_sticky_header;
    }

    @Override
    public void setupStickyHeader(View view, int position) {
        if (position >= 0 && position < items.size() && items.get(position) != null) {
            bindSortHeader(view, items.get(position).getStickyHeader());
        }
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back from the item to the nearest sort header at or above it, clamped to the last
        // row so footer positions still find it: a header at 1 serves item 7; -1 when none is
        // above.
        for (int i = Math.min(itemPosition, items.size() - 1); i >= 0; i--) {
            if (items.get(i) != null && items.get(i).getType() == 11) {
                return i;
            }
        }
        return -1;
    }

    // ---- holders ----------------------------------------------------------------------------------

    public static class ContentHolder extends RecyclerView.ViewHolder {
        public final ContentView contentView;

        ContentHolder(View item) {
            super(item);
            contentView = item.findViewById(ViewIds.contentview);
        }
    }

    public static class SocialFeedHolder extends RecyclerView.ViewHolder {
        public final SocialFeedView socialFeedView;

        SocialFeedHolder(View item) {
            super(item);
            socialFeedView = item.findViewById(ViewIds.view_socialfeed);
        }
    }

    public static class SurveyHolder extends RecyclerView.ViewHolder {
        public final SurveyView surveyView;

        SurveyHolder(SurveyView item) {
            super(item);
            surveyView = item;
        }
    }

    public static class SortViewHolder extends RecyclerView.ViewHolder {
        /** The sort control of the header; the first-run tour points at it. */
        public final View sortButton;

        SortViewHolder(View item) {
            super(item);
            View filterIcon = item.findViewById(ViewIds.ivFilterIcon);
            // Falls back to the whole header when the layout has no filter icon, so there is
            // always a view to point at.
            sortButton = filterIcon != null ? filterIcon : item;
        }
    }

    public static class FeaturedViewHolder extends RecyclerView.ViewHolder {
        public final CustomViewPagerLayoutUsingRecyclerView featuredView;

        FeaturedViewHolder(View item) {
            super(item);
            featuredView = item.findViewById(ViewIds.mCustomViewPagerLayout);
        }
    }

    public static class ErrorHolder extends RecyclerView.ViewHolder {
        public final CustomErrorView errorView;

        ErrorHolder(View item) {
            super(item);
            errorView = item.findViewById(ViewIds.errorView);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;

        FooterHolder(View item) {
            super(item);
            progressBar = item.findViewById(ViewIds.progressBar);
        }
    }
}
