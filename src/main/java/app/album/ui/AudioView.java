/*
 * Connects the audio picker screen to an AudioPresenter: a toolbar, a list of audio rows, a
 * loading layout, a floating action button and a done menu item. The constructor finds the views
 * and requests the options menu, and onCreateOptionsMenu supplies doneMenuItem. setupAudioViews
 * then styles the window and builds the list and AudioAdapter. Row clicks go to the presenter as
 * either play requests or item selections, and the presenter pushes list and visibility changes
 * back through the contract methods.
 */
package app.album.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.widget.ColorProgressBar;

import java.util.List;

import app.album.contract.AudioPresenter;
import app.album.contract.AudioViewContract;
import app.listener.ClickWrapper;
import app.listener.ItemClickListener;
import app.res.ColorIds;
import app.res.DimenIds;
import app.res.MenuIds;
import app.res.DrawableRes;
import app.res.ViewIds;
import app.util.AlbumUiUtils;
import app.util.DrawableTint;
import app.util.WindowUtils;

public class AudioView extends AudioViewContract implements View.OnClickListener {

    public Toolbar toolbar;
    public LinearLayoutManager layoutManager;
    public FloatingActionButton fabButton;
    public Widget widget;
    public Activity activity;
    public LinearLayout loadingLayout;
    public AudioAdapter adapter;
    /**
     * Assigned in onCreateOptionsMenu; setDoneVisible and the UI style 1 branch of setupAudioViews
     * read it.
     */
    public MenuItem doneMenuItem;
    public final RecyclerView recyclerView;

    public AudioView(Activity activity, Widget widget, AudioPresenter presenter) {
        super(activity, widget, presenter);
        this.activity = activity;
        this.widget = widget;
        toolbar = activity.findViewById(ViewIds.toolbar);
        toolbar.setOnClickListener(new ClickWrapper(this));
        recyclerView = activity.findViewById(ViewIds.recycler_view);
        loadingLayout = activity.findViewById(ViewIds.layout_loading);
        ColorProgressBar progressBar = activity.findViewById(ViewIds.progress_bar);
        fabButton = activity.findViewById(ViewIds.fab);
        // Requests that the options menu be built, so doneMenuItem is filled in by
        // onCreateOptionsMenu.
        invalidateOptionsMenu();
    }

    @Override
    public void notifyAudioItem(int position) {
        // Requires setupAudioViews to have created the adapter.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void bindAudioFiles(List<AudioFile> list) {
        adapter.setAudioFiles(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setFabVisible(boolean canComplete) {
        if (canComplete)
            fabButton.setVisibility(View.VISIBLE);
        else
            fabButton.setVisibility(View.GONE);
    }

    @Override
    public void setAudioLoading(boolean isVisible) {
        loadingLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDoneVisible(boolean haveSelection) {
        doneMenuItem.setVisible(haveSelection);
    }

    @Override
    public void setupAudioViews(Widget widget) {
        WindowUtils.setNavigationBarColor(activity, widget.getNavigationBarColor());
        int statusBarColor = widget.getStatusBarColor();
        // In UI style 1 the back and done icons are tinted dark, and doneMenuItem must already
        // exist.
        if (widget.getUiStyle() == 1) {
            if (WindowUtils.setLightStatusBar(activity, true))
                WindowUtils.setStatusBarColor(activity, statusBarColor);
            else
                WindowUtils.setStatusBarColor(activity, getColor(ColorIds.albumColorPrimaryBlack));

            Drawable navigation = getDrawable(DrawableRes.ic_nav_back);
            AlbumUiUtils.setDrawableTint(navigation, getColor(ColorIds.albumIconDark));
            setHomeIcon(navigation);
            Drawable menuIcon = doneMenuItem.getIcon();
            AlbumUiUtils.setDrawableTint(menuIcon, getColor(ColorIds.albumIconDark));
            doneMenuItem.setIcon(menuIcon);
        } else {
            WindowUtils.setStatusBarColor(activity, statusBarColor);
            setHomeIconRes(DrawableRes.ic_nav_back);
        }
        toolbar.setBackgroundColor(widget.getToolBarColor());
        // The FAB is tinted with the same toolbar colour used by the toolbar and the checked rows.
        fabButton.setBackgroundTintList(ColorStateList.valueOf(widget.getToolBarColor()));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        getResources().getDimensionPixelSize(DimenIds.album_dp_4);
        recyclerView.setItemAnimator(null);
        adapter = new AudioAdapter(getContext(), widget);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View viewRef, int position) {
                // A tap on the play icon starts playback for that row; a tap anywhere else on the
                // row reports it as a selection.
                if (viewRef.getId() == ViewIds.ivPlay) {
                    getPresenter().playAudio(position);
                } else {
                    getPresenter().clickAudioItem(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The FAB is shown only when setFabVisible receives true; a tap asks the presenter to
        // finish.
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().clickFab();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so that rebuilding it does not duplicate the done
        // item; without a widget the icon stays untinted.
        menu.clear();
        getMenuInflater().inflate(MenuIds.album_menu_selected_list, menu);
        doneMenuItem = menu.findItem(ViewIds.album_menu_done);
        if (widget != null)
            doneMenuItem.setIcon(DrawableTint.getTintedDrawable(activity, DrawableRes.ic_tick_icon, widget.getMenuIconColor()));
        else
            doneMenuItem.setIcon(DrawableRes.ic_tick_icon);
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.album_menu_done)
            getPresenter().onComplete();
    }

    @Override
    public void notifyAudioFrom(int position) {
    }

    @Override
    public void onClick(View viewRef) {
    }
}
