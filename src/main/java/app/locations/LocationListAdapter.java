/*
 * Shows Location rows in a RecyclerView, where a null entry stands for a loading row at the end.
 * getItemViewType maps null to type 1 and anything else to 0, onCreateViewHolder inflates a
 * progress row or a location row for that type, and onBindViewHolder fills it. Each location row
 * gets a Glide CustomTarget that switches between the loaded image and a placeholder container.
 * The target is kept on the holder so onViewRecycled can cancel it. Taps go to the
 * LocationClickListener with the position, the location and the highlightSelected flag.
 */
package app.locations;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.location.new_models.Location;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;
import com.cybenex.util.roundedimageview.RoundedImageView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;


import java.util.ArrayList;

import images.BitmapUtils;
import app.util.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.util.ClickListenerWrapper;

public class LocationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LocationClickListener listener;
    /**
     * The adapter holds the list passed in, not a copy, so changes made elsewhere must be followed
     * by the matching notify call.
     */
    public ArrayList<Location> locations;
    /**
     * False unless the three-argument constructor sets it; it is only passed through to the click
     * listener.
     */
    public boolean highlightSelected;

    public LocationListAdapter(ArrayList<Location> locations, LocationClickListener listener) {
        this.listener = listener;
        this.locations = locations;
    }

    public LocationListAdapter(ArrayList<Location> locations, LocationClickListener listener,
                               boolean highlightSelected) {
        this.listener = listener;
        this.locations = locations;
        this.highlightSelected = highlightSelected;
    }

    /**
     * Ids are the adapter positions, so an item's id changes when items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return locations.get(position) == null ? 1 : 0;
    }

    /**
     * Removes the loader only when the last entry is null. After the removal the size equals the
     * loader's old index: 6 entries with the loader at 5 leave size 5, so notifyItemRemoved(5) is
     * called.
     */
    public void removeLoadingItem() {
        if (locations != null && !locations.isEmpty() && locations.get(locations.size() - 1) == null) {
            locations.remove(locations.size() - 1);
            notifyItemRemoved(locations.size());
        }
    }

    /**
     * Appends a null loader and reports the insert at the new last index; the list must not be
     * null. Each call adds another loader, while removeLoadingItem removes one.
     */
    public void addLoadingItem() {
        locations.add(null);
        notifyItemInserted(locations.size() - 1);
    }

    @Override
    public int getItemCount() {
        return locations != null ? locations.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        try {
            // Type 1 gives a progress row; type 0 and any other value give a location row. If
            // inflation throws, the trace is printed and null is returned.
            switch (viewType) {
                case 1:
                    View v1 = inflater.inflate(LayoutIds.progress_item, parent, false);
                    holder = new ProgressViewHolder(v1);
                    break;
                case 0:
                    View v2 = inflater.inflate(LayoutIds.he_location_list_row, parent, false);
                    holder = new LocationViewHolder(v2);
                    break;
                default:
                    View v3 = inflater.inflate(LayoutIds.he_location_list_row, parent, false);
                    holder = new LocationViewHolder(v3);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            try {
                switch (holder.getItemViewType()) {
                    case 0:
                        final Location location = locations.get(position);
                        final LocationViewHolder viewHolder = (LocationViewHolder) holder;
                        viewHolder.nameView.setText(location.getName());

                        viewHolder.cityView.setVisibility(View.VISIBLE);
                        viewHolder.cityView.setText(ActionHelper.getCityState(location));

                        // One visibility value from the location applies to the distance text, its
                        // layout and the unit label together.
                        viewHolder.distanceView.setVisibility(location.getDistanceVisibility());
                        viewHolder.distanceLayout.setVisibility(location.getDistanceVisibility());
                        viewHolder.milesView.setVisibility(location.getDistanceVisibility());
                        double distance = location.getDistance();
                        // Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, then
                        // becomes 3.14. String.valueOf drops trailing zeros, so 2.5 shows as 2.5,
                        // not 2.50.
                        distance = Math.round(distance * 100.0) / 100.0;

                        String distanceStr = String.valueOf(distance);
                        viewHolder.distanceView.setText(distanceStr);

                        CustomTarget<Bitmap> bitmapTarget = new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadStarted(final Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    Bitmap bitmap = BitmapUtils.transform(resource);
                                    viewHolder.locationImage.setImageBitmap(bitmap);
                                    viewHolder.imageContainer.setVisibility(View.GONE);
                                    viewHolder.locationImage.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                viewHolder.imageContainer.setVisibility(View.VISIBLE);
                                viewHolder.locationImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        };

                        // Kept on the holder so onViewRecycled can clear this target when the row
                        // is reused.
                        viewHolder.bitmapTarget = bitmapTarget;
                        // With a URL the image view is shown at once, and the target switches to
                        // the container only if loading fails. Without one, load still runs with
                        // an empty string and the container is shown directly.
                        if (!TextUtils.isEmpty(location.getImageUrl())) {
                            viewHolder.imageContainer.setVisibility(View.GONE);
                            viewHolder.locationImage.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().load(viewHolder.itemView.getContext(), location.getImageUrl(), bitmapTarget);
                        } else {
                            ImageLoader.getInstance().load(viewHolder.itemView.getContext(), "", bitmapTarget);
                            viewHolder.imageContainer.setVisibility(View.VISIBLE);
                            viewHolder.locationImage.setVisibility(View.GONE);
                        }

                        // The click handler captures the position and location from this bind, so
                        // it reports them as they were when the row was bound.
                        if (listener != null) {
                            viewHolder.itemView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listener.onItemClick(position, location, highlightSelected);
                                }
                            }));
                        }
                        break;
                    // The loader row only makes its progress bar visible.
                    case 1:
                        ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                        progressViewHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (Exception e) {
                // A failure while binding is logged and leaves the row partly filled.
                Utilities.Log(e);
            }
        }
    }

    /**
     * On recycle, pending loads (into the views and into the row's bitmap target) are cancelled
     * and the bitmap dropped so a reused row shows no old image.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof LocationViewHolder) {
                LocationViewHolder courseViewHolder = (LocationViewHolder) holder;
                if (courseViewHolder.locationImage != null) {
                    ImageLoader.getInstance().clear(courseViewHolder.locationImage);
                    courseViewHolder.locationImage.setImageBitmap(null);
                    courseViewHolder.locationImage.setImageDrawable(null);
                }


                if (courseViewHolder.imageView != null) {
                    ImageLoader.getInstance().clear(courseViewHolder.imageView);
                }
                if (courseViewHolder.bitmapTarget != null) {
                    Glide.with(courseViewHolder.itemView.getContext()).clear(courseViewHolder.bitmapTarget);
                }
            }

            super.onViewRecycled(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one location row's views plus the image target from its latest bind.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, distanceView, cityView, milesView;
        public ImageView imageView;
        public LinearLayout distanceLayout;
        public RoundedImageView locationImage;
        public RelativeLayout imageContainer;
        public CustomTarget<Bitmap> bitmapTarget;

        public LocationViewHolder(View view) {
            super(view);
            nameView = view.findViewById(ViewIds.LocationName);
            cityView = view.findViewById(ViewIds.City);
            TextView stateView = view.findViewById(ViewIds.state);
            distanceView = view.findViewById(ViewIds.tvDistance);
            milesView = view.findViewById(ViewIds.tvMiles);
            imageView = view.findViewById(ViewIds.location_image);
            distanceLayout = view.findViewById(ViewIds.llDistance);
            locationImage = view.findViewById(ViewIds.newImage);
            imageContainer = view.findViewById(ViewIds.rlImage);
            // The unit label is set once when the holder is created: the kilometer string
            // upper-cased for metric, otherwise the miles string trimmed. A later unit change
            // reaches only newly created rows.
            if (ActionHelper.isMetric()) {
                milesView.setText(view.getContext().getString(StringResourceIds.kilometer).toUpperCase());
            } else {
                milesView.setText(view.getContext().getString(StringResourceIds.miles).trim());
            }
        }


    }

    /**
     * Loader row whose spinner is tinted with SRC_IN, which keeps the drawable's shape and
     * replaces its color.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(ViewIds.progressBar);
            // Uses the theme's button color unless ThemeHelper returns -1; in that case it uses
            // the social feed username color resource.
            if (ThemeHelper.getButtonBackgroundColor(view.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(view.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                int progressColor = progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color);
                progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

}
