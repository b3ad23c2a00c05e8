/*
 * Shows a list of users as rows, each with a display name, an owner label and an avatar, and
 * forwards taps and long presses on a row to an optional listener by row index. The list passed to
 * the constructor is the backing data and is read by index on every bind. setListener may be
 * called at any time, because each callback checks the listener only when it fires.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.AvatarView;
import com.cybenex.util.Utilities;

import app.callback.ChatListListener;

import java.util.ArrayList;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import preferences.AppPreferences;

import app.util.ImageLoader;

import app.avatar.NameAvatar;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder> {

    public ArrayList<UserData> users;
    public ChatListListener listener;

    public ChatListAdapter(ArrayList<UserData> users) {
        this.users = users;
    }

    @Override
    public void onBindViewHolder(ChatListViewHolder holder, int position) {
        try {
            UserData data = this.users.get(position);
            // The current user's row shows a localized "you" label instead of a name. A row whose
            // user id is null throws here, and the catch below logs it, so that row keeps whatever
            // text its reused views already held.
            if (AppPreferences.getCurrentUserId() == data.getUserId().intValue()) {
                holder.userNameText.setText(holder.itemView.getContext().getString(StringResourceIds.you));
            } else {
                holder.userNameText.setText(Utilities.getUserName(data.getFirstName(),data.getLastName()));
            }
            // Visibility is set in both branches because holders are reused, and a recycled owner
            // row would otherwise keep showing the label for a non-owner.
            if (data.isOwner()) {
                holder.ownerText.setVisibility(View.VISIBLE);
            } else {
                holder.ownerText.setVisibility(View.GONE);
            }
            NameAvatar nameAvatar = new NameAvatar(Utilities.getName(data.getFirstName(),data.getLastName())
            );
            ImageLoader.getInstance().loadAvatar(holder.avatar, nameAvatar.getName(), data.getAvatarUrl());
            holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onUserLongClick(position);
                    }
                    // Returning false leaves the long press unconsumed, so the view's click
                    // handler may still run when the touch ends.
                    return false;
                }
            });
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(position);
                    }
                }
            });
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.chat_list_row, parent, false);
        return new ChatListViewHolder(v);
    }

    public void setListener(ChatListListener listener) {
        this.listener = listener;
    }

    public class ChatListViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatar;
        public TextView userNameText;
        public TextView ownerText;
        public RelativeLayout rootLayout;

        public ChatListViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(ViewIds.rootView);
            userNameText = itemView.findViewById(ViewIds.tvUserName);
            ownerText = itemView.findViewById(ViewIds.tvShowner);
            avatar = itemView.findViewById(ViewIds.ivUser);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
