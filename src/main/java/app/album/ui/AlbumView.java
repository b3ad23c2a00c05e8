/*
 * Connects the album picker screen's views to an AlbumPresenter: folder switch, preview button,
 * toolbar, a finish menu item and a media grid. setupAlbumViews styles the window and builds the
 * grid layout manager and AlbumContentAdapter, with listeners that send camera taps and item
 * selections to the presenter. bindAlbumFolder and the notify methods then refresh the adapter,
 * and onConfigChanged rebuilds the grid when the screen rotates. finishMenuItem comes from
 * onCreateOptionsMenu, so the menu must be created before setupAlbumViews when UI style 1 is used.
 */
package app.album.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.contract.AlbumPresenter;
import app.album.contract.AlbumViewContract;
import app.decoration.SpacingDecoration;
import app.listener.ClickWrapper;
import app.listener.ItemClickListener;
import app.listener.ItemLongClickListener;
import app.res.ColorIds;
import app.res.DimenIds;
import app.res.MenuIds;
import app.res.DrawableRes;
import app.res.ViewIds;
import app.util.AlbumUiUtils;
import app.util.DrawableTint;
import app.util.WindowUtils;
import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.widget.ColorProgressBar;

public class AlbumView extends AlbumViewContract implements View.OnClickListener {

    /**
     * Both are created in setupAlbumViews; bindAlbumFolder, the notify methods and onConfigChanged
     * dereference them and need setup to have run first.
     */
    public AlbumContentAdapter adapter;
    public GridLayoutManager gridLayoutManager;
    public Activity activity;
    public Widget widget;
    /**
     * Assigned in onCreateOptionsMenu; setFinishVisible and the UI style 1 branch of
     * setupAlbumViews read it.
     */
    public MenuItem finishMenuItem;
    public Toolbar toolbar;
    public Button switchDirButton;
    public Button previewButton;
    public RecyclerView recyclerView;
    public LinearLayout loadingLayout;
    public ColorProgressBar progressBar;

    public AlbumView(Activity activity, Widget widget, AlbumPresenter presenter) {
        super(activity, widget, presenter);
        this.activity = activity;
        this.widget = widget;
        toolbar = activity.findViewById(ViewIds.toolbar);
        recyclerView = activity.findViewById(ViewIds.recycler_view);
        switchDirButton = activity.findViewById(ViewIds.btn_switch_dir);
        previewButton = activity.findViewById(ViewIds.btn_preview);
        loadingLayout = activity.findViewById(ViewIds.layout_loading);
        progressBar = activity.findViewById(ViewIds.progress_bar);
        // Toolbar taps pass through a ClickWrapper around this view, while the two buttons call
        // onClick directly.
        toolbar.setOnClickListener(new ClickWrapper(this));
        switchDirButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
    }

