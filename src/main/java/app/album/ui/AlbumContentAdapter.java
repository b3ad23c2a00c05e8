/*
 * Shows a folder's media files as a grid of cells, with an optional camera button at adapter
 * position 0 when compactView is true. getItemViewType turns each file's media type into one of
 * four view types, and onCreateViewHolder builds the matching holder: a camera ButtonHolder, or an
 * image, video or GIF holder derived from BaseHolder. onBindViewHolder subtracts the camera offset
 * to find the list index, binds the file and shows or hides the selection badge. The three
 * listeners and the file list are set from outside and must be in place before the RecyclerView
 * asks for holders.
 */
package app.album.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.listener.ItemLongClickListener;
import picker.PickerFactory;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.AlbumUiUtils;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.List;

public class AlbumContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    /**
     * When true, adapter position 0 is the camera cell and each file sits one position after its
     * list index. getItemCount, getItemViewType, onBindViewHolder and every file holder's click
     * handler subtract this same offset.
     */
    public final boolean compactView;
    public final Widget widget;
    /**
     * Stored as given by setAlbumFiles; after replacing or changing it, the owner must call a
     * notify method. A null list leaves only the camera cell, or no cells.
     */
    public List<AlbumFile> albumFiles;
    /**
     * These are read once, when a holder is created, and handed to it, so the setters must run
     * before the first holders are built; a recycled holder keeps the listener it was created
     * with.
     */
    public ItemClickListener cameraListener, contentListener;
    public ItemLongClickListener selectionListener;

    public AlbumContentAdapter(Context context, boolean compactView, int columnCount, Widget widget) {
        this.inflater = LayoutInflater.from(context);
        this.compactView = compactView;
        this.widget = widget;

    }

    // View types: 1 camera button, 2 image, 3 video, 4 gif.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types come from getItemViewType; any other value throws an AssertionError.
        switch (viewType) {
            case 1:
                return new ButtonHolder(inflater.inflate(LayoutIds.album_item_content_button, parent, false), cameraListener);
            case 2:
                return new ImageHolder(inflater.inflate(LayoutIds.album_item_content_image, parent, false), compactView, contentListener, widget, selectionListener);
            case 3:
                return new VideoHolder(inflater.inflate(LayoutIds.album_item_content_video, parent, false), compactView, contentListener, widget, selectionListener);
            case 4:
                return new GifHolder(inflater.inflate(LayoutIds.album_item_content_gif, parent, false), compactView, contentListener, widget, selectionListener);
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is computed again here so camera cells can be skipped and file cells cast
        // to BaseHolder.
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 2:
            case 3:
            case 4:
                BaseHolder baseHolder = (BaseHolder) holder;
                // Uses the holder's adapter position, not the position parameter. Example: with
                // the camera cell, adapter position 5 gives list index 4; without it, index 5.
                final int adJust = compactView ? 1 : 0;
                final int index = holder.getAdapterPosition() - adJust;
                baseHolder.bindFile(albumFiles.get(index));
                // The badge appears only for a checked file whose selection order is above zero.
                // In every other case it is hidden, which also clears a badge left on a recycled
                // holder by an earlier selected file.
                if (albumFiles.get(index).isChecked() && albumFiles.get(index).getSelectionOrder() > 0)
                    baseHolder.showSelection(albumFiles.get(index).getSelectionOrder());
                else
                    baseHolder.hideSelection();
                // This replaces the item-view listener installed in the holder constructor. A tap
                // on the cell body therefore goes to selectionListener with the bound position and
                // the list index, not to contentListener, while taps on the layer overlay still go
                // through the holder's onClick. A new listener object is attached on each bind.
                baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectionListener.onItemLongClick(position, index);
                    }
                });
                break;
            // The camera cell has no per-file data; its click handling was set when its holder was
            // created.
            case 1:
                break;
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the camera cell only when compactView is true; any other position maps to
        // a file index by subtracting the offset.
        if (position != 0 || !compactView) {
            final int adJust = compactView ? 1 : 0;
            final int index = position - adJust;
            // Media type 2 maps to view type 3 (video holder) and media type 3 to view type 4 (GIF
            // holder). Every other value, including unexpected ones, falls back to view type 2
            // (image holder).
            switch (albumFiles.get(index).getMediaType()) {
                case 2:
                    return 3;
                case 3:
                    return 4;
                default:
                    return 2;
            }
        } else {
            return 1;
        }
    }

    public void setCameraListener(ItemClickListener itemClickListener) {
        this.cameraListener = itemClickListener;
    }

    public void setAlbumFiles(List<AlbumFile> albumFiles) {
        this.albumFiles = albumFiles;
    }

    public void setSelectionListener(ItemLongClickListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setContentListener(ItemClickListener contentListener) {
        this.contentListener = contentListener;
    }

    @Override
    public int getItemCount() {
        // Example: 10 files with compactView true gives 11 items; a null list gives 1 with the
        // camera cell or 0 without it.
        int count = compactView ? 1 : 0;
        return albumFiles != null ? count + albumFiles.size() : count;
    }

    /**
     * Cell for the camera button; it has no bind step and only forwards clicks on itself.
     */
    public static class ButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ItemClickListener clickListener;

        public ButtonHolder(View itemView, ItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Always reports position 0; AlbumView's camera listener ignores the position.
            if (clickListener != null && v == itemView) {
                clickListener.onItemClick(v, 0);
            }
        }
    }

    /**
     * Cell for view type 4. It is laid out like ImageHolder and loads the file's full path into
     * the thumbnail view.
     */
    public static class GifHolder extends BaseHolder implements View.OnClickListener {

        public final boolean compactView;
        public final ItemClickListener listener;
        public ImageView thumbnailView;
        public FrameLayout layerLayout;
        public RelativeLayout selectedLayout;
        public TextView countView;

        public GifHolder(View itemView, boolean compactView, ItemClickListener listener, Widget widget, ItemLongClickListener selectionListener) {
            super(itemView);
            this.compactView = compactView;
            this.listener = listener;
            thumbnailView = itemView.findViewById(ViewIds.iv_album_content_image);
            layerLayout = itemView.findViewById(ViewIds.layout_layer);
            selectedLayout = itemView.findViewById(ViewIds.rlSelectedView);
            countView = itemView.findViewById(ViewIds.tv);
            // The selection frame's background must be a GradientDrawable, or this cast throws. It
            // gets a 4-pixel stroke in the toolbar colour, and the count badge uses the same
            // colour.
            GradientDrawable gradientDrawable = (GradientDrawable) selectedLayout.getBackground();
            gradientDrawable.setStroke(4, widget.getToolBarColor());
            countView.setBackgroundColor(widget.getToolBarColor());
            itemView.setOnClickListener(this);
            layerLayout.setOnClickListener(this);
        }

        @Override
        public void hideSelection() {
            selectedLayout.setVisibility(View.GONE);
        }

        @Override
        public void bindFile(AlbumFile albumFile) {
            PickerFactory.getInstance().getImageLoader().load(thumbnailView, albumFile.getPath());
            // The layer overlay covers disabled files, and it also takes clicks of its own.
            layerLayout.setVisibility(albumFile.isDisabled() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void showSelection(int counter) {
            selectedLayout.setVisibility(View.VISIBLE);
            // Shows the file's 1-based pick order, for example 3 for the third file chosen.
            countView.setText("" + counter);
        }

        @Override
        public void onClick(View v) {
            // Both branches report the adapter position minus the camera offset. The item-view
            // branch fires only until onBindViewHolder replaces this listener.
            if (v == itemView) {
                final int adJust = compactView ? 1 : 0;
                listener.onItemClick(v, getAdapterPosition() - adJust);
            } else if (v == layerLayout) {
                final int adJust = compactView ? 1 : 0;
                listener.onItemClick(v, getAdapterPosition() - adJust);
            }
        }
    }

    /**
     * Cell for view type 3: a thumbnail plus a duration label, with the same selection badge and
     * overlay as the other file cells.
     */
    public static class VideoHolder extends BaseHolder implements View.OnClickListener {

        public final boolean compactView;
        public final ItemClickListener listener;
        public ImageView thumbnailView;
        public TextView durationView;
        public FrameLayout layerLayout;
        public RelativeLayout selectedLayout;
        public TextView countView;

        public VideoHolder(View itemView, boolean compactView, ItemClickListener listener, Widget widget, ItemLongClickListener selectionListener) {
            super(itemView);
            this.compactView = compactView;
            this.listener = listener;
            thumbnailView = itemView.findViewById(ViewIds.iv_album_content_image);
            durationView = itemView.findViewById(ViewIds.tv_duration);
            layerLayout = itemView.findViewById(ViewIds.layout_layer);
            selectedLayout = itemView.findViewById(ViewIds.rlSelectedView);
            countView = itemView.findViewById(ViewIds.tv);
            GradientDrawable gradientDrawable = (GradientDrawable) selectedLayout.getBackground();
            gradientDrawable.setStroke(4, widget.getToolBarColor());
            countView.setBackgroundColor(widget.getToolBarColor());
            itemView.setOnClickListener(this);
            layerLayout.setOnClickListener(this);
        }

        @Override
        public void hideSelection() {
            selectedLayout.setVisibility(View.GONE);
        }

        @Override
        public void bindFile(AlbumFile albumFile) {
            // Videos load their thumbnail path rather than the file path; the duration text is
            // formatted by AlbumUiUtils.
            PickerFactory.getInstance().getImageLoader().load(thumbnailView, albumFile.getThumbPath());
            durationView.setText(AlbumUiUtils.formatDuration(albumFile.getDuration()));
            layerLayout.setVisibility(albumFile.isDisabled() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void showSelection(int counter) {
            selectedLayout.setVisibility(View.VISIBLE);
            countView.setText("" + counter);
        }

        @Override
        public void onClick(View v) {
            // Both branches pass the adapter position minus the camera offset; the overlay click
            // is forwarded only when a listener is set.
            if (v == itemView) {
                final int adJust = compactView ? 1 : 0;
                listener.onItemClick(v, getAdapterPosition() - adJust);
            } else if (v == layerLayout) {
                if (listener != null) {
                    final int adJust = compactView ? 1 : 0;
                    listener.onItemClick(v, getAdapterPosition() - adJust);
                }
            }
        }
    }

    /**
     * Cell for view type 2, which also receives any media type that getItemViewType does not map
     * to video or GIF.
     */
    public static class ImageHolder extends BaseHolder implements View.OnClickListener {

        public final boolean compactView;
        public final ItemClickListener listener;
        public ImageView thumbnailView;
        public FrameLayout layerLayout;
        public RelativeLayout selectedLayout;
        public TextView countView;

        public ImageHolder(View itemView, boolean compactView, ItemClickListener listener, Widget widget, ItemLongClickListener selectionListener) {
            super(itemView);
            this.compactView = compactView;
            this.listener = listener;
            thumbnailView = itemView.findViewById(ViewIds.iv_album_content_image);
            layerLayout = itemView.findViewById(ViewIds.layout_layer);
            selectedLayout = itemView.findViewById(ViewIds.rlSelectedView);
            countView = itemView.findViewById(ViewIds.tv);
            GradientDrawable gradientDrawable = (GradientDrawable) selectedLayout.getBackground();
            gradientDrawable.setStroke(4, widget.getToolBarColor());
            countView.setBackgroundColor(widget.getToolBarColor());
            itemView.setOnClickListener(this);
            layerLayout.setOnClickListener(this);
        }

        @Override
        public void hideSelection() {
            selectedLayout.setVisibility(View.GONE);
        }

        @Override
        public void bindFile(AlbumFile albumFile) {
            PickerFactory.getInstance().getImageLoader().load(thumbnailView, albumFile.getPath());
            layerLayout.setVisibility(albumFile.isDisabled() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void showSelection(int counter) {
            selectedLayout.setVisibility(View.VISIBLE);
            countView.setText("" + counter);
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                final int adJust = compactView ? 1 : 0;
                listener.onItemClick(v, getAdapterPosition() - adJust);
            } else if (v == layerLayout) {
                final int adJust = compactView ? 1 : 0;
                listener.onItemClick(v, getAdapterPosition() - adJust);
            }
        }


    }

    /**
     * Shared contract that lets onBindViewHolder bind any file cell and toggle its badge without
     * knowing the concrete holder type.
     */
    public abstract static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void hideSelection();

        public abstract void bindFile(AlbumFile albumFile);

        public abstract void showSelection(int selectionOrder);
    }
}
