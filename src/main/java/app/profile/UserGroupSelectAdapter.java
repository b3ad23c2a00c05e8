/*
 * Shows a list of user-group attributes as removable entries, each with its label as title, an
 * avatar made from the label and a delete icon. Tapping the icon reports the row's bind-time
 * position and attribute to the GroupClickListener given through setListener; the list itself is
 * not changed here.
 */
package app.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.cybenex.customview.UserProfileImageView;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.List;

public class UserGroupSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<UserProfileAttribute> groups;
    public GroupClickListener listener;

    /**
     * Only the list is stored; the listener stays null until setListener is called.
     */
    public UserGroupSelectAdapter(List<UserProfileAttribute> groups, boolean isUserGroupEditable)
    {    this.groups = groups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        try {
            View view = layoutInflater.inflate(LayoutIds.row_usergroup_horizontal_select, parent, false);
            return new GroupViewHolder(view);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            GroupViewHolder groupPickupViewHolder = (GroupViewHolder) holder;
            // Captured once so the click handler reports the object that was bound, even if the
            // list changes afterwards.
            final UserProfileAttribute attribute = groups.get(position);
            groupPickupViewHolder.titleView.setText(groups.get(position).getAttributeLabel());

            groupPickupViewHolder.deleteButton.setVisibility(View.VISIBLE);
            // Moves the delete icon to the top of its parent's drawing order so it is drawn over
            // overlapping siblings.
            groupPickupViewHolder.deleteButton.bringToFront();

            groupPickupViewHolder.imageView.setNameAndImageUrl(Utilities.getName(groups.get(position).getAttributeLabel(), ""), "");

            groupPickupViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setListener is called are ignored.
                    if (listener != null) {
                        listener.onGroupClick(position, attribute);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for a row with the same
        // position index.
        return position;
    }

    public void setListener(GroupClickListener listener) {
        this.listener = listener;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView deleteButton;
        public UserProfileImageView imageView;

        public GroupViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.tvLocationName);
            imageView = itemView.findViewById(ViewIds.iv_LocationImage);
            deleteButton = itemView.findViewById(ViewIds.ivDelete);
        }
    }

    public interface GroupClickListener {

        void onGroupClick(int position, UserProfileAttribute attribute);
    }
}
