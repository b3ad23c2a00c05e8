/*
 * Turns one list of Content entries into a RecyclerView feed with several row kinds: content
 * cards, a featured pager, sticky section headers, an error row, birthday and service rows, and
 * loading rows marked by null entries. getItemViewType maps each entry to a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills that
 * holder from the entry at the same position. The list is shared with the caller, and the add and
 * remove helpers change it and then send the matching notify call. The sticky-header methods let
 * the StickyHeaders decoration find and draw the nearest visible header above any row.
 * enableHandler and disableHandler send string payloads to position 0, which the payload bind
 * turns into pager moves without a full rebind.
 */
package app.dashboard.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sticky.StickyHeaders;
import app.res.ColorIds;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.views.ContentView;
import com.cybenex.dashboard.customviews.CustomErrorView;
import com.cybenex.dashboard.customviews.CustomViewPagerLayoutUsingRecyclerView;
import com.cybenex.dashboard.views.AnniversaryView;
import com.cybenex.dashboard.views.BirthdayView;
import com.cybenex.util.Utilities;
import app.util.ClickListenerWrapper;
import contentactions.ContentActionListener;
import callbacks.ContentListProvider;
import feed.FeaturedClickListener;
import app.feed.FeedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ContentFeedAdapter.
 */
public class ContentFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders.StickyHeaderAdapter {
    /**
     * View type ids. RECOGNITION, VIEW_PAGER and ERROR equal the Content.getType() values they are
     * matched against, STICKY_HEADER is returned for content type -1, and BIRTHDAY and ANNIVERSARY
     * come from the entry's category string instead.
     */
    private static final int RECOGNITION_VIEW_TYPE = 7;
    /**
     * Returned for null entries, which addLoadingItem appends and removeLoadingItem takes off the
     * end.
     */
    private static final int LOADING_ITEM = 14;
    private static final int STICKY_HEADER = 11;
    private static final int VIEW_PAGER_VIEW_TYPE = 12;
    private static final int ERROR_VIEW_TYPE = 18;
    private static final int BIRTHDAY_VIEW_TYPE = 26;
    private static final int ANNIVERSARY_VIEW_TYPE = 27;
    /**
     * Set by addErrorItem and cleared by removeErrorItem; removeErrorItem uses it as the sign that
     * the last entry is the error row.
     */
    public boolean errorShown = false;
    /**
     * Passed to every birthday and anniversary view on each full bind; changing it through
     * setHandlerEnabled only affects rows bound afterwards.
     */
    public boolean handlerEnabled;
    /**
     * Held by the reference given to the constructor, so any change the caller makes must be
     * followed by a notify call on this adapter.
     */
    public ArrayList<Content> contents;
    public ContentActionListener itemListener;
    public ContentListProvider unifiedFeedClickListener;
    /**
     * Called from clicks on in-list header rows that have an icon and from any click on the
     * floating header that setupStickyHeader prepares.
     */
    public FeedEvent headerClickListener;
    /**
     * Given to the pager on each full bind, and only when it is non-null.
     */
    public FeaturedClickListener viewPagerClickListener;

    /**
     * Only the content listener and the action listener are set here; the header and pager
     * listeners stay null until their setters are called.
     */
    public ContentFeedAdapter(ContentListProvider unifiedFeedClickListener, ContentActionListener listener, ArrayList<Content> unifiedFeeds) {
        this.contents = unifiedFeeds;
        itemListener = listener;
        this.unifiedFeedClickListener = unifiedFeedClickListener;
    }

    /**
     * Used for the floating header view; it makes the same onHeaderClick call as
     * onStickyFooterClick and does nothing while no header listener is set.
     */
    private void onStickyHeaderClick(View view) {
        if (headerClickListener != null) {
            headerClickListener.onHeaderClick();
        }
    }

    /**
     * Used for in-list header rows; it makes the same onHeaderClick call as onStickyHeaderClick.
     */
    private void onStickyFooterClick(View view) {
        if (headerClickListener != null) {
            headerClickListener.onHeaderClick();
        }
    }

