/*
 * Binds Notification items into swipeable rows. A null entry in the list stands for a progress row
 * used while more items load. The DelegatingAdapter delegate manages swipe state: each bind
 * registers the row with delegate.bind, a row tap closes all open rows through delegate.closeAll,
 * and getSwipeViewId names the swipe view. setSelectionMode only stores the flag; rows pick it up
 * on their next bind, where it shows the checkboxes and turns swiping off. A row counts as checked
 * when the caller's selectedNotifications list contains its item.
 */
package app.dashboard.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.cybenex.notifications.swipelist.SwipeLayout;
import com.cybenex.util.CustomSwipeLayout;
import com.cybenex.util.DateUtils;

import java.util.ArrayList;

import actions.ProfileActionListener;

import app.recycler.DelegatingAdapter;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

import swipe.SwipeListener;

public class NotificationAdapter extends DelegatingAdapter<RecyclerView.ViewHolder> {
    /**
     * View type values returned by getItemViewType: TYPE_PROGRESS for a null entry,
     * TYPE_NOTIFICATION otherwise.
     */
    private static final int TYPE_NOTIFICATION = 0;
    private static final int TYPE_PROGRESS = 1;
    public ArrayList<Notification> notifications;
    public Context context;
    /**
     * The list is supplied by the caller and only queried with contains, which compares items with
     * Notification.equals.
     */
    public ArrayList<Notification> selectedNotifications;
    public boolean selectionMode;
    public ProfileActionListener listener;
    public SwipeListener swipeListener;


