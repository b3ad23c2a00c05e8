/*
 * Methods the presenter calls to drive the preview screen: colours, title and loading state, the
 * current pager page and its media type, caption binding and saving, and the trim, edited and
 * remote-file state behind the menu.
 */
package contract;

import com.cybenex.chat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.DocFile;

import java.util.ArrayList;

import album.gallery.GalleryPagerAdapter;

/** The picked-items preview screen's view: a pager with captions and a crop/trim/delete menu. */
public interface SelectedView {
    void setEditOptions(boolean allowCaption, boolean allowEdit);

    void setToolbarColor(int color);

    void setStatusBarColor(int color);

    void setLoading(boolean loading);

    void setGroupDetails(GroupDetails groupDetails);

    void setTitle(String title);

    void setCurrentItem(int position);

    void setEdited(boolean edited);

    void setMediaType(int mediaType);

    void bindVideo(AlbumFile albumFile);

    void setTrimVisible(boolean visible);

    void setRemoteFile(boolean remote);

    void bindCaption(AlbumFile albumFile);

    /**
     * saveCaption handles AlbumFile pages and saveDocCaption handles DocFile pages; both take the
     * page position as well as the item.
     */
    void saveCaption(int position, AlbumFile albumFile);

    void saveDocCaption(int position, DocFile docFile);

    void setupPager(int choiceMode, GalleryPagerAdapter<?> adapter, ArrayList<AlbumFile> albumFiles);
}