    /**
     * @param holder   the holder.
     * @param position the position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding is logged and dropped, so a faulty entry leaves that row
        // showing whatever the holder last held.
        try {
            if (holder != null) {
                switch (holder.getItemViewType()) {
                    // Content rows hand the entry and its position to ContentView.attachPresenter
                    // together with the feed listener.
                    case RECOGNITION_VIEW_TYPE:
                        ((ContentViewHolder) holder).contentView.attachPresenter(unifiedFeedClickListener, contents.get(position), position);
                        break;
                    case VIEW_PAGER_VIEW_TYPE:
                        ViewPagerViewHolder viewPagerViewHolder = (ViewPagerViewHolder) holder;

                        // The pager always takes the featured list of the entry at index 0,
                        // whatever the bound position, so this row is expected at the top of the
                        // feed.
                        viewPagerViewHolder.viewPager.setData(contents.get(0).getFeaturedList());
                        if (viewPagerClickListener != null) {
                            viewPagerViewHolder.viewPager.setOnViewPagerItemClickListener(viewPagerClickListener);
                        }

                        // An empty featured list does not remove the row; it collapses the holder
                        // to zero size so the row takes no space.
                        if (!contents.get(0).getFeaturedList().isEmpty()) {
                            viewPagerViewHolder.setItemVisible(true);
                        } else {
                            viewPagerViewHolder.setItemVisible(false);
                        }

                        break;

                    case STICKY_HEADER:
                        StickyHeaderViewHolder stickyHeaderViewHolder = (StickyHeaderViewHolder) holder;

                        // header type 0 is a visible sticky header
                        if (contents.get(position).getStickyHeader().getHeaderType() == 0) {
                            stickyHeaderViewHolder.setItemVisible(true);

                            // An icon resource of 0 means no icon. The click listener is attached
                            // only on this branch, so only header rows that have an icon forward
                            // clicks.
                            if (contents.get(position).getStickyHeader().getIconRes() != 0) {
                                stickyHeaderViewHolder.iconView.setVisibility(View.VISIBLE);
                                stickyHeaderViewHolder.iconView.setImageResource(contents.get(position).getStickyHeader().getIconRes());
                                stickyHeaderViewHolder.container.setOnClickListener(new ClickListenerWrapper(view -> onStickyFooterClick(view)));
                            } else
                                stickyHeaderViewHolder.iconView.setVisibility(View.GONE);

                            // The title decides the icon's final visibility: with iconRes set but
                            // a null title the icon ends up GONE. Only null counts as missing
                            // here, while setupStickyHeader also treats an empty title as missing.
                            if (contents.get(position).getStickyHeader().getTitle() != null) {
                                stickyHeaderViewHolder.titleView.setVisibility(View.VISIBLE);
                                stickyHeaderViewHolder.iconView.setVisibility(View.VISIBLE);
                                stickyHeaderViewHolder.titleView.setText(contents.get(position).getStickyHeader().getTitle());
                            } else {
                                stickyHeaderViewHolder.iconView.setVisibility(View.GONE);
                                stickyHeaderViewHolder.titleView.setVisibility(View.GONE);
                            }

                            // The filter text and its icon are shown or hidden together.
                            if (!TextUtils.isEmpty(contents.get(position).getStickyHeader().getFilterText())) {
                                stickyHeaderViewHolder.filterTextView.setVisibility(View.VISIBLE);
                                stickyHeaderViewHolder.filterIconView.setVisibility(View.VISIBLE);
                                stickyHeaderViewHolder.filterTextView.setText(contents.get(position).getStickyHeader().getFilterText());
                            } else {
                                stickyHeaderViewHolder.filterTextView.setVisibility(View.GONE);
                                stickyHeaderViewHolder.filterIconView.setVisibility(View.GONE);
                            }

                            // A background colour of 0 leaves the row's current background
                            // unchanged.
                            if (contents.get(position).getStickyHeader().getBackgroundColor() != 0)
                                stickyHeaderViewHolder.container.setBackgroundColor(contents.get(position).getStickyHeader().getBackgroundColor());
                        } else {
                            stickyHeaderViewHolder.setItemVisible(false);
                        }
                        break;

                    case ERROR_VIEW_TYPE:
                        ErrorViewHolder errorHolder = (ErrorViewHolder) holder;
                        // The error row shows the Throwable stored by addErrorItem, and its clicks
                        // go to the same feed listener as the content rows.
                        errorHolder.errorView.setErrorData(contents.get(position).getError());
                        if (unifiedFeedClickListener != null) {
                            errorHolder.errorView.setOnUnifiedFeedItemClickListener(unifiedFeedClickListener);
                        }
                        break;

                    case BIRTHDAY_VIEW_TYPE:
                        BirthdayViewHolder birthdayViewHolder = (BirthdayViewHolder) holder;
                        // Birthday and service rows get the current handlerEnabled flag and the
                        // action listener.
                        birthdayViewHolder.birthdayView.bind(handlerEnabled, contents.get(position), itemListener);
                        break;

                    case ANNIVERSARY_VIEW_TYPE:
                        AnniversaryViewHolder anniversaryViewHolder = (AnniversaryViewHolder) holder;
                        anniversaryViewHolder.anniversaryView.bind(handlerEnabled, contents.get(position), itemListener);
                        break;

                    case LOADING_ITEM:
                        ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                        // Loading rows only need their spinner made visible; the tint is set once
                        // when the holder is created.
                        progressViewHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * @param holder   the holder.
     * @param position the position.
     * @param payloads the payloads.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload decides the path. A Content payload rebinds a content row through
        // bindContent without attaching a new presenter. A String payload drives the pager.
        // Anything else, including an empty list, goes to super, which RecyclerView routes to the
        // full onBindViewHolder.
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof Content) {
            try {
                if (holder != null && holder.getItemViewType() == RECOGNITION_VIEW_TYPE) {
                    ((ContentViewHolder) holder).contentView.bindContent(contents.get(position), position);
                }
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
        } else if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof String) {
            // A string payload is ignored for every row type except the pager.
            if (holder != null && holder.getItemViewType() == VIEW_PAGER_VIEW_TYPE) {
                ViewPagerViewHolder viewPagerViewHolder = (ViewPagerViewHolder) holder;
                try {
                    // "ENABLE_HANDLER" from enableHandler moves the pager one item forward. Any
                    // other string, such as "DISABLE_HANDLER" from disableHandler, restores the
                    // current page.
                    if (((String) payloads.get(0)).equalsIgnoreCase("ENABLE_HANDLER")) {
                        viewPagerViewHolder.viewPager.scrollToNextItem();
                    } else {
                        viewPagerViewHolder.viewPager.restoreCurrentPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Visibility is checked again on this path, with a size guard, so the pager
                // collapses if the first entry's featured list has become empty.
                if (contents != null && contents.size() > 0 && !contents.get(0).getFeaturedList().isEmpty()) {
                    viewPagerViewHolder.setItemVisible(true);
                } else {
                    viewPagerViewHolder.setItemVisible(false);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * @return the item count.
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return contents != null ? contents.size() : 0;
    }

    /**
     * @param position the position.
     * @return the item view type.
     */
    @Override
    public int getItemViewType(int position) {
        // The type checks come first and the category is read only when no type matches. For
        // example, type 7 with category "birthday" is still a content row, while an unmatched type
        // with category "SERVICE" becomes an anniversary row because the match ignores case.
        if (contents.get(position) == null) {
            return LOADING_ITEM;
        } else if (contents.get(position).getType() == RECOGNITION_VIEW_TYPE) {
            return RECOGNITION_VIEW_TYPE;
        } else if (contents.get(position).getType() == -1) {
            return STICKY_HEADER;
        } else if (contents.get(position).getType() == VIEW_PAGER_VIEW_TYPE) {
            return VIEW_PAGER_VIEW_TYPE;
        } else if (contents.get(position).getType() == ERROR_VIEW_TYPE) {
            return ERROR_VIEW_TYPE;
        } else {
            try {
                // An exception while reading the category is dropped, and the row falls through to
                // -1.
                if (!TextUtils.isEmpty(contents.get(position).getCategory()) && contents.get(position).getCategory().equalsIgnoreCase("birthday"))
                    return BIRTHDAY_VIEW_TYPE;
                else if (!TextUtils.isEmpty(contents.get(position).getCategory()) && contents.get(position).getCategory().equalsIgnoreCase("service"))
                    return ANNIVERSARY_VIEW_TYPE;
            } catch (Exception ex) {
            }

        }
        // -1 marks an entry that matches no kind. onCreateViewHolder's default case gives it an
        // empty placeholder holder.
        return -1;
    }

