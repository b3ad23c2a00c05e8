/*
 * Shows a list of media uploads, handing each entry, the adapter's whole list and the activity to
 * a MediaUploadItemView that draws the row. The list is copied in the constructor, so later
 * changes to the caller's list do not reach this adapter.
 */
package app.content2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

public class MediaUploadAdapter extends RecyclerView.Adapter<MediaUploadAdapter.MediaUploadViewHolder> {

    private ArrayList<UploadMediaType> items;
    private AppCompatActivity activity;

    public MediaUploadAdapter(AppCompatActivity activity, ArrayList<UploadMediaType> items) {

        // A null list gives an empty adapter rather than a null field.
        this.items = new ArrayList<UploadMediaType>();
        if (items != null) {
            this.items.addAll(items);
        }

        this.activity = activity;

    }

    @Override
    public MediaUploadViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View v = LayoutInflater.from(activity).inflate(LayoutIds.item_progress, parent, false);
        MediaUploadViewHolder holder = new MediaUploadViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaUploadViewHolder holder, final int position) {

        try {
            // Passes the adapter's own copy, not the caller's list; a failure while binding is
            // only logged.
            holder.uploadItem.bind(items.get(position), items, activity);
        } catch (Exception e) {
            Utilities.Log(e);
        }

    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position has its own view type, so holders are not shared between positions.
        return position;
    }

    public class MediaUploadViewHolder extends RecyclerView.ViewHolder {

        public MediaUploadItemView uploadItem;

        public MediaUploadViewHolder(View v) {
            super(v);

            uploadItem = v.findViewById(ViewIds.progress);
        }
    }

}
