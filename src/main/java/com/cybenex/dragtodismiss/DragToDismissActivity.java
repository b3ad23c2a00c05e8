/*
 * Shows a list of MediaData in a ViewPager built entirely in code, on a black background with an
 * optional title line and download button. The static start methods pack the list, position and
 * flags into the intent, and startWith tags the tapped view with the transition name the pager
 * also carries. dispatchTouchEvent sees every touch before the pager: a vertical drag takes over
 * the gesture and moves the pager itself, while other touches pass through. imageUrlOf picks the
 * address that both this viewer and DragToDismissListActivity load.
 */
package com.cybenex.dragtodismiss;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.socialfeed.models.MediaData;

import java.util.ArrayList;

/**
 * Full-screen media viewer: swipe sideways between the images (a video shows its thumbnail and
 * plays on tap), drag up or down to close. When the item allows it, a download button saves the
 * current image through the DownloadManager. The view the user tapped is used as the shared
 * element of the opening transition.
 */
public class DragToDismissActivity extends AppCompatActivity {

    /**
     * Intent extra keys, also used by DragToDismissListActivity to build the same kind of intent.
     */
    public static final String EXTRA_MEDIA = "extra_media";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_DOWNLOADABLE = "extra_downloadable";
    /**
     * Set on both the tapped view and the pager so the scene transition can match them.
     */
    public static final String TRANSITION_NAME = "drag_to_dismiss_media";

    /** Share of the screen height a drag must pass to close the viewer. */
    private static final float DISMISS_FRACTION = 0.2f;

    public ArrayList<MediaData> mediaList;
    /**
     * Id passed by the caller, or -1 when the intent carries none.
     */
    public int itemId;
    public ViewPager pager;
    public FrameLayout root;
    public TextView titleView;

    /**
     * Raw screen coordinates of the last ACTION_DOWN; drag distances are measured from them, not
     * from the previous move.
     */
    private float downX, downY;
    /**
     * True once a move has been judged a vertical drag; cleared on release, on cancel, or by a new
     * ACTION_DOWN.
     */
    private boolean dragging;
    /**
     * System touch slop in pixels; vertical movement must exceed it before a drag starts, so small
     * jitters still reach the pager.
     */
    private int touchSlop;

    public static void start(Activity activity, ArrayList<MediaData> media, int id, int position, View sharedView) {
        start(activity, media, id, position, sharedView, false);
    }

    /** A negative position opens the first item. */
    public static void start(Activity activity, ArrayList<MediaData> media, int id, int position, View sharedView, boolean downloadable) {
        Intent intent = new Intent(activity, DragToDismissActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_MEDIA, media);
        intent.putExtra(EXTRA_ID, id);
        // Negative positions are clamped here; a position past the end is left to onCreate, which
        // then stays on the first page.
        intent.putExtra(EXTRA_POSITION, Math.max(position, 0));
        intent.putExtra(EXTRA_DOWNLOADABLE, downloadable);
        startWith(activity, intent, sharedView);
    }