    /**
     * @param parent   the parent.
     * @param viewType the view type.
     * @return the recycler view holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If inflating or building the holder throws, the exception is logged and null is returned
        // for that view type.
        RecyclerView.ViewHolder holder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        try {
            switch (viewType) {
                case RECOGNITION_VIEW_TYPE:
                    view = inflater.inflate(LayoutIds.item_recognition, parent, false);
                    holder = new ContentViewHolder(view);
                    break;

                case BIRTHDAY_VIEW_TYPE:
                    view = inflater.inflate(LayoutIds.item_birthday, parent, false);
                    holder = new BirthdayViewHolder(view);
                    break;

                case ANNIVERSARY_VIEW_TYPE:
                    view = inflater.inflate(LayoutIds.item_anniversary, parent, false);
                    holder = new AnniversaryViewHolder(view);
                    break;

                case STICKY_HEADER:
                    view = inflater.inflate(LayoutIds.layout_sticky_header, parent, false);
                    holder = new StickyHeaderViewHolder(view);
                    break;

                case VIEW_PAGER_VIEW_TYPE:
                    view = inflater.inflate(LayoutIds.item_custom_view_pager_layout, parent, false);
                    holder = new ViewPagerViewHolder(view);
                    break;

                case ERROR_VIEW_TYPE:
                    view = inflater.inflate(LayoutIds.item_error_view, parent, false);
                    holder = new ErrorViewHolder(view);
                    break;

                case LOADING_ITEM:
                    view = inflater.inflate(LayoutIds.progress_item, parent, false);
                    holder = new ProgressViewHolder(view);

                    break;

                // Handles -1 from getItemViewType and any other view type not listed above.
                default:
                    view = inflater.inflate(LayoutIds.layout_sticky_view_header_null, parent, false);
                    holder = new EmptyViewHolder(view);
                    break;
            }

        } catch (Exception e) {
            Utilities.Log(e);
        }

        return holder;
    }

    /**
     * @param item the item.
     * @return the item id.
     */
    @Override
    public long getItemId(int item) {
        // The id is just the position, so an item's id changes whenever rows are inserted or
        // removed before it.
        return item;
    }

