/*
 * Shows messages in a list whose contents are replaced through ListAdapter submissions, with
 * DiffUtil computing the row changes. It supports multi-selection through the AndroidX selection
 * library, using each Message object itself as the selection key. ChatUserKeyProvider maps between
 * keys and positions through the current list. ChatUserDetailsLookup resolves a touch to the row
 * under it and asks that row's holder for ChatUserItemDetails. The tracker passed to
 * setSelectionTracker decides which rows bind with the selection background, and binding without a
 * tracker only fills the row view.
 */
package app.chat;

import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.selection.SelectionTracker;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.chat.new_models.Message;
import com.cybenex.chat.views.ChatUserView;
import com.cybenex.util.Utilities;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import androidx.recyclerview.widget.ListAdapter;

public class ChatUserAdapter extends ListAdapter<Message, ChatUserAdapter.ChatUserViewHolder> {

    /**
     * Two messages count as the same item only when the old one has a non-null id equal to the new
     * one's id, so a message whose old id is null never matches and changes as a removal plus an
     * insertion. Content sameness is left to Message.equals.
     */
    public static DiffUtil.ItemCallback<Message> diffCallback = new DiffUtil.ItemCallback<Message>() {
        @Override
        public boolean areContentsTheSame(Message oldItem, Message newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(Message oldItem, Message newItem) {
            return oldItem.getId() != null &&
                    oldItem.getId().equals(newItem.getId());
        }
    };
    public SelectionTracker<Message> selectionTracker;

    public ChatUserAdapter() {
        super(diffCallback);
    }

    /**
     * The call to getItem on the superclass comes first for its effect on the position. The list is then
     * read through getCurrentList(), so a position outside that list throws.
     */
    public Message getItem(int position) {
        super.getItem(position);
        return getCurrentList().get(position);
    }

    public final int findPosition(Message msg) {
        // indexOf compares with equals and returns -1 when the message is absent, which is the
        // same value as RecyclerView.NO_POSITION that the key provider reports for an unknown key.
        return getCurrentList().indexOf(msg);
    }

    @Override
    public void onBindViewHolder(ChatUserViewHolder holder, final int position) {
        try {
            if (getItem(position) != null) {
                // With a tracker the row is drawn together with its selection state; without one
                // only the message content is set.
                if(selectionTracker!=null) {
                    holder.bind(selectionTracker.isSelected(getItem(position)), position, getItem(position));
                } else {
                    holder.chatUserView.setChatUserView(getItem(position));
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public ChatUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.row_chatuser, parent, false);
        return new ChatUserViewHolder(view);
    }

    @Override
    public void onViewRecycled(ChatUserViewHolder holder) {
        try {
            // The avatar is cleared before the superclass handles recycling, so a reused row does
            // not start out with the previous message's image.
            if (holder instanceof ChatUserViewHolder && holder.chatUserView != null) {
                holder.chatUserView.clearAvatar();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // recycled holder only for a row at the same index.
        return position;
    }

    public void setSelectionTracker(SelectionTracker<Message> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    public static class ChatUserKeyProvider extends ItemKeyProvider<Message> {

        public ChatUserAdapter adapter;

        public ChatUserKeyProvider(ChatUserAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Message getKey(int position) {
            return adapter.getItem(position);
        }

        @Override
        public int getPosition(Message msg) {
            return adapter.findPosition(msg);
        }
    }

    public static class ChatUserDetailsLookup extends ItemDetailsLookup<Message> {

        public RecyclerView recyclerView;

        public ChatUserDetailsLookup(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public ItemDetailsLookup.ItemDetails<Message> getItemDetails(MotionEvent e) {
            // The touch point is mapped to the child row under it. Returning null tells the
            // selection library that no item was touched, either because no row is there or
            // because the row's holder is of another type.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ChatUserViewHolder) {
                    return ((ChatUserViewHolder) holder).itemDetails();
                }
            }
            return null;
        }
    }

    public static class ChatUserItemDetails extends ItemDetailsLookup.ItemDetails<Message> {

        public final int position;
        public final Message item;

        public ChatUserItemDetails(int position, Message item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public Message getSelectionKey() {
            return item;
        }

        @Override
        public boolean inDragRegion(MotionEvent e) {
            return false;
        }

        @Override
        public boolean inSelectionHotspot(MotionEvent e) {
            // Reporting every touch as inside the selection hotspot lets a single tap anywhere on
            // a row select it, while the false drag region above means no touch starts a drag from
            // a row.
            return true;
        }
    }

    public class ChatUserViewHolder extends RecyclerView.ViewHolder {
        public ChatUserView chatUserView;

        public ChatUserViewHolder(View itemView) {
            super(itemView);
            chatUserView = itemView.findViewById(ViewIds.rlChatUser);
        }

        public void bind(boolean isActive, int position, Message msg) {
            // The row is filled from getItem(position), and onBindViewHolder passes that same item
            // as msg. The background follows whether msg is in the tracker's selection. Both
            // branches set the root view's activated state from isActive, which the caller took
            // from the same isSelected check.
            chatUserView.setChatUserView(getItem(position));
            if(ChatUserAdapter.this.selectionTracker!=null) {
                if (ChatUserAdapter.this.selectionTracker.isSelected(msg)) {
                    chatUserView.setBackground(androidx.core.content.ContextCompat.getColor(itemView.getContext(), ColorIds.message_selection_bg));
                    itemView.getRootView().setActivated(isActive);
                } else {
                    chatUserView.setBackground(androidx.core.content.ContextCompat.getColor(itemView.getContext(), android.R.color.transparent));
                    itemView.getRootView().setActivated(isActive);
                }
            }
        }

        public ChatUserItemDetails itemDetails() {
            // The position is read once and used for both arguments.
            int position = getAdapterPosition();
            // NO_POSITION occurs when the holder is not bound to a current adapter position, for
            // example while it is being removed. Returning null then makes the lookup treat the
            // touch as hitting no item.
            if (position == RecyclerView.NO_POSITION) {
                return null;
            }
            return new ChatUserItemDetails(position,
                    getItem(position));
        }
    }
}
