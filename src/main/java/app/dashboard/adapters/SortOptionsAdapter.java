/*
 * Shows a list of Sort options, each with an icon and a title, and keeps single selection in the
 * Sort objects' own selected flag. Tapping a row clears every option's flag, sets the tapped one
 * and reports it to the SortListener. getSelectedSort later reads the flag back. The list is kept
 * by the reference passed in, so the flags stay in the caller's objects.
 */
package app.dashboard.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import com.cybenex.dashboard.newmodels.Sort;
import app.util.ImageLoader;
import dashboard.listeners.SortListener;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * The Class SortOptionsAdapter.
 */
public class SortOptionsAdapter extends RecyclerView.Adapter<SortOptionsAdapter.SortViewHolder> {
    public ArrayList<Sort> sortOptions;
    public Context context;
    public SortListener sortListener;

    public SortOptionsAdapter(ArrayList<Sort> sortOptions, Context context) {
        this.sortOptions = sortOptions;
        this.context = context;
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(LayoutIds.item_sort_options, parent, false);
        return new SortViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position) {
        try {
            if (sortOptions != null) {
                // An icon URL takes precedence over the local resource id.
                if (sortOptions.get(position).getIconUrl() != null) {
                    ImageLoader.getInstance().load(context, sortOptions.get(position).getIconUrl(), holder.iconView);
                } else {
                    holder.iconView.setImageResource(sortOptions.get(position).getIconResId());
                }
                holder.titleView.setText(sortOptions.get(position).getTitle());

                // The click handler uses the position captured when the row was bound. Without a
                // listener a tap changes nothing. No notify call is made here, so row colours
                // change only when rows are bound again.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sortListener != null)
                        {
                            for (Sort sort : sortOptions) {
                                sort.setSelected(false);
                            }

                            sortOptions.get(position).setSelected(true);
                            sortListener.onSortSelected(sortOptions.get(position),position);
                        }
                    }
                });

                // Unselected rows get the layout's title colour back, so a recycled holder does not
                // keep the selected colour.
                if (sortOptions.get(position).isSelected()) {
                    // A selected row gets a blue title, and its icon is replaced by a tinted copy
                    // of the local resource icon, even when the icon was loaded from a URL.
                    holder.titleView.setTextColor(context.getResources().getColor(ColorIds.blue));
                    Drawable drawable = context.getDrawable(sortOptions.get(position).getIconResId());
                    // mutate gives this drawable its own state, so the tint does not carry over to
                    // other uses of the same resource.
                    drawable.mutate();
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(wrappedDrawable.mutate(), ContextCompat.getColor(context, ColorIds.title_color));

                    holder.iconView.setImageDrawable(wrappedDrawable);
                } else {
                    holder.titleView.setTextColor(holder.defaultTitleColors);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSortListener(SortListener listener) {
        this.sortListener = listener;
    }

    /** The option picked last (the one marked selected), or null when none is. */
    public Sort getSelectedSort() {
        // Returns the first option whose flag is set. It returns null when the list is null or
        // nothing is selected.
        if (sortOptions != null) {
            for (Sort sort : sortOptions) {
                if (sort.isSelected()) {
                    return sort;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return sortOptions.size();
    }

    public class SortViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public View root;
        private ColorStateList defaultTitleColors;

        public SortViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            titleView = itemView.findViewById(ViewIds.tv_sort_title);
            // The layout's own title colours are captured before any bind changes them, so
            // unselected rows can be reset to them.
            defaultTitleColors = titleView.getTextColors();
            iconView = itemView.findViewById(ViewIds.iv_sort_icon);
        }
    }
}
