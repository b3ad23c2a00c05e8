/*
 * Shows wish entries as cards: the image and header colour depend on the entry's event type, and
 * the title is shown below when present. A tap reports the row's position to an ItemClickListener.
 * setWishes replaces the list reference and sends no notify call, so the caller must refresh the
 * adapter afterwards.
 */
package app.dashboard.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import android.drawable.ids.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import com.cybenex.content.new_models.Content;
import com.cybenex.util.Utilities;
import app.util.ClickListenerWrapper;
import ui.TypefaceHelper;
import app.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class WishAdapter.
 */
public class WishAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Starts as an empty list, so getItemCount works before setWishes is called.
     */
    public List<Content> wishes = new ArrayList<>();
    public ItemClickListener wishListener;

    public WishAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(LayoutIds.item_wish, parent, false);
        return new WishViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            WishViewHolder viewHolder = (WishViewHolder) holder;
            // event type 1 is a birthday, 2 an anniversary
            if (wishes.get(position).getEventType() == 1) {
                viewHolder.wishImage.setImageDrawable(viewHolder.itemView.getContext().getResources().getDrawable(DrawableIds.ic_birthday_cake));
                viewHolder.topLayout.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(ColorIds.birthday));
            } else if (wishes.get(position).getEventType() == 2) {
                viewHolder.wishImage.setImageDrawable(viewHolder.itemView.getContext().getResources().getDrawable(DrawableIds.ic_anniversary));
                viewHolder.topLayout.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(ColorIds.anniversary));
            }

            // A null or empty title hides the text view.
            if (!TextUtils.isEmpty(wishes.get(position).getTitle())) {
                viewHolder.wishText.setVisibility(View.VISIBLE);
                viewHolder.wishText.setText(wishes.get(position).getTitle());
            } else
                viewHolder.wishText.setVisibility(View.GONE);

            // The listener gets a null view and the position captured at bind time.
            viewHolder.itemView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (wishListener != null)
                        wishListener.onItemClick(null, position);
                }
            }));
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    @Override
    public int getItemCount() {
        return wishes.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    public void setWishListener(ItemClickListener listener) {
        // A null listener is ignored, so an earlier one stays set.
        if (listener != null)
            this.wishListener = listener;
    }

    public void setWishes(List<Content> wishes) {
        // A null list is ignored. Otherwise the given list is kept as is, not copied.
        if (wishes != null)
            this.wishes = wishes;
    }

    /**
     * The Class WishViewHolder.
     */
    public class WishViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the inherited itemView field.
         */
        public View itemView;
        public ImageView wishImage;
        public LinearLayout topLayout;
        public AppCompatTextView wishText;

        public WishViewHolder(View itemView) {
            super(itemView);
            // Only Resources.NotFoundException is caught and logged; any other exception reaches
            // onCreateViewHolder.
            try {
                this.itemView = itemView;
                wishImage = itemView.findViewById(ViewIds.ivWishImage);
                topLayout = itemView.findViewById(ViewIds.topWishLayout);
                wishText = itemView.findViewById(ViewIds.tvWish);
                wishText.setTypeface(TypefaceHelper.getInstance().getTypeface(itemView.getContext()));
            } catch (Resources.NotFoundException ex) {
                Utilities.Log(ex);
            }

        }
    }
}
