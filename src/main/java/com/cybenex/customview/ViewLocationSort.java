/*
 * A sort header row. Tapping it opens a bottom sheet listing the Alphabet and Distance options,
 * with the current selection marked. Callers supply the activity, the listener and the selected
 * sort through setters. Without an activity a tap shows nothing; setSelectedSort reveals the
 * header and shows the sort's title.
 */
package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;

import anniversary.SortBottomSheetFragment;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.util.ClickListenerWrapper;

import dashboard.listeners.SortListener;

/**
 * a general view for displaying and choosing the sort order
 */
public class ViewLocationSort extends RelativeLayout {

  public RelativeLayout sortLayout;

  public ImageView stickyIcon;
  public TextView titleText;
  public View dividerTop;

  /**
   * Passed to the bottom sheet when it opens, so setting it later only affects sheets opened
   * afterwards.
   */
  public SortListener listener;
  /**
   * Compared by id with each option to decide which one the sheet marks as selected.
   */
  public Sort selectedSort;

  /**
   * Supplies the fragment manager for the sheet; while it is null, taps do nothing.
   */
  public AppCompatActivity appCompatActivity;

  /**
   * Different sort options
   */
  public enum SortOption {
    /**
     * The ids here are the values stored in each Sort and matched against selectedSort.
     */
    Alphabet(0), Distance(1);

    public int sortId;

    SortOption(int sortId) {
      this.sortId = sortId;
    }

    public int getSortId() {
      return sortId;
    }
  }

  public ViewLocationSort(Context context, AttributeSet attrs) {
    // Each shorter constructor passes -1 defaults down to the four-argument one, which inflates
    // the layout.
    this(context, attrs, -1);
  }

  public ViewLocationSort(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, -1);
  }

  public ViewLocationSort(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }

  public final void initViews() {
    LayoutInflater infla = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this view as the root attaches the layout's children to it, so rootView is
    // this view.
    View rootView = infla.inflate(LayoutIds.layout_view_location_sort, this);

    dividerTop = rootView.findViewById(ViewIds.dividerTop);
    sortLayout = rootView.findViewById(ViewIds.rlSortLayout);
    stickyIcon = rootView.findViewById(ViewIds.iv_sticky_header_title);
    titleText = rootView.findViewById(ViewIds.tv_sticky_header_title);
    rootView.findViewById(ViewIds.dividerBottom);

    // A tap on the sort row goes through onSortClicked to showSortMenu.
    sortLayout.setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onSortClicked(ViewLocationSort.this);
      }
    }));

  }

  public void showHeader() {
    titleText.setVisibility(View.VISIBLE);
    stickyIcon.setVisibility(View.VISIBLE);
    sortLayout.setClickable(true);
  }

  public static void onSortClicked(ViewLocationSort sortView) {
    // display sort dialog
    sortView.showSortMenu();
  }

  public final void showSortMenu() {
    // A new list is built on each tap, so the selection marks reflect selectedSort at that moment.
    ArrayList<Sort> menuList = new ArrayList<>();

    menuList.add(getAlphabetSort());
    menuList.add(getDistanceSort());

    SortBottomSheetFragment addRecordBottomSheetFragment = SortBottomSheetFragment.newInstance(menuList);
    if (appCompatActivity != null) {
      // The listener is attached after show, and only when one was set.
      addRecordBottomSheetFragment.show(appCompatActivity.getSupportFragmentManager(), "Menus");
      if (listener != null) {
        addRecordBottomSheetFragment.setSortListener(listener);
      }
    }
  }

  public Sort getAlphabetSort() {
    Sort sort = new Sort();
    sort.setId(SortOption.Alphabet.getSortId());

    // A null selection leaves both options unmarked.
    if (selectedSort != null && selectedSort.getId() == SortOption.Alphabet.getSortId()) {
      sort.setSelected(true);
    }

    sort.setTitle(getContext().getString(StringResourceIds.sort_alphabet));

    return sort;
  }

  public Sort getDistanceSort() {
    Sort sort = new Sort();
    sort.setId(SortOption.Distance.getSortId());

    if (selectedSort != null && selectedSort.getId() == SortOption.Distance.getSortId()) {
      sort.setSelected(true);
    }

    sort.setTitle(getContext().getString(StringResourceIds.sort_distance));
    return sort;
  }

  //Getters and Setters

  public SortListener getmListener() {
    return listener;
  }

  public void setmListener(SortListener listener) {
    this.listener = listener;
  }

  public Sort getSelectedSort() {
    return selectedSort;
  }

  /**
   * The header is shown even for null, but the title changes only for a non-null sort.
   */
  public void setSelectedSort(Sort sort) {
    this.showHeader();
    this.selectedSort = sort;

    if (sort != null && titleText != null) {
      titleText.setText(sort.getTitle());
    }
  }

  public AppCompatActivity getAppCompatActivity() {
    return appCompatActivity;
  }

  public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
    this.appCompatActivity = appCompatActivity;
  }

  /**
   * Ignored when the divider view was not found in the layout.
   */
  public void setDividerTopVisibility(int visibility) {
    if (this.dividerTop != null) {
      this.dividerTop.setVisibility(visibility);
    }
  }
}
