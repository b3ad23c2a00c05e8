/*
 * Shows a feed as a RecyclerView built from one list of Content entries, with five row kinds: feed
 * item, recognition item, loading spinner, sticky header and error row. getItemViewType picks the
 * kind from each entry: a null entry is the spinner, type 7 is recognition, -1 is a sticky header,
 * 18 is an error, and anything else is a feed item. onCreateViewHolder inflates the matching
 * layout and onBindViewHolder fills it. The add and remove helpers change the same list the caller
 * passed in, appending or dropping rows at its end. The sticky-header callbacks scan that list to
 * decide which row is pinned at the top.
 */
package app.content2;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ContentListProvider;
import app.feed.FeedEvent;
import app.res.DimenIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.sticky.StickyHeaders;
import app.theme.ThemeHelper;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.views.ContentView;
import com.cybenex.dashboard.customviews.CustomErrorView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ContentFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders.StickyHeaderAdapter {
    //1 Feed Content Item
    private static final int TYPE_FEED_ITEM = 1;
    //2 Progress Bar
    private static final int TYPE_LOADING = 2;
    //3 Recognition
    private static final int TYPE_RECOGNITION = 3;

    //11 Sticky header
    private static final int TYPE_STICKY_VIEW_HEADER = 11;

    /**
     * Used both as a view type and as the Content type that addErrorItem stores, so
     * getItemViewType treats entries whose getType() is 18 as error rows.
     */
    private static final int TYPE_ERROR = 18;

    // Content types as reported by Content.getType()
    private static final int UNIFIED_FEED_TYPE_RECOGNITION = 7;
    /**
     * Marks sticky-header entries; getItemViewType, isStickyHeader and getStickyHeaderLayout all
     * compare against it.
     */
    private static final int UNIFIED_FEED_TYPE_STICKY_HEADER = -1;

    /**
     * Handed to every content view and error view during binding, so it receives their click
     * events.
     */
    public ContentListProvider clickListener;
    /**
     * Rows in display order; a null entry stands for the loading spinner row.
     */
    public List<Content> items = new ArrayList<>();
    /**
     * True while an error row sits at the end of items; set by addErrorItem and cleared by
     * removeErrorItem.
     */
    public boolean hasError = false;


    /**
     * A constructor that initialises the list which will
     * be used to populate the recycler view
     *
     * @param adapterListener here we pass in a listener to handle onClick events
     * @param results         here we pass in the items to show
     */
    public ContentFeedAdapter(ContentListProvider adapterListener, List<Content> results) {
        // Keeps the caller's list rather than a copy, so the helper methods below change the
        // caller's list too.
        items = results;
        clickListener = adapterListener;
    }


    /**
     * Full bind, which dispatches on the holder's view type; any exception is logged so one bad
     * entry cannot stop the rest of the list from binding.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder == null)
                return;

            switch (holder.getItemViewType()) {
                // attachPresenter receives the click listener, the entry and its position, so the
                // content view can report clicks with their position.
                case TYPE_FEED_ITEM:
                    ((ContentViewHolder) holder).contentView.attachPresenter(clickListener, items.get(position), position);
                    break;

                // Recognition rows share ContentViewHolder and its binding; only their inflated
                // layout differs.
                case TYPE_RECOGNITION:
                    ((ContentViewHolder) holder).contentView.attachPresenter(clickListener, items.get(position), position);
                    break;

                // The spinner row has no data, so binding only makes sure the bar is shown.
                case TYPE_LOADING:
                    ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    break;

                case TYPE_STICKY_VIEW_HEADER:
                    StickyHeaderViewHolder stickyHeaderViewHolder = (StickyHeaderViewHolder) holder;
                    // A hidden header is collapsed to zero size instead of being removed, so row
                    // positions still match indexes in items.
                    if (items.get(position).getStickyHeader().getVisibility() == View.VISIBLE) {
                        stickyHeaderViewHolder.setHeaderVisible(true);

                        // An icon resource of 0 means no icon; GONE lets the title take the icon's
                        // space.
                        if (items.get(position).getStickyHeader().getIconRes() != 0) {
                            stickyHeaderViewHolder.titleIcon.setVisibility(View.VISIBLE);
                            stickyHeaderViewHolder.titleIcon.setImageResource(items.get(position).getStickyHeader().getIconRes());
                        } else {
                            stickyHeaderViewHolder.titleIcon.setVisibility(View.GONE);
                        }

                        if (items.get(position).getStickyHeader().getTitle() != null) {
                            stickyHeaderViewHolder.titleText.setVisibility(View.VISIBLE);
                            stickyHeaderViewHolder.titleText.setText(items.get(position).getStickyHeader().getTitle());
                        } else {
                            stickyHeaderViewHolder.titleText.setVisibility(View.GONE);
                        }

                        // A color of 0 leaves the container's background as it is.
                        if (items.get(position).getStickyHeader().getBackgroundColor() != 0) {
                            stickyHeaderViewHolder.container.setBackgroundColor(items.get(position).getStickyHeader().getBackgroundColor());
                        }

                    } else {
                        stickyHeaderViewHolder.setHeaderVisible(false);
                    }
                    break;

                case TYPE_ERROR: {
                    ErrorViewHolder errorViewHolder = (ErrorViewHolder) holder;
                    // The error entry carries the Throwable stored by addErrorItem.
                    errorViewHolder.errorView.setErrorData(items.get(position).getError());

                    if(clickListener != null)
                        errorViewHolder.errorView.setOnUnifiedFeedItemClickListener(clickListener);
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Partial bind: when the first payload is a Content, feed and recognition rows are refreshed
     * with bindContent from items.get(position), not from the payload; other row kinds do nothing.
     * Without such a payload, the base method falls back to the full bind above.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof Content) {
            try {
                if (holder == null)
                    return;

                switch (holder.getItemViewType()) {
                    case TYPE_FEED_ITEM:
                        ((ContentViewHolder) holder).contentView.bindContent(items.get(position), position);
                        break;

                    case TYPE_RECOGNITION:
                        ((ContentViewHolder) holder).contentView.bindContent(items.get(position), position);
                        break;
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        } else
            super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Creates the view holder for the given view type.
     *
     * @param parent   Parent view
     * @param viewType one of the TYPE_* values
     * @return the view holder, or null for an unknown type or when inflation fails
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Assigned only in the catch blocks; each successful case returns early, so reaching the
        // log after the switch means inflation failed.
        Exception exception;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_FEED_ITEM:
                try {
                    // attachToRoot is false because RecyclerView adds the row view to itself.
                    view = inflater.inflate(LayoutIds.item_idea, parent, false);
                    return new ContentViewHolder(view);
                } catch (Exception e) {
                    exception = e;
                }
                break;

            case TYPE_RECOGNITION:
                try {
                    view = inflater.inflate(LayoutIds.item_recognition, parent, false);
                    return new ContentViewHolder(view);
                } catch (Exception e) {
                    exception = e;
                }
                break;

            case TYPE_LOADING:
                try {
                    view = inflater.inflate(LayoutIds.progress_item, parent, false);
                    return new ProgressViewHolder(view);
                } catch (Exception e) {
                    exception = e;
                }
                break;


            case TYPE_STICKY_VIEW_HEADER:
                try {
                    view = inflater.inflate(LayoutIds.layout_sticky_header, parent, false);
                    return new StickyHeaderViewHolder(view);
                } catch (Exception e) {
                    exception = e;
                }
                break;

            case TYPE_ERROR:
                try {
                    view = inflater.inflate(LayoutIds.item_error_view, parent, false);
                    return new ErrorViewHolder(view);
                } catch (Exception e) {
                    exception = e;
                }
                break;

            // An unknown view type returns null without logging.
            default:
                return null;
        }
        Utilities.Log(exception);
        return null;
    }

    /**
     * Clears images from content views before the holder is reused, so a recycled row does not
     * briefly show another item's pictures; super is still called if clearing throws.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof ContentViewHolder) {
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                if (contentViewHolder.contentView != null) {
                    contentViewHolder.contentView.clearImages();
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Removes the last entry only when it is the null spinner placeholder. After removal, size()
     * equals the old index, e.g. 11 rows with the spinner at 10 leave size 10, and row 10 is
     * reported removed.
     */
    public void removeLoadingItem() {
        if (items != null && !items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    /**
     * Drops the last entry whenever hasError is set, so the error row must still be the last item
     * when this runs.
     */
    public void removeErrorItem(){
        if (hasError){
            hasError = false;
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    public boolean isErrorShown(){
        return hasError;
    }

    /**
     * Appends the null placeholder that getItemViewType shows as a spinner; its index is size() -
     * 1 after the add.
     */
    public void addLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Builds a synthetic Content tagged with type 18 to hold the error, then redraws the whole
     * list instead of reporting a single insert.
     */
    public void addErrorItem(Throwable t) {
        hasError = true;
        Content error = new Content();
        error.setType(TYPE_ERROR);
        error.setError(t);
        items.add(error);
        notifyDataSetChanged();
    }

    /**
     * True only for a non-null, visible entry of type -1; a position out of range or a missing
     * sticky header throws inside the try and yields false.
     */
    @Override
    public boolean isStickyHeader(int position) {
        boolean isStickyHeader = false;
        try {
            if (items.get(position) != null && items.get(position).getType() == UNIFIED_FEED_TYPE_STICKY_HEADER &&
                    items.get(position).getStickyHeader().getVisibility() == View.VISIBLE) {
                isStickyHeader = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isStickyHeader;
    }

    /**
     * Visible sticky headers get the header layout; hidden headers, other rows, and positions that
     * throw (for example a null spinner entry) get the null header layout.
     */
    @Override
    public int getStickyHeaderLayout(int position) {
        try {
            if (items.get(position).getType() == UNIFIED_FEED_TYPE_STICKY_HEADER) {
                if (items.get(position).getStickyHeader().getVisibility() == View.VISIBLE) {
                    return LayoutIds.layout_sticky_header;
                } else {
                    return LayoutIds.layout_sticky_view_header_null;
                }
            } else {
                return LayoutIds.layout_sticky_view_header_null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return LayoutIds.layout_sticky_view_header_null;
        }
    }

    /**
     * Fills the pinned header view with the icon and title of the header at position; a hidden
     * header hides the whole view, and an entry without a sticky header leaves the view untouched.
     */
    @Override
    public void setupStickyHeader(View view, int position) {
        try {
            if (items.get(position).getStickyHeader() != null) {
                if (items.get(position).getStickyHeader().getVisibility() == View.VISIBLE) {
                    ImageView titleIcon = view.findViewById(ViewIds.iv_sticky_header_title);
                    TextView titleText = view.findViewById(ViewIds.tv_sticky_header_title);

                    if (items.get(position).getStickyHeader().getIconRes() != 0) {
                        titleIcon.setVisibility(View.VISIBLE);
                        titleIcon.setImageResource(items.get(position).getStickyHeader().getIconRes());
                    } else {
                        titleIcon.setVisibility(View.GONE);
                    }
                    titleText.setText(items.get(position).getStickyHeader().getTitle());
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks back from itemPosition to the nearest sticky header and returns 0 when none is found.
     * Example: with headers at 0 and 5, item 8 checks 8, 7, 6 and 5 and returns 5.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = 0;
        do {
            if (isStickyHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Get the ID of an item in recycler view
     *
     * @param position position in recycler view
     * @return - ID of item.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * @param position position in recycler view
     * @return - Purpose of this method is to get type.
     */
    @Override
    public int getItemViewType(int position) {
        // The null check comes first because every later check calls getType() on the entry.
        if (items.get(position) == null)
            return TYPE_LOADING;

        if (items.get(position).getType() == UNIFIED_FEED_TYPE_RECOGNITION)
            return TYPE_RECOGNITION;

        if (items.get(position).getType() == UNIFIED_FEED_TYPE_STICKY_HEADER)
            return TYPE_STICKY_VIEW_HEADER;

        // Matches the type value that addErrorItem stores in its synthetic entry.
        if (items.get(position).getType() == TYPE_ERROR)
            return TYPE_ERROR;

        return TYPE_FEED_ITEM;
    }

    public void onFeedUpdate(FeedEvent updateEvent){
    }

    /**
     * Used for both feed and recognition layouts, so both must contain a view with the contentview
     * id.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public ContentView contentView;

        public ContentViewHolder(View view) {
            super(view);
            this.contentView = view.findViewById(ViewIds.contentview);
        }
    }

    /**
     * Tints the spinner with the theme color, or with a color resource when ThemeHelper returns
     * -1; SRC_IN keeps the drawable's shape and replaces its color.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(ViewIds.progressBar);

            if (ThemeHelper.getThemeColor(view.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getThemeColor(view.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * container is the row's root view, the one that setHeaderVisible resizes and shows or hides.
     */
    public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView titleIcon;
        public View container;

        public StickyHeaderViewHolder(View view) {
            super(view);
            container = view;
            try {
                titleText = view.findViewById(ViewIds.tv_sticky_header_title);
                titleIcon = view.findViewById(ViewIds.iv_sticky_header_title);
                TextView toggleFilter = view.findViewById(ViewIds.tvFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Visible headers get full width and a height from the margin_30 dimension; hidden ones
         * become GONE with zero size. Setting the params again makes the new size take effect in
         * layout.
         */
        public void setHeaderVisible(boolean visible) {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
            if (visible) {
                params.height = container.getContext().getResources().getDimensionPixelSize(DimenIds.margin_30);
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            container.setLayoutParams(params);
        }
    }

    /**
     * Holds the error view that the TYPE_ERROR bind fills with the stored Throwable and the click
     * listener.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder{
        public CustomErrorView errorView;

        public ErrorViewHolder(View view){
            super(view);

            errorView = view.findViewById(ViewIds.errorView);
        }
    }
}
