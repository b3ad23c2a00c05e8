/*
 * Thumbnail views are built in code, not inflated, and their size depends on screen density. The
 * adapter holds the file list and the framed position. setData and setSelectedPosition change
 * state only and never notify, so the host must call refresh() afterwards before the strip
 * redraws. Taps and long presses resolve the holder's current adapter position and forward it to
 * whichever listeners are set.
 */
package app.album.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;
import java.util.List;

import app.listener.ItemClickListener;
import app.listener.ItemLongClickListener;
import picker.PickerFactory;

/**
 * The strip of small thumbnails under the gallery pager; the shown item is framed in the toolbar
 * colour. A tap goes to the select listener (and the click listener), a long press to the long
 * click listener with the position and the media type.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbHolder> {

    private final Context context;
    private final Widget widget;
    /**
     * Side length in pixels of a square thumbnail, 56 dp rounded; at density 2.0 it is 112 px.
     */
    private final int size;
    /**
     * Never null, because setData swaps a null list for an empty one, so getItemCount and binding
     * always have a list.
     */
    private List<AlbumFile> data = new ArrayList<>();
    /**
     * Starts at 0, so the first thumbnail is framed until the host sets another position.
     */
    private int selectedPosition;
    private ItemClickListener clickListener;
    private ItemClickListener selectListener;
    private ItemLongClickListener longClickListener;

    public ThumbnailAdapter(Context context, Widget widget) {
        this.context = context;
        this.widget = widget;
        this.size = Math.round(56 * context.getResources().getDisplayMetrics().density);
    }

    public void setClickListener(ItemClickListener listener) { clickListener = listener; }
    public void setSelectListener(ItemClickListener listener) { selectListener = listener; }
    public void setLongClickListener(ItemLongClickListener listener) { longClickListener = listener; }

    public void setData(List<AlbumFile> data) {
        // Keeps the caller's list reference, so later changes to that list show up only after
        // refresh().
        this.data = data == null ? new ArrayList<AlbumFile>() : data;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Margin is one fourteenth of the side, using integer division; 112 px gives 8 px of
        // margin and 4 px of padding.
        int margin = size / 14;
        params.setMargins(margin, margin, margin, margin);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The padding, half the margin, leaves an inner ring where the selection frame's stroke
        // shows around the image.
        image.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);
        return new ThumbHolder(image);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        AlbumFile file = data.get(position);
        // An edited path replaces the thumbnail only for non-video files; a video always shows its
        // thumbnail, even if edited.
        PickerFactory.getInstance().getImageLoader().load(holder.image,
                file.getEditedPath() != null && file.getMediaType() != AlbumFile.TYPE_VIDEO ? file.getEditedPath() : file.getThumbPath());
        if (position == selectedPosition) {
            GradientDrawable frame = new GradientDrawable();
            // Stroke width is twice the left padding (8 px for 4 px padding). Without a widget,
            // the frame falls back to opaque white.
            frame.setStroke(holder.image.getPaddingLeft() * 2, widget != null ? widget.getToolBarColor() : 0xFFFFFFFF);
            holder.image.setBackground(frame);
        } else {
            // Holders are recycled, so the background must be cleared here, or a reused view would
            // keep an old frame.
            holder.image.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ThumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView image;

        ThumbHolder(ImageView image) {
            super(image);
            this.image = image;
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the item is gone or the data is changing, so the tap is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            // The select listener always runs before the click listener for the same tap.
            if (selectListener != null) selectListener.onItemClick(v, position);
            if (clickListener != null) clickListener.onItemClick(v, position);
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // Returning false reports the long press as not handled when there is no position or
            // no listener.
            if (position == RecyclerView.NO_POSITION || longClickListener == null) return false;
            longClickListener.onItemLongClick(position, data.get(position).getMediaType());
            return true;
        }
    }
}
