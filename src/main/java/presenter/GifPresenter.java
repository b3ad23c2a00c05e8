/*
 * Shows GIF album files in a grid through AlbumContentAdapter, with the shared toolbar, loading
 * and done handling of ListPickerPresenter. Both the selection long-click and the content click
 * end in the listener's onItemClick, and the done action completes the pick through
 * getPresenter().
 */
package presenter;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.List;

import app.album.ui.AlbumContentAdapter;
import app.listener.ItemClickListener;
import app.listener.ItemLongClickListener;
import contract.GifListener;
import contract.GifView;

/** GIF picker view: a three-column grid whose checked cells carry their pick order. */
public class GifPresenter extends ListPickerPresenter<AlbumFile, GifListener> implements GifView {

    /**
     * Passed both to the grid layout manager and to the adapter, so the two work with the same
     * column count.
     */
    public static final int COLUMNS = 3;

    public final AlbumContentAdapter adapter;

    public GifPresenter(Activity activity, Widget widget, final GifListener listener) {
        super(activity, widget, listener);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, COLUMNS));
        adapter = new AlbumContentAdapter(activity, false, COLUMNS, widget);
        adapter.setSelectionListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, int index) {
                // Forwards the index argument, not the position, to the listener.
                listener.onItemClick(index);
            }
        });
        adapter.setContentListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setData(List<AlbumFile> data) {
        adapter.setAlbumFiles(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDone() {
        getPresenter().onComplete();
    }
}
