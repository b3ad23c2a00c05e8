/*
 * Supplies the image for each page of a pager of picked documents, on top of GalleryPagerAdapter.
 * bindImage tries three sources in order: the document's thumbnail, then the file itself when its
 * MIME type is an image, else a centered document icon.
 */
package preview;

import android.app.Activity;
import android.widget.ImageView;

import com.cybenex.hemediapicker.album.DocFile;

import java.util.List;

import album.gallery.GalleryPagerAdapter;
import android.drawable.ids.DrawableIds;
import picker.PickerFactory;

/** Pages of picked documents: the document's thumbnail when it has one, else a document icon. */
public class DocPreviewAdapter extends GalleryPagerAdapter<DocFile> {

    public DocPreviewAdapter(Activity activity, List<DocFile> items) {
        super(activity, items);
    }

    @Override
    public void bindImage(ImageView image, DocFile item, int position) {
        String mime = item.getMimeType();
        if (item.getThumbnail() != null) {
            PickerFactory.getInstance().getImageLoader().loadImage(image, item.getThumbnail());
        } else if (mime != null && mime.startsWith("image/")) {
            PickerFactory.getInstance().getImageLoader().loadImage(image, item.getPath());
        } else {
            // CENTER shows the icon at its own size in the middle of the page.
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(DrawableIds.ic_document_preview);
        }
    }
}
