/*
 * Base pager adapter for full-size media pages. Each page is a freshly inflated view with a
 * zoomable image, and subclasses load the picture in bindImage. AlbumFile items of media type 2
 * also get a play icon that opens the video player. Pages are not recycled: destroyItem simply
 * removes the view.
 */
package album.gallery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.widget.photoview.AttacherImageView;

import java.util.ArrayList;
import java.util.List;

import app.listener.ItemClickListener;
import app.res.LayoutIds;
import app.res.ViewIds;
import zoom.ImageAttacher;

public abstract class GalleryPagerAdapter<T> extends androidx.viewpager.widget.PagerAdapter implements View.OnClickListener, View.OnLongClickListener {

  public Activity activity;
  public List<T> items;
  public ItemClickListener clickListener;
  public ItemClickListener longClickListener;




  public GalleryPagerAdapter(Activity activity, List<T> items) {


    this.activity = activity;
    // Items are copied into a new list, so later changes to the caller's list do not change
    // getCount until a new adapter is built.
    this.items = new ArrayList<>();
    this.items.addAll(items);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {

    // instantiateItem returns the page view itself as the key, so an identity comparison is enough
    // here.
    return view == object;
  }

  @Override
  public int getCount() {

    return items == null ? 0 : items.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    View view = activity.getLayoutInflater().inflate(LayoutIds.album_item_pager_gallery, container, false);
    final GalleryViewHolder holder = new GalleryViewHolder();
    holder.image = view.findViewById(ViewIds.ivGallery);
    holder.playIcon = view.findViewById(ViewIds.ivPlay);

    view.setTag(holder);
    ImageAttacher mAttacher = new ImageAttacher(holder.image);
    holder.image.setAttacher(mAttacher);

    final T item = items.get(position);

    // Items that are not AlbumFile leave the play icon as the layout inflates it.
    if(item instanceof AlbumFile) {
      final AlbumFile file = (AlbumFile) item;
      if(file.getMediaType() == 2) {
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.playIcon.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {

            // A non-empty playback path is preferred over the original path; if the player fails
            // to start, the error is only printed.
            if(!TextUtils.isEmpty(file.getPlaybackPath())) {

              try{
                VideoPlayerActivity.start(activity, file.getPlaybackPath());
              }catch (Exception e){
                e.printStackTrace();
              }

            }else {
              try{
                VideoPlayerActivity.start(activity, file.getPath());
              }catch (Exception e){
                e.printStackTrace();
              }

            }
          }
        });
      }else
        holder.playIcon.setVisibility(View.GONE);
    }

    bindImage(holder.image, item, position);

    container.addView(view);

    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Removes the page view that instantiateItem returned as the key.
    container.removeView((View) object);
  }

  public abstract void bindImage(ImageView image, T item, int position);

  @Override public void onClick(View v) {
    clickListener.onItemClick(v, v.getId());
  }

  public class GalleryViewHolder {
    public AttacherImageView image;

    public ImageView playIcon;
  }

  @Override public boolean onLongClick(View v) {
    longClickListener.onItemClick(v, v.getId());
    return true;
  }
}
