/*
 * Holds its own copy of the featured items, filled by setItems, and builds each full-size page in
 * code through ItemViewHolder: an image filling the page with a title strip along the bottom.
 * onBindViewHolder loads the image and attaches a click handler that looks the item up again by
 * its current adapter position when tapped. setItems makes no notify call itself, so new contents
 * appear only once the adapter is notified or rebound.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.HEFeaturedItem;

import java.util.ArrayList;
import java.util.List;

import app.util.ImageLoader;
import feed.FeaturedClickListener;

/**
 * Pages of the featured carousel: each page shows the featured item's image with its title over
 * it; tapping a page tells the FeaturedClickListener which item it was.
 */
public class FeaturedPagerAdapter extends RecyclerView.Adapter<FeaturedPagerAdapter.ItemViewHolder> {

    private final Context context;
    private final List<HEFeaturedItem> items = new ArrayList<>();
    private FeaturedClickListener listener;

    public FeaturedPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to newItems are not seen;
     * null just empties the pages.
     */
    public void setItems(List<HEFeaturedItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public void setOnItemClickListener(FeaturedClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        // Pages fill the parent in both directions.
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ItemViewHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final HEFeaturedItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // Items without an image clear the drawable so a recycled page does not show the previous
        // item's picture.
        if (item.getImage() != null) {
            ImageLoader.loadImage(context, item.getImage().getUrl(), holder.imageView);
        } else {
            holder.imageView.setImageDrawable(null);
        }
        holder.targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the position on tap, rather than capturing the bound one, keeps the
                // reported item right after moves; NO_POSITION means the page is leaving and the
                // tap is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onFeaturedClick(items.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleText;
        /** The page's tappable area (also where the first-run tour points). */
        public final View targetView;

        public ItemViewHolder(FrameLayout page) {
            super(page);
            imageView = new ImageView(page.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            titleText = new TextView(page.getContext());
            titleText.setTextColor(0xFFFFFFFF);
            titleText.setBackgroundColor(0x66000000);
            // 8 dp of padding around the title, e.g. 16 px at density 2.0.
            int padding = (int) (8 * page.getResources().getDisplayMetrics().density);
            titleText.setPadding(padding, padding, padding, padding);
            page.addView(titleText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // The whole page is the click target, so onBindViewHolder puts the listener on the
            // page itself.
            targetView = page;
        }
    }
}
