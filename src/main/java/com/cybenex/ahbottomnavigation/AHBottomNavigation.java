/*
 * Builds a horizontal tab bar from TabItem entries, one equal-width cell per tab holding a 24dp
 * icon, a 12sp single-line title and a hidden badge dot. Four lists kept in step hold, at the same
 * index, each tab's item, icon view, title view and badge view. Every setter that changes the look
 * calls refresh, which restyles all tabs from currentItem, the two colours, forceTint and
 * titleState. A tap goes through onTabClicked to the listener, and the selection moves only when
 * the listener agrees.
 */
package com.cybenex.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import navigation.TabItem;

/**
 * The dashboard's bottom tab bar: one equal-width cell per tab with its icon, title and a badge
 * dot. The selected tab shows its active icon in the accent colour; the others use the inactive
 * colour. Tapping a tab tells the OnTabSelectedListener, which decides whether the selection
 * stands.
 */
public class AHBottomNavigation extends LinearLayout {

    /**
     * Read by refresh to decide each title's visibility: only the selected tab's title, every
     * title, or none.
     */
    public enum TitleState {
        SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE
    }

    /**
     * Not called at all while the bar is not clickable or no listener is set.
     */
    public interface OnTabSelectedListener {
        /** Returns true when the tab may become the selected one. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    /**
     * items, badges, icons and titles are parallel lists: index i in each one belongs to the same
     * tab, because createTab appends to the last three as each item is added.
     */
    private final ArrayList<TabItem> items = new ArrayList<>();
    private final ArrayList<View> badges = new ArrayList<>();
    private final ArrayList<ImageView> icons = new ArrayList<>();
    private final ArrayList<TextView> titles = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    /**
     * Index into items of the selected tab; setCurrentItem ignores any position out of range.
     */
    private int currentItem = 0;
    private int accentColor = Color.parseColor("#1e88e5");
    private int inactiveColor = Color.GRAY;
    /**
     * False by default, which clears any tint so icons keep their own colours; titles are coloured
     * either way.
     */
    private boolean forceTint;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** A copy of the tabs shown. */
    public ArrayList<TabItem> getItems() {
        // Returned as a new list, so a caller changing it does not change the bar.
        return new ArrayList<>(items);
    }

    /**
     * Appends to the existing tabs rather than replacing them; a null list and null entries are
     * skipped. Each new tab's index is items.size() - 1, which matches its place in the parallel
     * lists.
     */
    public void addItems(List<TabItem> newItems) {
        if (newItems == null) {
            return;
        }
        for (TabItem item : newItems) {
            if (item != null) {
                items.add(item);
                addView(createTab(items.size() - 1, item));
            }
        }
        // removeAllItems leaves currentItem as it was, so this check brings it back into range;
        // for example, selection 3 followed by adding two tabs resets it to 0.
        if (currentItem >= items.size()) {
            currentItem = 0;
        }
        refresh();
    }

    /**
     * Empties all four lists together and removes the cells; it does not refresh or call the
     * listener.
     */
    public void removeAllItems() {
        items.clear();
        badges.clear();
        icons.clear();
        titles.clear();
        removeAllViews();
    }

    /**
     * Changes only the look; the listener is not told.
     */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        currentItem = position;
        refresh();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        refresh();
    }

    /** Colours of the selected tab and of the other tabs. */
    public void setColoredModeColors(int activeColor, int inactiveColor) {
        this.accentColor = activeColor;
        this.inactiveColor = inactiveColor;
        refresh();
    }

    /** When set, the icons are tinted with the accent/inactive colour instead of their own. */
    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /** Shows or hides the badge dot of the tab at the position. */
    public void setBadgeVisible(boolean visible, int position) {
        // Throws rather than ignoring a bad position, unlike setCurrentItem.
        if (position < 0 || position >= badges.size()) {
            throw new IndexOutOfBoundsException("No tab at " + position);
        }
        badges.get(position).setVisibility(visible ? VISIBLE : GONE);
    }

    private View createTab(final int position, TabItem item) {
        Context context = getContext();
        FrameLayout cell = new FrameLayout(context);
        // A width of 0 with weight 1 gives every cell an equal share of the bar's width.
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER);
        cell.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        ImageView icon = new ImageView(context);
        int iconSize = dp(24);
        column.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        title.setText(item.getTitle(context));
        column.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        View badge = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        badge.setBackground(dot);
        badge.setVisibility(GONE);
        // Centred at the top, then moved 14dp right, just past the 12dp half-width of the icon, so
        // the dot sits near the icon's top-right corner.
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp(8), dp(8),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.topMargin = dp(6);
        badgeParams.leftMargin = dp(14);
        cell.addView(badge, badgeParams);

        // position is fixed when the tab is created, so it stays right only while the tab keeps
        // its index.
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(position);
            }
        });
        icons.add(icon);
        titles.add(title);
        badges.add(badge);
        return cell;
    }

    private void onTabClicked(int position) {
        // While the bar is not clickable (tabs locked) or has no listener, taps do nothing.
        if (!isClickable() || tabSelectedListener == null) {
            return;
        }
        // Tapping the selected tab still calls the listener, with wasSelected true, but never
        // changes the selection.
        boolean wasSelected = position == currentItem;
        if (tabSelectedListener.onTabSelected(position, wasSelected) && !wasSelected) {
            setCurrentItem(position);
        }
    }

    private void refresh() {
        // Bounded by both lists so a mismatch in sizes cannot index past either one.
        for (int i = 0; i < items.size() && i < icons.size(); i++) {
            boolean selected = i == currentItem;
            TabItem item = items.get(i);
            ImageView icon = icons.get(i);
            // The active icon is used only for the selected tab and only when it is set
            // (non-zero); when both ids are 0, the image is left as it was.
            int iconRes = selected && item.getActiveIcon() != 0 ? item.getActiveIcon() : item.getIcon();
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
            }
            int color = selected ? accentColor : inactiveColor;
            icon.setImageTintList(forceTint ? ColorStateList.valueOf(color) : null);
            TextView title = titles.get(i);
            title.setTextColor(color);
            // With SHOW_WHEN_ACTIVE, only the selected tab's title stays visible and the others
            // are removed from layout.
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            title.setVisibility(showTitle ? VISIBLE : GONE);
        }
    }

    /**
     * Converts dp to pixels and truncates; for example, at a density of 2.625 the icon's 24dp
     * becomes 63 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
