/*
 * Feeds a RecyclerView with recognition templates, drawing a card for each non-null entry and a
 * themed progress row for each null one. Only one template is selected at a time. selectedPosition
 * holds that choice: it is seeded from the first bound template already flagged selected, and each
 * bind rewrites the template's selected flag to match it. A tap moves the selection, queues a
 * rebind of the previously selected row and hands the tapped template to the listener. Glide
 * requests are cleared whenever a card is recycled.
 */
package app.content2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.util.Utilities;
import com.cybenex.util.roundedimageview.RoundedImageView;

import java.util.List;

import app.util.ImageLoader;
import app.util.ClickListenerWrapper;

public class RecognitionTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<RecognitionTemplet> templates;
    /**
     * Adapter position of the chosen template, or -1 before any is chosen; every bind copies it
     * into the templates' selected flags, so it is the one place the selection lives.
     */
    public int selectedPosition = -1;
    public RecognitionTypeAdapter.OnTemplateSelectedListener listener;

    public RecognitionTypeAdapter(List<RecognitionTemplet> templates, RecognitionTypeAdapter.OnTemplateSelectedListener listener) {
        this.templates = templates;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder != null) {

            try {
                // View type 1 is a template card and 2 is a progress row, matching
                // getItemViewType; the casts below rely on that pairing.
                switch (holder.getItemViewType()) {
                    case 1:
                        final TemplateViewHolder videoHolder = (TemplateViewHolder) holder;
                        videoHolder.titleView.setText(templates.get(position).getTitle());
                        videoHolder.descriptionView.setText(templates.get(position).getDescription());
                        // Seeds the selection only while none is held, so the first template bound
                        // with its flag set wins; other flagged templates bound later are cleared
                        // by the next step.
                        if (selectedPosition == -1 && templates.get(position).isSelected())
                            selectedPosition = position;
                        // Writing the flag on every bind keeps each model in step with
                        // selectedPosition, so a row rebound after the selection moved loses its
                        // flag.
                        if (selectedPosition == position)
                            templates.get(position).setSelected(true);
                        else
                            templates.get(position).setSelected(false);

                        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), templates.get(position).getImageUrl(), videoHolder.imageView);

                        videoHolder.rootLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                templates.get(position).setSelected(true);
                                // The old row's rebind is only queued here, and by the time it
                                // runs selectedPosition already names the tapped row, so the old
                                // template's flag is cleared. Tapping the selected row again skips
                                // the rebind. Example: selection at 2, tap row 5, row 2 rebinds
                                // with its flag false while row 5 keeps the flag set just above.
                                if (selectedPosition != position) {
                                    notifyItemChanged(selectedPosition);
                                    selectedPosition = position;
                                }
                                listener.onTemplateSelected(templates.get(position));
                            }
                        }));
                        break;

                    case 2:

                        ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (Exception pEx) {
                // Bind errors are printed and swallowed so one bad template does not stop the rest
                // of the list from drawing.
                pEx.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 1) {

            try {
                View view = inflater.inflate(LayoutIds.item_recognition_type, parent, false);
                return new TemplateViewHolder(view);
            } catch (Exception pEx) {
                Utilities.Log(pEx);
            }
        } else if (viewType == 2) {

            try {
                View view = inflater.inflate(LayoutIds.progress_item, parent, false);
                return new ProgressViewHolder(view);
            } catch (Exception pEx) {
                Utilities.Log(pEx);
            }
        }
        // Reached for a view type other than 1 or 2, or after an inflation error has been logged.
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof TemplateViewHolder) {
                TemplateViewHolder videoHolder = (TemplateViewHolder) holder;
                if (videoHolder != null) {
                    // Cancels any pending Glide load for this view and drops its drawable, so the
                    // reused card does not briefly show the previous template's picture.
                    Glide.with(videoHolder.itemView.getContext()).clear(videoHolder.imageView);
                    videoHolder.imageView.setImageDrawable(null);
                }
            }

        } catch (Exception pEx) {
            Utilities.Log(pEx);

        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for a loading placeholder and gets the progress row.
        if (templates.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descriptionView;
        public RoundedImageView imageView;
        public RelativeLayout rootLayout;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.tvTitle);
            rootLayout = itemView.findViewById(ViewIds.rlMain);
            descriptionView = itemView.findViewById(ViewIds.tvDescription);
            imageView = itemView.findViewById(ViewIds.ivImage);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(ViewIds.progressBar);
            // When the theme helper returns -1, the spinner falls back to a fixed color resource.
            // SRC_IN tints only the pixels the spinner itself draws.
            if (ThemeHelper.getButtonBackgroundColor(itemView.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(itemView.getContext()), android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor((ColorIds.social_feed_username_color)), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public interface OnTemplateSelectedListener {
        /**
         * Called after the adapter has updated its selection state for the tapped template.
         */
        void onTemplateSelected(RecognitionTemplet recognitionTemplate);
    }
}
