package app.chat;

import a1.k_2;
import a1.l_2;
import a1.z_2;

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

/**
 * List adapter for chat messages whose diffing uses the callback below, with optional selection
 * support through a tracker of Message keys.
 */
public class ChatUserAdapter extends ListAdapter<Message, ChatUserAdapter.ChatUserViewHolder> {

    /**
     * Shared by every instance. The second method matches items by id, and a message with a null
     * id never counts as the same item, so it is always rebound as new.
     */
    public static DiffUtil.ItemCallback<Message> diffCallback = new DiffUtil.ItemCallback<Message>() {
        @Override
        public boolean a(Message oldItem, Message newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean b(Message oldItem, Message newItem) {
            return oldItem.getId() != null &&
                    oldItem.getId().equals(newItem.getId());
        }
    };
    public z_2<Message> selectionTracker;

    public ChatUserAdapter() {
        super(diffCallback);
    }

    /**
     * The call to V on the superclass comes first for its effect on the position. The list is then
     * read through U, so a position outside that list throws.
     */
    public Message getItem(int position) {
        super.V(position);
        return U().get(position);
    }

    /**
     * Uses Message.equals, so it returns the first equal message, or -1 when the message is
     * absent.
     */
    public final int findPosition(Message msg) {
        return U().indexOf(msg);
    }

    @Override
    public void onBindViewHolder(ChatUserViewHolder holder, final int position) {
        try {
            if (getItem(position) != null) {
                if(selectionTracker!=null) {
                    holder.bind(selectionTracker.l(getItem(position)), position, getItem(position));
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
    public void Q(ChatUserViewHolder holder) {
        try {
            if (holder instanceof ChatUserViewHolder && holder.chatUserView != null) {
                holder.chatUserView.clear();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        super.Q(holder);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setSelectionTracker(z_2<Message> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    /**
     * Selection keys are the Message objects themselves. A key maps back to its position by
     * equality lookup, which gives -1 once the message leaves the list.
     */
    public static class ChatUserKeyProvider extends l_2<Message> {

        public ChatUserAdapter adapter;

        public ChatUserKeyProvider(ChatUserAdapter adapter) {
            super(0);
            this.adapter = adapter;
        }

        @Override
        public Message a(int position) {
            return adapter.getItem(position);
        }

        @Override
        public int b(Message msg) {
            return adapter.findPosition(msg);
        }
    }

    public static class ChatUserDetailsLookup extends k_2<Message> {

        public RecyclerView recyclerView;

        public ChatUserDetailsLookup(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public k_2.a_2<Message> a(MotionEvent e) {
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

    /**
     * Fixed snapshot of position and item, taken when the lookup runs.
     */
    public static class ChatUserItemDetails extends k_2.a_2<Message> {

        public final int position;
        public final Message item;

        public ChatUserItemDetails(int position, Message item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public int a() {
            return position;
        }

        @Override
        public Message b() {
            return item;
        }

        @Override
        public boolean d(MotionEvent e) {
            return false;
        }

        /**
         * Always returns true, so every touch on a row is reported for selection handling.
         */
        @Override
        public boolean e(MotionEvent e) {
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
            // The row is drawn from the item at position, not from msg. The two only differ if the
            // list changed between calls.
            chatUserView.setChatUserView(getItem(position));
            if(ChatUserAdapter.this.selectionTracker!=null) {
                if (ChatUserAdapter.this.selectionTracker.l(msg)) {
                    chatUserView.setBackground(androidx.core.content.ContextCompat.d(itemView.getContext(), ColorIds.message_selection_bg));
                    itemView.getRootView().setActivated(isActive);
                } else {
                    chatUserView.setBackground(androidx.core.content.ContextCompat.d(itemView.getContext(), android.R.color.transparent));
                    itemView.getRootView().setActivated(isActive);
                }
            }
        }

        public ChatUserItemDetails itemDetails() {
            // The position is read once for each argument. Both reads give the same value unless
            // the list changes in between.
            return new ChatUserItemDetails(k(),
                    getItem(k()));
        }
    }
}