    /**
     * @param position the position.
     * @return whether the item at the position is a visible sticky header.
     */
    @Override
    public boolean isStickyHeader(int position) {
        try {
            // A visible header needs a non-null entry, content type -1 and header type 0. Any
            // exception, such as an out-of-range position or a missing header object, gives false.
            return contents.get(position) != null && contents.get(position).getType() == -1 && contents.get(position).getStickyHeader().getHeaderType() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param holder the holder.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Enable handler.
     */
    public void enableHandler() {
        // The payload always goes to position 0, where the pager row is expected, and the payload
        // bind turns it into a pager move. Nothing is sent while the list is empty.
        if (getItemCount() >= 1) {
            notifyItemChanged(0, "ENABLE_HANDLER");
        }
    }

    /**
     * The Class EmptyViewHolder.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * @param itemView the item view.
         */
        public EmptyViewHolder(View itemView) {
            // Placeholder holder for entries whose kind is not recognised; it binds nothing.
            super(itemView);
        }
    }

    /**
     * The Class ContentViewHolder.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public ContentView contentView;

        /**
         * @param itemView the item view.
         */
        public ContentViewHolder(View itemView) {
            super(itemView);
            // Looks up the ContentView inside the inflated item_recognition layout;
            // onBindViewHolder casts to this holder only for content rows.
            contentView = itemView.findViewById(ViewIds.contentview);
        }
    }

