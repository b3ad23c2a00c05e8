/*
 * Lists audio files as rows showing title, size and detail, and duration, and tints the background
 * of checked rows with a faint version of the toolbar colour. Each row's AudioHolder forwards taps
 * on the play button and on the row itself to one ItemClickListener. The listener passes the
 * clicked view so the receiver can tell the two apart. The list and listener are set from outside;
 * the listener must be set before holders are created.
 */
package app.album.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.AlbumUiUtils;
import app.util.DrawableTint;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    /**
     * Stored without copying; a null list shows no rows.
     */
    public List<AudioFile> audioFiles;
    public ItemClickListener clickListener;
    public Widget widget;
    public Context context;

    public AudioAdapter(Context context, Widget widget) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.widget = widget;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder, and the holder keeps the current
        // clickListener.
        return new AudioHolder(inflater.inflate(LayoutIds.album_item_content_audio, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioFile file = audioFiles.get(position);
        // String concatenation turns the title into text.
        AudioHolder.getTitleView((AudioHolder) holder).setText("" + file.getTitle());
        AudioHolder.getSizeView((AudioHolder) holder).setText(file.getSizeLabel() + " - " + file.getDetailLabel());
        // The formatted duration goes into the view named dateView.
        AudioHolder.getDateView((AudioHolder) holder).setText(AlbumUiUtils.formatDuration(file.getDuration()));
        if (file.isChecked()) {
            // Example: a toolbar colour of 0xFF3F51B5 is masked to 0x3F51B5 and formatted as
            // "#1A3F51B5", that is alpha 0x1A (26 of 255).
            String colorForLine = String.format("#1A%06X", (0xFFFFFF & widget.getToolBarColor()));
            // Color.parseColor throws IllegalArgumentException unless the string from
            // DrawableTint.toColorString is a valid colour string.
            AudioHolder.getRootLayout((AudioHolder) holder).setBackgroundColor(Color.parseColor(DrawableTint.toColorString("1A", widget.getToolBarColor())));
        } else {
            // Unchecked rows are reset to the light page colour, which clears the tint from a
            // recycled row.
            AudioHolder.getRootLayout((AudioHolder) holder).setBackgroundColor(ContextCompat.getColor(context, ColorIds.albumPageLight));
        }
    }

    public void setAudioFiles(List<AudioFile> audioFiles) {
        this.audioFiles = audioFiles;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return audioFiles == null ? 0 : audioFiles.size();
    }

    public static class AudioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener clickListener;
        public TextView titleView, sizeView, dateView;
        public RelativeLayout rootLayout;
        public ImageView playButton;

        public AudioHolder(View itemView, ItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            this.titleView = itemView.findViewById(ViewIds.tvTitle);
            this.sizeView = itemView.findViewById(ViewIds.tvSize);
            this.dateView = itemView.findViewById(ViewIds.tvDate);
            this.rootLayout = itemView.findViewById(ViewIds.rlRoot);
            this.playButton = itemView.findViewById(ViewIds.ivPlay);
            this.playButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public static TextView getTitleView(AudioHolder audioHolder) {
            return audioHolder.titleView;
        }

        public static TextView getSizeView(AudioHolder audioHolder) {
            return audioHolder.sizeView;
        }

        public static TextView getDateView(AudioHolder audioHolder) {
            return audioHolder.dateView;
        }

        public static RelativeLayout getRootLayout(AudioHolder audioHolder) {
            return audioHolder.rootLayout;
        }

        @Override
        public void onClick(View v) {
            // Both targets report the same adapter position; AudioView tells them apart by the
            // clicked view's id.
            if (v == playButton) {
                clickListener.onItemClick(v, getAdapterPosition());
            } else if (v == itemView) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
