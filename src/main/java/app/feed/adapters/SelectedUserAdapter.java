/*
 * Shows UserData entries in a RecyclerView, where a null entry is a loading row and a user entry
 * is a row with a name, an optional title, an avatar and a tappable selected area. getItemViewType
 * returns -1 for null entries and 2 for users, and onCreateViewHolder builds the matching holder,
 * which onBindViewHolder then fills. Taps are reported to a SelectedUserListener with the position
 * and the user. Errors while creating or binding holders are logged through Utilities.Log rather
 * than thrown.
 */
package app.feed.adapters;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import app.util.ClickListenerWrapper;

public class SelectedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; a null list counts as zero rows.
     */
    public ArrayList<UserData> users;
    /**
     * Read on every bind; when false, each bound row hides its title.
     */
    public boolean showTitles = true;
    public SelectedUserListener listener;

    public SelectedUserAdapter(SelectedUserListener listener, ArrayList<UserData> items) {
        this.users = items;
        this.showTitles = true;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // Case 1 builds a LocationHolder from the same user-row layout, though getItemViewType
        // here returns only -1 or 2. An unknown view type, or an inflation failure that is caught
        // and logged, leaves holder null, and null is returned.
        switch (viewType) {
            case 1:
                try {
                    View view = inflater.inflate(LayoutIds.interaction_selected_user_row, parent, false);
                    holder = new LocationHolder(view);
                } catch (Exception e) {
                    Utilities.Log(String.format("Class name : %1$s, %2$s", SelectedUserAdapter.class.getName(), e.getMessage()));
                }
                break;
            case 2:
                try {
                    View view = inflater.inflate(LayoutIds.interaction_selected_user_row, parent, false);
                    holder = new SelectedUserHolder(view);

                } catch (Exception e) {
                    Utilities.Log(String.format("Class name : %1$s, %2$s", SelectedUserAdapter.class.getName(), e.getMessage()));
                }
                break;
            case -1:
                try {
                    View view = inflater.inflate(LayoutIds.progress_item, parent, false);
                    holder = new SelectedProgressHolder(view);

                } catch (Exception e) {
                    Utilities.Log(String.format("Class name : %1$s, %2$s", SelectedUserAdapter.class.getName(), e.getMessage()));
                }
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Null holders are skipped; the view type picks the cast, so it must match the holder
            // that onCreateViewHolder built for it.
            if (holder != null) {
                int viewType = holder.getItemViewType();
                switch (viewType) {
                    case -1:
                        SelectedProgressHolder progressHolder = (SelectedProgressHolder) holder;
                        progressHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        break;
                    case 2:
                        // user is final, so the click handler keeps the instance bound now rather
                        // than whatever sits at that index later.
                        final UserData user = (UserData) users.get(position);
                        SelectedUserHolder userHolder = (SelectedUserHolder) holder;
                        userHolder.nameView.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));

                        // A title shows only when showTitles is on and the title is non-empty, and
                        // it is trimmed first. Otherwise it is hidden, so a reused row never keeps
                        // an earlier title.
                        if (showTitles && !TextUtils.isEmpty(user.getTitle())) {
                            userHolder.titleView.setVisibility(View.VISIBLE);
                            userHolder.titleView.setText(user.getTitle().trim());
                        } else userHolder.titleView.setVisibility(View.GONE);

                        // The selected area is made visible on every bind, and it is the view that
                        // carries the click handler.
                        userHolder.selectedLayout.setVisibility(View.VISIBLE);

                        userHolder.userImage.setNameAndImageUrl(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImageUrl());

                        // On tap, the listener, if set, gets the position from bind time and the
                        // captured user.
                        userHolder.selectedLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onUserSelected(position, user);
                                }
                            }
                        }));
                    // Case 2 has no break and runs on into this branch, which only breaks.
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // An exception during binding, such as a failed cast, is logged, and the row keeps
            // whatever was set before it.
            Utilities.Log(ex);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (users != null) ? users.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives -1 (a loading row) and a UserData entry gives 2. Because the list
        // holds UserData, every non-null entry takes the 2 branch.
        if (users.get(position) == null) {
            return -1;
        } else {
            if (users.get(position) instanceof UserData) {
                return 2;
            } else {
                return -1;
            }
        }
    }

    public class LocationHolder extends RecyclerView.ViewHolder {
        public LocationHolder(View itemView) {
            super(itemView);
            TextView locationName = itemView.findViewById(ViewIds.LocationName);
            TextView city = itemView.findViewById(ViewIds.City);
            TextView state = itemView.findViewById(ViewIds.state);
            TextView distance = itemView.findViewById(ViewIds.tvDistance);
            TextView miles = itemView.findViewById(ViewIds.tvMiles);
            ImageView locationImage = itemView.findViewById(ViewIds.location_image);
        }
    }

    /**
     * Caches the name, title, avatar and rlSelected views once per holder; rlSelected is the area
     * that takes clicks.
     */
    public class SelectedUserHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView titleView;
        public UserProfileImageView userImage;
        public RelativeLayout selectedLayout;

        public SelectedUserHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.tvTitle);
            nameView = itemView.findViewById(ViewIds.firstName);

            userImage = itemView.findViewById(ViewIds.top_user_image);
            RelativeLayout rlMain = itemView.findViewById(ViewIds.rlMain);
            selectedLayout = itemView.findViewById(ViewIds.rlSelected);
        }
    }

    public class SelectedProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public SelectedProgressHolder(View item) {
            super(item);
            progressBar = item.findViewById(ViewIds.progressBar);
            // Uses the theme's button colour for the spinner tint unless ThemeHelper returns -1,
            // in which case it uses the social_feed_username_color resource; the tint is set once
            // per holder.
            if (ThemeHelper.getButtonBackgroundColor(item.getContext()) != -1)
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(item.getContext()), PorterDuff.Mode.SRC_IN);
            else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Called with the bind-time position and the user of the tapped row.
     */
    public interface SelectedUserListener {
        void onUserSelected(int position, UserData user);
    }
}
