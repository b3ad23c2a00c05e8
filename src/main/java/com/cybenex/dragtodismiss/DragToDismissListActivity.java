/*
 * Shows a post's media in a vertical RecyclerView built in code, using the same intent keys as
 * DragToDismissActivity plus the poster's name. onCreate reads the list, id, name and position,
 * then scrolls to the position. Each row loads its picture through
 * DragToDismissActivity.imageUrlOf and, when tapped, starts that viewer with the whole list, the
 * row's position and its image as the shared element.
 */
package com.cybenex.dragtodismiss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.socialfeed.models.MediaData;

import java.util.ArrayList;

/**
 * All media of one post under each other, scrolled to the item that was tapped; the title bar
 * shows the poster's name. Tapping an item opens it full screen in DragToDismissActivity.
 */
public class DragToDismissListActivity extends AppCompatActivity {

    /**
     * The only extra of its own; the media, id and position use DragToDismissActivity's keys so
     * both screens read them the same way.
     */
    public static final String EXTRA_NAME = "extra_name";

    public ArrayList<MediaData> mediaList;
    public int itemId;
    public RecyclerView recyclerView;

    public static void start(Activity activity, ArrayList<MediaData> media, int id, String name, int position, View sharedView) {
        Intent intent = new Intent(activity, DragToDismissListActivity.class);
        intent.putParcelableArrayListExtra(DragToDismissActivity.EXTRA_MEDIA, media);
        intent.putExtra(DragToDismissActivity.EXTRA_ID, id);
        intent.putExtra(EXTRA_NAME, name);
        // Negative positions become 0 here; onCreate skips scrolling when the position is past the
        // end of the list.
        intent.putExtra(DragToDismissActivity.EXTRA_POSITION, Math.max(position, 0));
        if (sharedView != null) {
            // The tapped view gets the shared transition name before the scene transition options
            // are built from it.
            sharedView.setTransitionName(DragToDismissActivity.TRANSITION_NAME);
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, DragToDismissActivity.TRANSITION_NAME).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mediaList = intent.getParcelableArrayListExtra(DragToDismissActivity.EXTRA_MEDIA);
        // A missing list becomes empty, so getItemCount returns 0 and the screen stays blank
        // instead of failing.
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        // Kept only to hand on to DragToDismissActivity when a row is tapped; -1 if absent.
        itemId = intent.getIntExtra(DragToDismissActivity.EXTRA_ID, -1);
        setTitle(intent.getStringExtra(EXTRA_NAME));

        recyclerView = new RecyclerView(this);
        recyclerView.setBackgroundColor(Color.BLACK);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MediaListAdapter());
        setContentView(recyclerView);

        int position = intent.getIntExtra(DragToDismissActivity.EXTRA_POSITION, 0);
        if (position < mediaList.size()) {
            // scrollToPosition brings the tapped item into view without animation.
            recyclerView.scrollToPosition(position);
        }
    }

    public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaHolder> {

        @NonNull
        @Override
        public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout itemView = new FrameLayout(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Eight raw pixels above and below separate the items.
            itemView.setPadding(0, 8, 0, 8);
            return new MediaHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
            MediaData media = mediaList.get(position);
            // Uses the same address choice as the pager, so a video row shows its thumbnail with
            // the play icon over it.
            Glide.with(holder.imageView).load(DragToDismissActivity.imageUrlOf(media)).into(holder.imageView);
            holder.playIcon.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
            // The position is read at tap time with getAdapterPosition rather than captured when
            // binding, so it reflects the row's current place in the adapter.
            holder.itemView.setOnClickListener(v -> DragToDismissActivity.start(DragToDismissListActivity.this,
                    mediaList, itemId, holder.getAdapterPosition(), holder.imageView));
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        /**
         * Holds the two views created in code for a row; the play icon is centred over the image
         * and hidden for non-video items in onBindViewHolder.
         */
        public class MediaHolder extends RecyclerView.ViewHolder {
            public final ImageView imageView;
            public final ImageView playIcon;

            public MediaHolder(FrameLayout itemView) {
                super(itemView);
                imageView = new ImageView(itemView.getContext());
                // adjustViewBounds lets the wrap-content height follow the picture's aspect ratio.
                imageView.setAdjustViewBounds(true);
                itemView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                playIcon = new ImageView(itemView.getContext());
                playIcon.setImageResource(android.R.drawable.ic_media_play);
                itemView.addView(playIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }
    }
}