    /**
     * The Class BirthdayViewHolder.
     */
    public class BirthdayViewHolder extends RecyclerView.ViewHolder {
        public BirthdayView birthdayView;

        /**
         * @param itemView the item view.
         */
        public BirthdayViewHolder(View itemView) {
            super(itemView);
            birthdayView = itemView.findViewById(ViewIds.birthdayview);
        }
    }

    /**
     * The Class AnniversaryViewHolder.
     */
    public class AnniversaryViewHolder extends RecyclerView.ViewHolder {
        public AnniversaryView anniversaryView;

        /**
         * @param itemView the item view.
         */
        public AnniversaryViewHolder(View itemView) {
            super(itemView);
            anniversaryView = itemView.findViewById(ViewIds.anniversaryview);
        }
    }

    /**
     * Disable handler.
     */
    public void disableHandler() {
        // Sends "DISABLE_HANDLER" to position 0, which the payload bind handles by restoring the
        // pager's current page.
        if (getItemCount() >= 1) {
            notifyItemChanged(0, "DISABLE_HANDLER");
        }
    }

    /**
     * @return the boolean value.
     */
    public boolean hasError() {
        return errorShown;
    }

    /**
     * Remove error item.
     */
    public void removeErrorItem() {
        // The error row is expected to be the last entry. For example, with five entries and the
        // error at index 4, the remove leaves size 4, and notifyItemRemoved(4) names the index
        // that was removed.
        if (errorShown) {
            errorShown = false;
            contents.remove(contents.size() - 1);
            notifyItemRemoved(contents.size());
        }
    }

    /**
     * Remove loading item.
     */
    public void removeLoadingItem() {
        if (contents != null && !contents.isEmpty()) {

            // The trailing entry is removed only if it is a null loading entry, so calling this
            // with no loading row at the end changes nothing.
            if (contents.get(contents.size() - 1) == null) {
                contents.remove(contents.size() - 1);
                notifyItemRemoved(contents.size());
            }
        }
    }

    /**
     * @param handlerEnabled the new handler enabled.
     */
    public void setHandlerEnabled(boolean handlerEnabled) {
        this.handlerEnabled = handlerEnabled;
    }

