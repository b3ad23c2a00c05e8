/*
 * Loads each page's picture through the shared PickerFactory image loader, choosing the loader
 * call by media type.
 */
package album.gallery;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.util.ArrayList;

import picker.PickerFactory;

public class ImagePagerAdapter extends GalleryPagerAdapter<AlbumFile> {

  public ImagePagerAdapter(Activity activity, ArrayList<AlbumFile> items) {

    super(activity, items);

  }

  @Override
  public void bindImage(ImageView image, AlbumFile item, int position) {
    if(item.getMediaType() == 3){
      if(!TextUtils.isEmpty(item.getEditedPath())) {
        PickerFactory.getInstance().getImageLoader().loadGif(image,item.getEditedPath());
      }else{
        PickerFactory.getInstance().getImageLoader().loadGif(image,item.getPath());
      }
    }else if(item.getMediaType() == 2){
      if(!TextUtils.isEmpty(item.getEditedPath())) {
        PickerFactory.getInstance().getImageLoader().loadVideo(image, item.getEditedPath());
      }else {
        PickerFactory.getInstance().getImageLoader().loadVideo(image, item.getPath());
      }
      }else{
      if(!TextUtils.isEmpty(item.getEditedPath())) {
        PickerFactory.getInstance().getImageLoader().loadImage(image, item.getEditedPath());
      }else{
        PickerFactory.getInstance().getImageLoader().loadImage(image, item.getPath());
      }

    }

  }
}