    /**
     * The last argument is stored as listener and receives row taps through onProfileAction.
     */
    public NotificationAdapter(Context context, ArrayList<Notification> notifications, ArrayList<Notification> selectedNotifications, SwipeListener swipeListener, ProfileActionListener notificationUpdateCountListener) {
        this.context = context;
        this.listener = notificationUpdateCountListener;
        this.notifications = notifications;
        this.selectedNotifications = selectedNotifications;
        this.swipeListener = swipeListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any view type other than TYPE_PROGRESS gets a notification row.
        switch (viewType) {
            case TYPE_PROGRESS:
                View v = inflater.inflate(LayoutIds.progress_item, parent, false);
                return new ProgressViewHolder(v);
            case TYPE_NOTIFICATION:
                View view = inflater.inflate(LayoutIds.row_notification_list_new, parent, false);
                return new NotificationViewHolder(view);
            default:
                View viewDefault = inflater.inflate(LayoutIds.row_notification_list_new, parent, false);
                return new NotificationViewHolder(viewDefault);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any exception during binding is caught and printed, so a failing item leaves its row
        // partly bound instead of crashing the list.
        try {

            if (holder != null) {
                // The holder's type is the one getItemViewType returned when the holder was
                // created, so a TYPE_PROGRESS holder always wraps a progress_item view.
                switch (holder.getItemViewType()) {
                    case TYPE_NOTIFICATION:
                        if (holder instanceof NotificationViewHolder) {
                            final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                            // The item and its position are captured here for the click listener,
                            // which acts on them when tapped rather than looking the row up again.
                            final Notification notification = notifications.get(position);
                            final int pos = position;
                            String timeString = DateUtils.formatTimeAgo(context, notifications.get(position).getCreatedTime());
                            notificationViewHolder.titleText.setText(notifications.get(position).getTitle());
                            notificationViewHolder.timeText.setText(timeString);
                            notificationViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                            notificationViewHolder.swipeLayout.setPosition(pos);
                            release();

                            // In selection mode, swiping is turned off and the checkbox column is
                            // shown; otherwise swiping is turned on and the checkboxes are removed
                            // from the layout.
                            if (selectionMode) {
                                notificationViewHolder.swipeLayout.setSwipeEnabled(false);
                                notificationViewHolder.checkboxContainer.setVisibility(View.VISIBLE);
                            } else {
                                notificationViewHolder.swipeLayout.setSwipeEnabled(true);
                                notificationViewHolder.checkboxContainer.setVisibility(View.GONE);
                            }

                            // Read items use text_color and unread items use
                            // social_feed_username_color for the title.
                            if (notifications.get(position).isRead()) {
                                notificationViewHolder.titleText.setTextColor(context.getResources().getColor(ColorIds.text_color));
                            } else {
                                notificationViewHolder.titleText.setTextColor(context.getResources().getColor(ColorIds.social_feed_username_color));
                            }

                            // The next arrow is shown only for items that have details.
                            if (notifications.get(position).hasDetails()) {
                                notificationViewHolder.nextIcon.setVisibility(View.VISIBLE);
                            } else {
                                notificationViewHolder.nextIcon.setVisibility(View.GONE);
                            }

                            // The checked state is reset on every bind because recycled rows would
                            // otherwise keep the previous item's check.
                            if (selectedNotifications.contains(notifications.get(position))) {
                                notificationViewHolder.checkBox.setChecked(true);
                            } else {
                                notificationViewHolder.checkBox.setChecked(false);
                            }

                            notificationViewHolder.swipeLayout.setOnClickItemListener(new CustomSwipeLayout.OnItemClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Taps in selection mode do nothing here. Otherwise every open
                                    // swipe row is closed, this row is closed with click-to-open
                                    // turned off, and a detail item is marked opened.
                                    if (!isSelectionMode(NotificationAdapter.this)) {

                                        NotificationAdapter.this.delegate.closeAll();
                                        notificationViewHolder.swipeLayout.close();
                                        notificationViewHolder.swipeLayout.setClickToOpen(false);

                                        if (notification.hasDetails()) {
                                            notifications.get(pos).setOpened(true);
                                        }
                                        // notifyItemChanged rebinds the row so it shows the
                                        // updated item before the listener is told of the tap.
                                        notifyItemChanged(pos);
                                        getListener(NotificationAdapter.this).onProfileAction(pos, notifications.get(pos));

                                    }
                                }
                            });

                            // Registers the bound row with the swipe delegate at this position; it
                            // runs after the listener is set.
                            delegate.bind(holder.itemView, position);
                        }
                        break;
                    case TYPE_PROGRESS:
                        // A progress holder only makes its bar visible; it has no item to read.
                        ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                        progressViewHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Appends a null entry that getItemViewType maps to a progress row. For example, with 20 items
     * the null lands at index 20 and notifyItemInserted(20) is sent.
     */
    public void addLoadingItem() {
        notifications.add(null);
        notifyItemInserted(notifications.size() - 1);
    }

    /**
     * Removes the last entry only when it is the null progress entry. After removal the size
     * equals the old index, so with 21 entries index 20 is removed and notifyItemRemoved(20) is
     * sent.
     */
    public void removeLoadingItem() {
        if (notifications != null && !notifications.isEmpty()) {
            if (notifications.get(notifications.size() - 1) == null) {
                notifications.remove(notifications.size() - 1);
                notifyItemRemoved(notifications.size());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return notifications.get(position) == null ? TYPE_PROGRESS : TYPE_NOTIFICATION;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public static boolean isSelectionMode(NotificationAdapter notificationAdapter) {
        return notificationAdapter.selectionMode;
    }

    public static ProfileActionListener getListener(NotificationAdapter notificationAdapter) {
        return notificationAdapter.listener;
    }



    /**
     * The id equals the position, so an item's id changes whenever items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    public static SwipeListener getSwipeListener(NotificationAdapter notificationAdapter) {
        return notificationAdapter.swipeListener;
    }


    /**
     * Every row uses the same swipe view id.
     */
    @Override
    public int getSwipeViewId(int position) {
        return ViewIds.swipe;
    }


    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(ViewIds.progressBar);
            // A theme button color of -1 is treated as unset, and the spinner then uses
            // social_feed_username_color. Either color is applied with SRC_IN, which recolors the
            // spinner while keeping its shape.
            if (ThemeHelper.getButtonBackgroundColor(itemView.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().
                        getColor(ColorIds.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView timeText;
        public ImageView nextIcon;
        public CustomSwipeLayout swipeLayout;
        public LinearLayout interactionWrapper;
        public LinearLayout checkboxContainer;
        public CheckBox checkBox;

        /**
         * Adds the interaction wrapper as the right-edge drag view and hands the adapter's swipe
         * listener to the swipe layout. The listener is read once per holder, when the holder is
         * created. The dismiss text and inner layout are looked up but not kept.
         */
        public NotificationViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(ViewIds.swipe);
            interactionWrapper = itemView.findViewById(ViewIds.interaction_wrapper);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, interactionWrapper);
            swipeLayout.setListener(getSwipeListener(NotificationAdapter.this));
            titleText = itemView.findViewById(ViewIds.notificationTitle);
            timeText = itemView.findViewById(ViewIds.timeText);
            TextView dismissText = itemView.findViewById(ViewIds.tvDismiss);
            LinearLayout itemLayout = itemView.findViewById(ViewIds.innerLayout);
            nextIcon = itemView.findViewById(ViewIds.ivNotificationNext);
            checkboxContainer = itemView.findViewById(ViewIds.ll_checkbox_notification);
            checkBox = itemView.findViewById(ViewIds.check_notification);
        }
    }
}
