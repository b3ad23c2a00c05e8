/*
 * Shows users mixed with header rows and an optional trailing loading row, all kept in one list. A
 * null entry is the loading row, an entry whose isHeader() is true is a header, and any other
 * entry is a selectable user row. getItemViewType turns each entry into a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Tapping a user
 * row flips that entry's selected flag in place, redraws the row and reports the index and user to
 * the listener field. addLoadingItem and removeLoadingItem append and drop the trailing null
 * entry.
 */
package app.chat;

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

import app.util.ImageLoader;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<UserData> users;
    public OnUserClickListener listener;

    public UserListAdapter(OnUserClickListener listener, ArrayList<UserData> users) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final UserData user = users.get(position);
        if (holder != null) {
            try {
                switch (holder.getItemViewType()) {
                    // Header rows reuse the entry's first name as the header text.
                    case 3:
                        ((HeaderViewHolder) holder).headerText.setText(user.getFirstName());
                        break;
                    case 2:
                        UserViewHolder viewHolder = (UserViewHolder) holder;
                        viewHolder.rootLayout.setVisibility(View.VISIBLE);
                        // A non-empty full name takes priority over first and last name.
                        if(!TextUtils.isEmpty(user.getFullName())){
                            viewHolder.nameText.setText(user.getFullName());
                            viewHolder.avatar.setNameAndImageUrl(Utilities.getName(user.getFullName(),""),user.getProfileImage());
                        }else {
                            viewHolder.nameText.setText(Utilities.getUserName(user.getFirstName(),user.getLastName()));
                            viewHolder.avatar.setNameAndImageUrl(Utilities.getName(user.getFirstName(),user.getLastName()),user.getProfileImage());
                        }

                        // Both background colours are set explicitly because holders are reused,
                        // and a recycled row would otherwise keep the previous user's selection
                        // colour.
                        if (user.isSelected()) {
                            viewHolder.rootLayout.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(ColorIds.message_selection_bg));
                        } else {
                            viewHolder.rootLayout.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(ColorIds.white));
                        }
                        viewHolder.rootLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click reads and flips the flag on the UserData captured at
                                // bind time. notifyItemChanged then rebinds this row so the
                                // background above reflects the new state, and only after that is
                                // the listener told. Both branches make the same two calls and
                                // differ only in the value stored.
                                if (user.isSelected()) {
                                    user.setSelected(false);
                                    UserListAdapter.this.notifyItemChanged(position);
                                    listener.onItemClick(position, user);
                                } else {
                                    user.setSelected(true);
                                    UserListAdapter.this.notifyItemChanged(position);
                                    listener.onItemClick(position, user);
                                }
                            }
                        }));
                        break;
                    case -1:
                        ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        // Each view type inflates its own layout. An unknown type, or an inflation that throws and
        // is logged, falls through to the final return of null.
        switch (viewType) {
            case -1:
                try {
                    itemView = inflater.inflate(LayoutIds.progress_item, parent, false);
                    return new ProgressViewHolder(itemView);
                } catch (Exception e) {
                    Utilities.Log(e);
                    break;
                }

            case 3:
                try {
                    itemView = inflater.inflate(LayoutIds.chat_list_header, parent, false);
                    return new HeaderViewHolder(itemView);
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                break;

            case 2:
                try {
                    itemView = inflater.inflate(LayoutIds.user_developers_row, parent, false);
                    return new UserViewHolder(itemView);
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                break;


            default:
        }
        return null;
    }


    public class UserViewHolder extends RecyclerView.ViewHolder {
        public UserProfileImageView avatar;
        public TextView nameText;
        public RelativeLayout rootLayout;

        public UserViewHolder(View v) {
            super(v);
            TextView tvTitle = v.findViewById(ViewIds.tvTitle);
            nameText = v.findViewById(ViewIds.firstName);
            avatar = v.findViewById(ViewIds.top_user_image);
            rootLayout = v.findViewById(ViewIds.rlMain);
            RelativeLayout rlSelected = v.findViewById(ViewIds.rlSelected);
            ImageView ivStatus = v.findViewById(ViewIds.ivStatus);
        }
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(ViewIds.tvHeader);
        }
    }


    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(ViewIds.progressBar);
            // A theme button colour other than -1 tints the spinner, and -1 makes it fall back to
            // the social_feed_username_color resource.
            if (ThemeHelper.getButtonBackgroundColor(v.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(v.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof UserViewHolder) {
                UserViewHolder userViewHolder = (UserViewHolder) holder;
                // Cancelling the pending image load and then clearing the drawable keeps a
                // recycled row from showing the previous user's picture.
                ImageLoader.getInstance().cancel(userViewHolder.avatar);
                userViewHolder.avatar.setImageDrawable(null);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        super.onViewRecycled(holder);
    }

    public void removeLoadingItem() {
        // Only a trailing null is treated as the loading row. The notification index is read after
        // the removal: for five entries ending in null, index 4 is removed, the size drops to 4,
        // and notifyItemRemoved(4) reports the row that was removed.
        if (users != null && !users.isEmpty()
                && users.get(users.size() - 1) == null) {
            users.remove(users.size() - 1);
            notifyItemRemoved(users.size());
        }
    }


    public void addLoadingItem() throws NullPointerException, ArrayIndexOutOfBoundsException {
        // The null entry is appended at the end and reported at the new last index. For example, a
        // list of 4 users becomes 5 entries and row 4 is inserted. A null list throws
        // NullPointerException, as the signature declares.
        users.add(null);
        notifyItemInserted(users.size() - 1);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return users != null ? users.size() : 0;
    }


    // -1: loading row, 3: header row, 2: user row
    @Override
    public int getItemViewType(int position) {
        // The null check must come first, because isHeader() cannot be called on the loading row's
        // null entry.
        if (users.get(position) == null) {
            return -1;
        }
        if (users.get(position).isHeader()) {
            return 3;
        } else {
            return 2;
        }
    }

    public interface OnUserClickListener {
        /**
         * Called after the tapped row's selected flag has already been flipped and the row
         * redrawn, so data.isSelected() gives the new state.
         */
        void onItemClick(int position, UserData data);
    }
}