    @Override
    public void bindAlbumFolder(AlbumFolder albumFolder) {
        // The folder name labels the switch button. The whole list is swapped and fully refreshed,
        // then the grid jumps back to the top.
        switchDirButton.setText(albumFolder.getName());
        adapter.setAlbumFiles(albumFolder.getAlbumFiles());
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void notifyItemsFrom(int currentChecked) {
        // Announces an insert at the given adapter position, then marks every cell from there as
        // changed. The item count is passed as the length, so the range runs to the end of the
        // list.
        adapter.notifyItemInserted(currentChecked);
        adapter.notifyItemRangeChanged(currentChecked, adapter.getItemCount());
    }

    @Override
    public void notifyAlbumItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onConfigChanged(Configuration config) {
        // The first visible position is saved, the grid orientation is set for the new
        // configuration, and the adapter is attached again so cells are rebuilt. The grid then
        // scrolls back to the saved position.
        final int firstItem = gridLayoutManager.findFirstVisibleItemPosition();
        gridLayoutManager.setOrientation(spanCountFor(config));
        recyclerView.setAdapter(adapter);
        gridLayoutManager.scrollToPosition(firstItem);
    }

    @Override
    public void setCheckedCount(int checkedCount) {
        // Example: 3 checked files shows " (3)" on the preview button.
        previewButton.setText(" (" + checkedCount + ")");
    }

    @Override
    public void setFinishVisible(boolean hasChecked) {
        finishMenuItem.setVisible(hasChecked);
    }

    @Override
    public void setAlbumLoading(boolean isVisible) {
        loadingLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setupAlbumViews(int columnCount, boolean hasCamera, int currentChecked) {
        WindowUtils.setNavigationBarColor(activity, widget.getNavigationBarColor());
        int statusBarColor = widget.getStatusBarColor();
        if (widget.getUiStyle() == 1) {
            // When setLightStatusBar reports success the configured status bar colour is used;
            // otherwise the bar gets the black primary colour.
            if (WindowUtils.setLightStatusBar(activity, true))
                WindowUtils.setStatusBarColor(activity, statusBarColor);
            else
                WindowUtils.setStatusBarColor(activity, getColor(ColorIds.albumColorPrimaryBlack));
            progressBar.setColorFilter(getColor(ColorIds.albumLoadingDark));

            Drawable navigation = getDrawable(DrawableRes.ic_nav_back);
            AlbumUiUtils.setDrawableTint(navigation, getColor(ColorIds.albumIconDark));
            setHomeIcon(navigation);
            // finishMenuItem must already exist here, which requires onCreateOptionsMenu to have
            // run.
            Drawable menuIcon = finishMenuItem.getIcon();
            AlbumUiUtils.setDrawableTint(menuIcon, getColor(ColorIds.albumIconDark));
            finishMenuItem.setIcon(menuIcon);
        } else {
            progressBar.setColorFilter(widget.getToolBarColor());
            WindowUtils.setStatusBarColor(activity, statusBarColor);
            setHomeIconRes(DrawableRes.ic_nav_back);
        }
        toolbar.setBackgroundColor(widget.getToolBarColor());

        Configuration config = activity.getResources().getConfiguration();
        // columnCount is the span count, spanCountFor gives the orientation, and the layout is not
        // reversed.
        gridLayoutManager = new GridLayoutManager(getContext(), columnCount, spanCountFor(config), false);
        recyclerView.setLayoutManager(gridLayoutManager);
        int dimen = getResources().getDimensionPixelSize(DimenIds.album_dp_6);
        // With no item animator, notifyItemChanged redraws a cell in place rather than fading it.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingDecoration(0, dimen, dimen));
        // hasCamera becomes the adapter's compactView flag, which puts the camera cell at position
        // 0; currentChecked goes into the column count parameter.
        adapter = new AlbumContentAdapter(getContext(), hasCamera, currentChecked, widget);
        adapter.setCameraListener(new ItemClickListener() {
            @Override
            public void onItemClick(View viewRef, int position) {
                getPresenter().clickCamera(viewRef);
            }
        });
        adapter.setSelectionListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(int selected, int position) {
                getPresenter().onSelectItem(selected, position);
            }
        });
        // Content clicks are accepted and ignored; cell-body taps reach the selection listener
        // after each bind.
        adapter.setContentListener(new ItemClickListener() {
            @Override
            public void onItemClick(View viewRef, int position) {

            }
        });
        recyclerView.setAdapter(adapter);
        // Rebuilds the options menu after setup.
        invalidateOptionsMenu();
    }

    // Maps the screen orientation to the grid orientation: vertical (1) in portrait, horizontal (0) in landscape.
    public final int spanCountFor(Configuration config) {
        switch (config.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return 1;
            case Configuration.ORIENTATION_LANDSCAPE:
                return 0;
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    @Override
    public void onClick(View viewRef) {
        // A toolbar tap scrolls the grid smoothly back to its first cell.
        if (viewRef == toolbar) {
            recyclerView.smoothScrollToPosition(0);
        } else if (viewRef == switchDirButton) {
            getPresenter().clickFolderSwitch();
        } else if (viewRef == previewButton) {
            getPresenter().clickPreview();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so repeated calls do not duplicate items. The finish item
        // starts hidden until setFinishVisible is called with true.
        menu.clear();
        getMenuInflater().inflate(MenuIds.album_menu_album, menu);
        finishMenuItem = menu.findItem(ViewIds.album_menu_finish);
        finishMenuItem.setVisible(false);
        if (widget != null)
            finishMenuItem.setIcon(DrawableTint.getTintedDrawable(activity, DrawableRes.ic_arrow_forward, widget.getMenuIconColor()));
        else
            finishMenuItem.setIcon(DrawableRes.ic_arrow_forward);
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.album_menu_finish)
            getPresenter().complete();
    }
}