    /**
     * @param headerClickListener the new header click listener.
     */
    public void setHeaderClickListener(FeedEvent headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public void setViewPagerClickListener(FeaturedClickListener listener) {
        // A null listener is ignored, so the previous one stays set; this setter cannot clear it.
        if (listener != null)
            this.viewPagerClickListener = listener;
    }

    /**
     * Add loading item.
     */
    public void addLoadingItem() {
        // A null entry is read as a loading row. For example, with size 10 the add makes size 11,
        // and the insert is reported at index 10.
        contents.add(null);
        notifyItemInserted(contents.size() - 1);
    }

    /**
     * @param i the index.
     * @return the header layout.
     */
    @Override
    public int getStickyHeaderLayout(int i) {
        try {
            // The floating header gets the real header layout only for a visible header entry.
            // Every other entry, and any exception, gets the empty null-header layout.
            if (contents.get(i).getType() == -1 && contents.get(i).getStickyHeader().getHeaderType() == 0) {
                return LayoutIds.layout_sticky_header;
            } else {
                return LayoutIds.layout_sticky_view_header_null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return LayoutIds.layout_sticky_view_header_null;
        }
    }

    /**
     * @param error the error.
     */
    public void addErrorItem(Throwable error) {
        // Builds a new entry whose type is ERROR_VIEW_TYPE so getItemViewType maps it to the error
        // row, appends it at the end, and redraws every row with notifyDataSetChanged.
        errorShown = true;
        Content unifiedFeed = new Content();

        unifiedFeed.setType(ERROR_VIEW_TYPE);
        unifiedFeed.setError(error);

        contents.add(unifiedFeed);
        notifyDataSetChanged();
    }

    /**
     * @param view     the view.
     * @param position the position.
     */
    @Override
    public void setupStickyHeader(View view, final int position) {
        try {
            // This fills the floating header view drawn by the decoration. It looks up its child
            // views on the view passed in, because that view is not a bound holder. Nothing
            // happens when the entry has no header object, and header types other than 0 hide the
            // whole view.
            if (contents.get(position).getStickyHeader() != null) {
                if (contents.get(position).getStickyHeader().getHeaderType() == 0) {
                    ImageView iconView = view.findViewById(ViewIds.iv_sticky_header_title);
                    TextView titleView = view.findViewById(ViewIds.tv_sticky_header_title);
                    ImageView filterIconView = view.findViewById(ViewIds.ivFilterIcon);
                    TextView filterTextView = view.findViewById(ViewIds.tvFilter);

                    if (contents.get(position).getStickyHeader().getIconRes() != 0) {
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(contents.get(position).getStickyHeader().getIconRes());
                    } else
                        iconView.setVisibility(View.GONE);

                    // The floating header forwards any click on the whole view, whether or not it
                    // has an icon.
                    view.setOnClickListener(new ClickListenerWrapper(view1 -> onStickyHeaderClick(view1)));

                    // Here an empty title counts as missing as well as null, and hides both the
                    // title and the icon.
                    if (!TextUtils.isEmpty(contents.get(position).getStickyHeader().getTitle())) {
                        titleView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        titleView.setText(contents.get(position).getStickyHeader().getTitle());
                    } else {
                        titleView.setVisibility(View.GONE);
                        iconView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(contents.get(position).getStickyHeader().getFilterText())) {
                        filterTextView.setVisibility(View.VISIBLE);
                        // On the floating header the filter icon stays hidden even when the filter
                        // text is shown.
                        filterIconView.setVisibility(View.GONE);
                        filterTextView.setText(contents.get(position).getStickyHeader().getFilterText());
                    } else {
                        filterTextView.setVisibility(View.GONE);
                        filterIconView.setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param itemPosition the item position.
     * @return the header position for item.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back from itemPosition to the nearest visible header and returns 0 if none is
        // found. For example, with headers at 0 and 5, item 8 checks 8, 7, 6 and 5 and returns 5.
        // The cost grows with the distance back to that header.
        int headerPosition = 0;
        do {
            if (this.isStickyHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    /**
     * Spinner holder for loading rows; the spinner colour is set once here rather than on each
     * bind.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(ViewIds.progressBar);
            // A button colour of -1 means the theme gives none, so the spinner falls back to the
            // feed's username colour.
            if (ThemeHelper.getButtonBackgroundColor(itemView.getContext()) != -1)
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(itemView.getContext()),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            else
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color),
                        android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    public class ViewPagerViewHolder extends RecyclerView.ViewHolder {

        public CustomViewPagerLayoutUsingRecyclerView viewPager;
        public View container;

        public ViewPagerViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            viewPager = itemView.findViewById(ViewIds.mCustomViewPagerLayout);
            try {
                // The pager row starts GONE, and setItemVisible shows it only after a bind finds
                // featured items.
                viewPager.setStickyHeaderHidden(false);

                container.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Collapsing sets the size to 0 by 0 as well as GONE so the row takes no space. Showing it
         * restores wrap-content height and match-parent width. The cast needs the holder to sit in
         * a RecyclerView.
         */
        public void setItemVisible(boolean isVisible) {

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();

            if (isVisible) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }

            // The layout params are set again so the new size takes effect.
            container.setLayoutParams(params);
        }
    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        public CustomErrorView errorView;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            errorView = itemView.findViewById(ViewIds.errorView);
        }
    }

    public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView, filterTextView;
        public ImageView iconView, filterIconView;
        public View container;

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
            // container is the row itself, and setItemVisible resizes it.
            container = itemView;

            try {
                titleView = itemView.findViewById(ViewIds.tv_sticky_header_title);
                iconView = itemView.findViewById(ViewIds.iv_sticky_header_title);
                filterIconView = itemView.findViewById(ViewIds.ivFilterIcon);
                filterTextView = itemView.findViewById(ViewIds.tvFilter);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setItemVisible(boolean isVisible) {

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();

            if (isVisible) {
                // A visible header row gets the fixed height of the margin_30 dimension, not
                // wrap_content like the pager.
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
}
