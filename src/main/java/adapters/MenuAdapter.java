/*
 * Builds each tile in code through ViewHolder, with no layout files: an 84 dp wide frame holding a
 * column of icon and title, with a badge in the top end corner. onBindViewHolder fills a tile from
 * the AppMenu at its position and tints the icon from the optional AppStyle, which setStyle swaps
 * in before rebinding every tile. The list is kept as passed, so its owner's changes show after
 * the owner's own notify calls.
 */
package adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import java.util.ArrayList;

import app.theme.ThemeHelper;
import app.util.ImageLoader;
import dashboard.listeners.MenuItemClickListener;

/**
 * The home screen's horizontal menu: one tile per menu entry with its icon, title and badge
 * count. A tap reports the tile (view, entry, style, position) to the MenuItemClickListener,
 * which opens the entry or its sub-menu.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<AppMenu> menus;
    private MenuItemClickListener menuClickListener;
    private AppStyle style;

    public MenuAdapter(Activity activity, ArrayList<AppMenu> menus) {
        this.activity = activity;
        this.menus = menus;
    }

    public void setMenuClickListener(MenuItemClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * The tint is applied only at bind time, so every tile must be rebound for existing tiles to
     * pick up the new colour.
     */
    public void setStyle(AppStyle style) {
        this.style = style;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final AppMenu menu = menus.get(position);
        holder.titleText.setText(menu.getTitle());
        // A null or empty icon URL clears the image so a recycled tile does not keep another
        // entry's icon.
        if (!TextUtils.isEmpty(menu.getIconUrl())) {
            ImageLoader.loadImage(activity, menu.getIconUrl(), holder.iconView);
        } else {
            holder.iconView.setImageDrawable(null);
        }
        // With no style, or a colour that is empty or cannot be parsed, the tint is removed; a
        // style colour of "#FF0000" tints every icon red.
        Integer iconColor = style != null ? parseColor(style.getIconColor()) : null;
        holder.iconView.setImageTintList(iconColor != null ? ColorStateList.valueOf(iconColor) : null);
        // Zero or negative counts hide the badge; ThemeHelper decides how a positive count is
        // written.
        if (menu.getBadgeCount() > 0) {
            holder.badgeText.setVisibility(View.VISIBLE);
            holder.badgeText.setText(ThemeHelper.formatBadgeCount(menu.getBadgeCount()));
        } else {
            holder.badgeText.setVisibility(View.GONE);
        }
        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so the entry matches the tile's current place;
                // NO_POSITION taps are dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (menuClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    // Passes the tile view with the entry, and the style current at tap time
                    // rather than at bind time.
                    menuClickListener.onMenuItemClick(holder.menuView, menus.get(adapterPosition), style, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus != null ? menus.size() : 0;
    }

    private static Integer parseColor(String color) {
        try {
            // Color.parseColor throws IllegalArgumentException on a colour it cannot read; that
            // becomes null, like an empty value, so icons are left untinted.
            return TextUtils.isEmpty(color) ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /** The whole tile; the first-run tour points at it. */
        public final View menuView;
        public final ImageView iconView;
        public final TextView titleText;
        public final TextView badgeText;

        ViewHolder(ViewGroup parent) {
            super(new FrameLayout(parent.getContext()));
            FrameLayout tile = (FrameLayout) itemView;
            // dp converts with the display density: 8 dp is 16 px at density 2.0.
            int padding = dp(tile, 8);
            // Every tile has a fixed 84 dp width; its height follows the content.
            tile.setLayoutParams(new RecyclerView.LayoutParams(dp(tile, 84), ViewGroup.LayoutParams.WRAP_CONTENT));
            tile.setPadding(padding, padding, padding, padding);
            LinearLayout column = new LinearLayout(tile.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            tile.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconView = new ImageView(tile.getContext());
            column.addView(iconView, new LinearLayout.LayoutParams(dp(tile, 36), dp(tile, 36)));
            titleText = new TextView(tile.getContext());
            titleText.setGravity(Gravity.CENTER);
            // Titles wrap to at most two lines.
            titleText.setMaxLines(2);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            column.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            badgeText = new TextView(tile.getContext());
            badgeText.setTextColor(Color.WHITE);
            badgeText.setBackgroundColor(Color.RED);
            badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badgeText.setPadding(dp(tile, 4), 0, dp(tile, 4), 0);
            // Added to the frame after the column, the badge is drawn over the icon in the top end
            // corner; END follows the layout direction.
            tile.addView(badgeText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            menuView = tile;
        }

        private static int dp(View view, int value) {
            // applyDimension returns a float and the cast truncates: 84 dp at density 1.33 gives
            // 111.72, stored as 111.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    view.getResources().getDisplayMetrics());
        }
    }
}
