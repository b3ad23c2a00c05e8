/*
 * Implements the list picker view for subclasses that supply the adapter and the done handling.
 * The constructor finds the toolbar, list, loading layout and progress bar in the activity's
 * current layout, so the content view must already be set. The checks flag and the count are
 * stored in fields, and updateDone combines them into the done item's visibility. That item exists
 * only after onCreateOptionsMenu, which reapplies the stored state. Widget styling sets the status
 * bar, the toolbar, the title and a tinted back icon.
 */
package presenter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.mvp.BaseView;
import com.cybenex.hemediapicker.album.widget.ColorProgressBar;

import app.res.MenuIds;
import app.res.DrawableRes;
import app.res.ViewIds;
import app.util.DrawableTint;
import app.util.WindowUtils;
import contract.ListPickerView;

/**
 * Shared view of the GIF and document pickers: toolbar with a done action, a list and a loading
 * layer. The done action shows only in multiple choice with at least one item checked.
 */
public abstract class ListPickerPresenter<T, L> extends BaseView<L> implements ListPickerView<T> {

    public final Activity activity;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final LinearLayout loadingLayout;
    public final ColorProgressBar progressBar;
    public Widget widget;
    /**
     * Null until onCreateOptionsMenu runs; updateDone does nothing before then.
     */
    public MenuItem doneMenuItem;
    public boolean checksVisible;
    public int accentColor;
    public int count;

    public ListPickerPresenter(Activity activity, Widget widget, L listener) {
        super(activity, listener);
        this.activity = activity;
        this.widget = widget;
        toolbar = activity.findViewById(ViewIds.toolbar);
        recyclerView = activity.findViewById(ViewIds.recycler_view);
        loadingLayout = activity.findViewById(ViewIds.layout_loading);
        progressBar = activity.findViewById(ViewIds.progress_bar);
        // With no item animator, notifyItemChanged redraws a row in place without a change
        // animation.
        recyclerView.setItemAnimator(null);
    }

    /** The done action was chosen. */
    public abstract void onDone();

    @Override
    public void setWidget(Widget widget) {
        this.widget = widget;
        WindowUtils.setStatusBarColor(activity, widget.getStatusBarColor());
        toolbar.setBackgroundColor(widget.getToolBarColor());
        setTitle(widget.getTitle());
        setHomeIcon(DrawableTint.getTintedDrawable(activity, DrawableRes.ic_nav_back, widget.getMenuIconColor()));
    }

    @Override
    public void setTitleColor(int color) {
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
    }

    @Override
    public void setButtonColor(int color) {
        // findViewById returns null when the layout has no such view, hence the check.
        if (progressBar != null) progressBar.setColorFilter(color);
    }

    @Override
    public void setAccentColor(int color) {
        // Only stored here; accentList wraps it into a ColorStateList.
        accentColor = color;
    }

    @Override
    public void setChecksVisible(boolean visible) {
        checksVisible = visible;
        updateDone();
    }

    @Override
    public void setLoading(boolean loading) {
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyItemChanged(int position) {
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void setCount(int count) {
        this.count = count;
        updateDone();
    }

    @Override
    public void setCountText(String text) {
        setSubTitle(text);
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a repeated call from adding the menu's items a second time.
        menu.clear();
        getMenuInflater().inflate(MenuIds.album_menu_selected_list, menu);
        doneMenuItem = menu.findItem(ViewIds.album_menu_done);
        // Without a widget, the done icon keeps its untinted drawable.
        if (widget != null)
            doneMenuItem.setIcon(DrawableTint.getTintedDrawable(activity, DrawableRes.ic_tick_icon, widget.getMenuIconColor()));
        updateDone();
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.album_menu_done) onDone();
    }

    private void updateDone() {
        // Count 0 hides the item even with checks on, while count 3 with checks on shows it.
        if (doneMenuItem != null) doneMenuItem.setVisible(checksVisible && count > 0);
    }

    public ColorStateList accentList() {
        return ColorStateList.valueOf(accentColor);
    }
}
