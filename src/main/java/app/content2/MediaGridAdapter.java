/*
 * Shows media thumbnails as equal-width cells. The source string picks the layout: when it equals
 * "isListing", ignoring case, each row holds five cells and thumbnails use listing URLs; otherwise
 * four cells and media URLs. Video entries get a play overlay, and tapping a thumbnail passes its
 * position and image view to the ContentBinder. Recycled cells have their image cleared.
 */
package app.content2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import callbacks.ContentBinder;
import app.res.LayoutIds;
import app.res.ViewIds;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

/**
 * Adapter for Media Grid
 */
public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps the list passed to the constructor, which getMedia returns directly.
     */
    public ArrayList<MediaData> media = new ArrayList<>();
    public ContentBinder clickListener;
    /**
     * Compared with "isListing" to choose the column count and which URL to load.
     */
    public String source;

    public MediaGridAdapter(ArrayList<MediaData> media, Context context, ContentBinder clickListener, String source) {
        this.media = media;
        this.clickListener = clickListener;
        this.source = source;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.content_media_square_item, parent, false);
        // Each cell's width is set here when it is created, using the parent's current width.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int columnCount = 4;

        if(source.equalsIgnoreCase("isListing"))
            columnCount = 5;

        // Example: a 1080-pixel parent with 4 columns and 4-pixel side margins gives 270 - 4 - 4 =
        // 262 pixels.
        layoutParams.width = (parent.getWidth() / columnCount) - layoutParams.leftMargin -
                layoutParams.rightMargin;
        view.setLayoutParams(layoutParams);

        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        MediaViewHolder holder = (MediaViewHolder) viewHolder;
        // Listing mode loads getListingUrl(); any other source loads getMediaUrl().
        String url = source.equalsIgnoreCase("isListing")  ? media.get(position).getListingUrl() : media.get(position).getMediaUrl();
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), url, holder.imageView);

        // INVISIBLE keeps the play button's space in the layout, so cells line up whether or not
        // they hold video.
        if (media.get(position).isVideo()) {
            holder.playButton.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.INVISIBLE);
        }

        // The listener is set again on every bind and captures the position of that bind.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onMediaClick(position, holder.imageView);
            }
        });
    }


    @Override
    public int getItemCount() {
        return media.size();
    }

    public ArrayList<MediaData> getMedia() {
        return media;
    }

    /**
     * Removes the old image from a reused cell so it does not show stale media while the next
     * image loads.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof MediaViewHolder) {
                if (((MediaViewHolder) holder).imageView != null) {
                    ((MediaViewHolder) holder).imageView.setImageDrawable(null);
                    ((MediaViewHolder) holder).imageView.setImageBitmap(null);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Holds the thumbnail image and the play overlay found by id in the square item layout.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView playButton;


        public MediaViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(ViewIds.imgMedia);
            this.playButton = view.findViewById(ViewIds.imgPlayBtn);
        }
    }
}