    /** Same viewer with a title line on top (e.g. the post's title). */
    public static void start(Activity activity, ArrayList<MediaData> media, String title, int position, View sharedView) {
        Intent intent = new Intent(activity, DragToDismissActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_MEDIA, media);
        // This variant sets no id and no download flag, so the viewer reads -1 and shows no
        // download button.
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_POSITION, Math.max(position, 0));
        startWith(activity, intent, sharedView);
    }

    /** Opens with the tapped image as the shared element, or its container when there is no image. */
    public static void startWithTransition(Activity activity, ArrayList<MediaData> media, int id, int position, View imageView, View containerView) {
        // Falls back to the container when imageView is null; if both are null, startWith opens
        // without a transition.
        start(activity, media, id, position, imageView != null ? imageView : containerView);
    }

    private static void startWith(Activity activity, Intent intent, View sharedView) {
        if (sharedView != null) {
            // The tapped view's transition name is overwritten so it matches the name the pager
            // sets in onCreate.
            sharedView.setTransitionName(TRANSITION_NAME);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, TRANSITION_NAME);
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mediaList = intent.getParcelableArrayListExtra(EXTRA_MEDIA);
        // A missing extra becomes an empty list, so getCount, downloadCurrent and the position
        // check never see null.
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        itemId = intent.getIntExtra(EXTRA_ID, -1);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        root = new FrameLayout(this);
        // This background is the drawable whose alpha the drag handling lowers to fade the screen
        // behind the image.
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        pager.setTransitionName(TRANSITION_NAME);
        pager.setAdapter(new MediaPagerAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(32, 32, 32, 32);
        String title = intent.getStringExtra(EXTRA_TITLE);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // Start calls that do not pass the download flag as true leave the button out.
        if (intent.getBooleanExtra(EXTRA_DOWNLOADABLE, false)) {
            ImageButton downloadButton = new ImageButton(this);
            downloadButton.setImageResource(android.R.drawable.stat_sys_download);
            downloadButton.setBackgroundColor(Color.TRANSPARENT);
            downloadButton.setOnClickListener(v -> downloadCurrent());
            root.addView(downloadButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(root);

        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        // Example: with three items, position 1 opens the second page without animation, while
        // position 5 is ignored and the pager stays on page 0.
        if (position < mediaList.size()) {
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * Prefers the full-size url; a media-only item falls back to its media url, and an image
     * handed with its thumbnail only (a social post's, FeedItemPresenter) to that thumbnail.
     */
    public static String imageUrlOf(MediaData media) {
        // Videos show their thumbnail when they have one. A video without a thumbnail falls
        // through to the same url chain as an image, and the result may still be empty when no
        // field is set.
        if (media.isVideo() && !TextUtils.isEmpty(media.getThumbnailUrl())) {
            return media.getThumbnailUrl();
        }
        if (!TextUtils.isEmpty(media.getUrl())) {
            return media.getUrl();
        }
        return !TextUtils.isEmpty(media.getMediaUrl()) ? media.getMediaUrl() : media.getThumbnailUrl();
    }

    public final void downloadCurrent() {
        // Nothing to save when the list is empty; getCurrentItem would otherwise index an empty
        // list.
        if (mediaList.isEmpty()) {
            return;
        }
        MediaData media = mediaList.get(pager.getCurrentItem());
        // A video downloads the video file itself, not the thumbnail the page displays.
        String url = media.isVideo() ? media.getVideoUrl() : imageUrlOf(media);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file keeps the last path segment of the url as its name in the public Downloads
        // folder, and the toast shows that same name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
            Toast.makeText(this, uri.getLastPathSegment(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A mostly vertical drag moves the pager with the finger and fades the background; letting go
     * past DISMISS_FRACTION of the height closes the viewer, otherwise the page springs back.
     * Sideways moves go to the pager as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // A drag starts only when vertical movement passes the slop and outweighs
                // horizontal movement. For example, dx 10 and dy 30 with slop 16 start a drag,
                // while dx 40 and dy 30 do not.
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    dragging = true;
                    // A copy of the event turned into ACTION_CANCEL is sent down once, so the
                    // pager and its pages abandon the gesture they had started; later events of
                    // this drag are consumed here.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    pager.setTranslationY(dy);
                    // Height is floored at 1 to avoid dividing by zero before layout. Example:
                    // height 2000 and dy 500 give fraction 0.25 and alpha 191.
                    float fraction = Math.min(1f, Math.abs(dy) / Math.max(1, root.getHeight()));
                    root.getBackground().setAlpha((int) (255 * (1f - fraction)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Distance is the release point measured against the down point. With height
                    // 2000 the threshold is 400 pixels, so a 500-pixel drag closes the viewer and
                    // a 300-pixel one springs back.
                    float distance = Math.abs(event.getRawY() - downY);
                    if (distance > root.getHeight() * DISMISS_FRACTION) {
                        supportFinishAfterTransition();
                    } else {
                        pager.animate().translationY(0).start();
                        root.getBackground().setAlpha(255);
                    }
                    return true;
                }
                break;
            default:
        }
        // Touches that are not part of a vertical drag, including the down event, reach the pager
        // unchanged.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds one page per MediaData in code; the page view itself is the key object, which is why
     * isViewFromObject compares by identity.
     */
    public class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final MediaData media = mediaList.get(position);
            FrameLayout page = new FrameLayout(container.getContext());
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide loads the address from imageUrlOf, so a video page shows a still image, not
            // the video.
            Glide.with(imageView).load(imageUrlOf(media)).into(imageView);
            if (media.isVideo()) {
                ImageView playIcon = new ImageView(container.getContext());
                playIcon.setImageResource(android.R.drawable.ic_media_play);
                page.addView(playIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // Only video pages react to taps, starting VideoPlayerActivity with the video url;
                // image pages have no click listener.
                page.setOnClickListener(v -> VideoPlayerActivity.start(DragToDismissActivity.this, media.getVideoUrl()));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view returned by instantiateItem when the pager drops it from the
            // range of pages it keeps.
            container.removeView((View) object);
        }
    }
}
