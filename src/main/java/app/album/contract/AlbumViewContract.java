/*
 * An abstract base for the album grid view. A presenter drives it through these methods to lay out
 * the grid, show loading, bind a folder, refresh items and update the checked count and the finish
 * control. The constructor passes only the activity and presenter to BaseView.
 */
package app.album.contract;

import android.app.Activity;
import android.content.res.Configuration;

import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BaseView;

/** Contract of the album grid view. */
public abstract class AlbumViewContract extends BaseView<AlbumPresenter> {

    public AlbumViewContract(Activity activity, Widget widget, AlbumPresenter presenter) {
        super(activity, presenter);
    }

    public abstract void setupAlbumViews(int columnCount, boolean hasCamera, int currentChecked);

    public abstract void setAlbumLoading(boolean isVisible);

    public abstract void bindAlbumFolder(AlbumFolder albumFolder);

    public abstract void notifyItemsFrom(int currentChecked);

    public abstract void notifyAlbumItem(int position);

    public abstract void onConfigChanged(Configuration config);

    public abstract void setCheckedCount(int checkedCount);

    public abstract void setFinishVisible(boolean hasChecked);
}
