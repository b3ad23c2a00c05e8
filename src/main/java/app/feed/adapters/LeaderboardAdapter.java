/*
 * Displays a paged leaderboard in a RecyclerView, where each UserLeaderboardItem is either a user
 * row or, when its type is 3, a loading row. getItemViewType maps type 3 to view type 3 and every
 * other type to 2. onCreateViewHolder builds a progress holder or a row holder for that view type,
 * and onBindViewHolder styles each user row by its rank position. The users list is the caller's
 * own, and addLoadingItem and removeLoadingItem change it in place and notify the RecyclerView.
 * removeLoadingItem only removes a loading row that is last, so it has to run before the next page
 * is appended to the list.
 */
package app.feed.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.customview.UserProfileImageView;
import com.cybenex.users.newmodels.LeaderBoardUserModel;
import com.cybenex.users.newmodels.UserLeaderboardItem;

import java.util.ArrayList;

import callbacks.ContentListProvider;
import preferences.AppPreferences;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import app.util.ClickListenerWrapper;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Held by reference, so changes made here and by the caller affect the same list; each bind
     * and each click reads entries from it by position.
     */
    public ArrayList<UserLeaderboardItem> users;
    /**
     * May be null, in which case row taps do nothing.
     */
    public ContentListProvider listener;

    public LeaderboardAdapter(Context context, ArrayList<UserLeaderboardItem> items, ContentListProvider listener) {
        this.context = context;
        this.users = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // View type 3 gets the progress layout; any other value, including the 2 that
        // getItemViewType gives user rows, gets the leaderboard row layout.
        switch (viewType) {
            case 3:
                View progress = inflater.inflate(LayoutIds.progress_item, parent, false);
                holder = new LeaderboardProgressHolder(progress);
                break;

            default:
                View row = inflater.inflate(LayoutIds.row_leaderboard_item_new, parent, false);
                holder = new LeaderboardRowHolder(row);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The casts below rely on onCreateViewHolder pairing view type 2 with LeaderboardRowHolder
        // and 3 with LeaderboardProgressHolder.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 2:
                LeaderboardRowHolder leaderHolder = (LeaderboardRowHolder) holder;
                LeaderBoardUserModel user = users.get(position).getUser();
                // Only the row whose user id equals the id stored in AppPreferences shows the rank
                // indicator, with its visibility and image taken from the model. Every other row
                // hides it, which also resets a reused holder.
                if (users.get(position).getUser().getUserId() == AppPreferences.getUserId(context)) {
                    leaderHolder.rankIndicator.setVisibility(user.getRankIndicatorVisibility());
                    leaderHolder.rankIndicator.setImageResource(user.getRankIndicatorResource());
                } else {
                    leaderHolder.rankIndicator.setVisibility(View.GONE);
                }

                // Ranks 1 to 3 get a coloured container, white name, white-tinted indicator and
                // the rank drawable, with rank text in the rank colour. Any other rank resets all
                // five properties to the plain look, so a reused top-three holder loses its
                // colours. Example: rank 2 gives a second_rank container and second_rank text on
                // leaderboard_rank_drawable.
                if (users.get(position).getUser().getRankPosition() == 1) {
                    leaderHolder.nameView.setTextColor(ContextCompat.getColor(context, ColorIds.white));
                    leaderHolder.rankIndicator.setColorFilter(ContextCompat.getColor(context, ColorIds.white), PorterDuff.Mode.SRC_IN);
                    leaderHolder.rankView.setBackground(ContextCompat.getDrawable(context, DrawableRes.leaderboard_rank_drawable));
                    leaderHolder.rankView.setTextColor(ContextCompat.getColor(context, ColorIds.first_rank));
                    leaderHolder.container.setBackgroundColor(ContextCompat.getColor(context, ColorIds.first_rank));
                } else if (users.get(position).getUser().getRankPosition() == 2) {
                    leaderHolder.container.setBackgroundColor(ContextCompat.getColor(context, ColorIds.second_rank));
                    leaderHolder.nameView.setTextColor(ContextCompat.getColor(context, ColorIds.white));
                    leaderHolder.rankIndicator.setColorFilter(ContextCompat.getColor(context, ColorIds.white), PorterDuff.Mode.SRC_IN);
                    leaderHolder.rankView.setBackground(ContextCompat.getDrawable(context, DrawableRes.leaderboard_rank_drawable));
                    leaderHolder.rankView.setTextColor(ContextCompat.getColor(context, ColorIds.second_rank));
                } else if (users.get(position).getUser().getRankPosition() == 3) {
                    leaderHolder.container.setBackgroundColor(ContextCompat.getColor(context, ColorIds.third_rank));
                    leaderHolder.nameView.setTextColor(ContextCompat.getColor(context, ColorIds.white));
                    leaderHolder.rankIndicator.setColorFilter(ContextCompat.getColor(context, ColorIds.white), PorterDuff.Mode.SRC_IN);
                    leaderHolder.rankView.setBackground(ContextCompat.getDrawable(context, DrawableRes.leaderboard_rank_drawable));
                    leaderHolder.rankView.setTextColor(ContextCompat.getColor(context, ColorIds.third_rank));
                } else {
                    leaderHolder.container.setBackgroundColor(ContextCompat.getColor(context, ColorIds.white));
                    leaderHolder.nameView.setTextColor(ContextCompat.getColor(context, ColorIds.text_color));
                    leaderHolder.rankIndicator.clearColorFilter();
                    leaderHolder.rankView.setBackground(ContextCompat.getDrawable(context, DrawableRes.leaderboard_background));
                    leaderHolder.rankView.setTextColor(ContextCompat.getColor(context, ColorIds.text_color));
                }
                leaderHolder.nameView.setText(user.getDisplayName());
                leaderHolder.rankView.setText(user.getRank());
                // A null or empty image URL is passed on as an empty string, so setNameAndImageUrl
                // never receives null for the image.
                if (!TextUtils.isEmpty(user.getProfileImage())) {
                    leaderHolder.avatar.setNameAndImageUrl(user.getProfileName(), user.getProfileImage());
                } else {
                    leaderHolder.avatar.setNameAndImageUrl(user.getProfileName(), "");
                }

                // A new listener is attached on every bind. The click uses the position captured
                // at bind time, looks up the user at that index when tapped, and passes the
                // constant 16 unchanged as the first argument of onItemClick.
                leaderHolder.rootView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(16, users.get(position).getUser().getUserId(), position);
                        }
                    }
                }));

                break;
            case 3:
                LeaderboardProgressHolder progressHolder = (LeaderboardProgressHolder) holder;
                // The progress bar is made visible each time a loading row is bound.
                progressHolder.progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the last entry only when it is a loading row (type 3). A null or empty list, or a
     * last entry of another type, changes nothing. After removal the size equals the removed
     * index: with 11 items, index 10 is removed and notifyItemRemoved(10) is sent.
     */
    public void removeLoadingItem() {
        if (!(users == null || users.isEmpty()) && users.get((users.size() - 1)).getType() == 3) {
            users.remove((users.size() - 1));
            notifyItemRemoved(users.size());
        }
    }

    /**
     * Appends a type-3 item with no user and notifies its index. Each call adds another loading
     * row, and each removeLoadingItem call removes at most one.
     */
    public void addLoadingItem() {
        UserLeaderboardItem item = new UserLeaderboardItem();
        item.setType(3);
        item.setUser(null);
        users.add(item);
        notifyItemInserted(users.size() - 1);
    }


    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 3 counts as a loading row; every other type value becomes a user row (2).
        if (users.get(position).getType() == 3) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever rows before it are
        // inserted or removed.
        return position;
    }

    /**
     * Looks up the row's views once per holder so that binds avoid findViewById; rootView is the
     * whole row and takes the click listener.
     */
    public class LeaderboardRowHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameView;
        public TextView rankView;
        public UserProfileImageView avatar;
        public ImageView rankIndicator;
        public RelativeLayout container;

        public LeaderboardRowHolder(View row) {
            super(row);
            rootView = row;
            this.container = row.findViewById(ViewIds.rlContainer);
            this.nameView = row.findViewById(ViewIds.tvName);
            this.rankView = row.findViewById(ViewIds.tvRank);
            this.avatar = row.findViewById(ViewIds.ivUserProfile);
            this.rankIndicator = row.findViewById(ViewIds.ivRankIndicator);
            LinearLayout llRank = row.findViewById(ViewIds.llRank);
        }
    }

    public class LeaderboardProgressHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LeaderboardProgressHolder(View row) {
            super(row);
            progressBar = row.findViewById(ViewIds.progressBar);

            // The spinner uses the theme's button colour, unless ThemeHelper returns -1, in which
            // case it falls back to the social_feed_username_color resource. The tint is applied
            // once when the holder is created, not on each bind.
            if (ThemeHelper.getButtonBackgroundColor(row.getContext()) != -1)
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(row.getContext()), PorterDuff.Mode.SRC_IN);
            else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }

    }
}
