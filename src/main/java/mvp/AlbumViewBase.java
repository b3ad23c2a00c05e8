package mvp;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BaseView;

import java.util.ArrayList;

import album.gallery.GalleryPagerAdapter;

/**
 * Contract of the gallery edit view: a pager of picked media of type Data with captions, a
 * thumbnail strip and a crop/delete/done menu.
 */
public abstract class AlbumViewBase<Data> extends BaseView<AlbumPresenter> {

    public AlbumViewBase(Activity activity, Widget widget, AlbumPresenter presenter) {
        super(activity, presenter);
    }

    @Override
    public AlbumPresenter getPresenter() {
        return super.getPresenter();
    }

    /**
     * Shows or hides the caption input and the crop action for this screen.
     */
    public abstract void applyLayout(boolean displayCaption, boolean displayCrop);

    public abstract void showMediaPages(int displayStyle, GalleryPagerAdapter<Data> adapter, ArrayList<AlbumFile> albumFiles);

    public abstract void setCaptionFromFile(AlbumFile albumFile);

    public abstract void saveCaption(int page, AlbumFile albumFile);

    public abstract void selectPage(int currentPage);

    public abstract void showDuration(AlbumFile albumFile);

    public abstract void setDurationVisible(boolean displayDuration);

    public abstract void setGroupDetails(GroupDetails groupDetails);

    public abstract void setLayerVisible(boolean visible);

    public abstract void setLoadingVisible(boolean visible);

    public abstract void setMediaType(int mediaType);

    public abstract void setCropDisabled(boolean cropDisabled);

    public abstract void saveAllCaptions();

    public abstract void prepareMenu(Menu menu);

    public abstract void onMenuItemSelected(MenuItem item);

    /**
     * Both overloads end in the base view's home icon, by drawable or by resource id.
     */
    public void setNavigationIcon(Drawable icon) {
        setHomeIcon(icon);
    }

    public void setNavigationIcon(int iconId) {
        setHomeIconRes(iconId);
    }

    /**
     * Asks the base view to rebuild the options menu.
     */
    public void invalidateMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Menu building goes to prepareMenu, so subclasses fill the crop/delete/done items there
     * rather than overriding this.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu) {
        prepareMenu(menu);
    }

    /**
     * Item taps go to onMenuItemSelected for the same reason.
     */
    @Override
    public void onOptionsItemSelected(MenuItem item) {
        onMenuItemSelected(item);
    }
}
