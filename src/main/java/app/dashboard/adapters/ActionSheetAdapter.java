/*
 * Renders a list of AppMenu entries as action-sheet rows, each showing either an animated loading
 * image or a title with an optional badge count. Colors are kept as strings set through setColors
 * and parsed with Color.parseColor at bind time; an empty string leaves the layout's own color in
 * place. Touching a row's title shades it grey while pressed, and on release passes the bound
 * position to the IntListener unless the item's status is 1, 2 or 3. The view holder constructor
 * reads the title color once to tint the loading frames, so setColors must run before rows are
 * created for that tint to apply.
 */
package app.dashboard.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import java.util.ArrayList;

import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

import callbacks.IntListener;

import androidx.core.content.ContextCompat;

public class ActionSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<AppMenu> menuItems;
    public Context context;
    public LayoutInflater inflater;
    public IntListener listener;
    /**
     * Each color field holds a string for Color.parseColor, such as "#336699", which throws
     * IllegalArgumentException on text it cannot parse; an empty string means the color is
     * skipped.
     */
    public String titleColor = "";
    public String rowBackgroundColor = "";
    public String iconColor = "";
    public String badgeColor = "";

    /**
     * The inflater is built once here and reused by every onCreateViewHolder call.
     */
    public ActionSheetAdapter(Context context, ArrayList<AppMenu> menuItems) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.menuItems = menuItems;
    }

    /**
     * These static accessors read the instance fields at call time, so the touch listener built in
     * onBindViewHolder sees the listener and colors as they are when the event arrives, not as
     * they were at bind time.
     */
    public static Context getContext(ActionSheetAdapter actionSheetAdapter) {
        return actionSheetAdapter.context;
    }

    public static String getRowBackgroundColor(ActionSheetAdapter actionSheetAdapter) {
        return actionSheetAdapter.rowBackgroundColor;
    }

    public static IntListener getListener(ActionSheetAdapter actionSheetAdapter) {
        return actionSheetAdapter.listener;
    }

    public static ArrayList<AppMenu> getMenuItems(ActionSheetAdapter actionSheetAdapter) {
        return actionSheetAdapter.menuItems;
    }

    public static String getTitleColor(ActionSheetAdapter actionSheetAdapter) {
        return actionSheetAdapter.titleColor;
    }

    /**
     * The badge color is the third argument and the icon color the fourth. Rows already bound keep
     * their old colors until they are bound again.
     */
    public void setColors(String titleColor, String rowBackgroundColor, String badgeColor, String iconColor) {
        this.titleColor = titleColor;
        this.rowBackgroundColor = rowBackgroundColor;
        this.iconColor = iconColor;
        this.badgeColor = badgeColor;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a loading item of type 15 with subtype 4 or 5 gets view type 0; every other item
        // gets 1. onCreateViewHolder inflates the same layout for both, so the type only decides
        // which RecyclerView recycling pool the holder returns to.
        if (menuItems.get(position).getType() == 15 && (menuItems.get(position).getSubType() == 4 || menuItems.get(position).getSubType() == 5) && menuItems.get(position).isLoading()) {
            return 0;
        }

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.action_sheet_row, parent, false);
        RecyclerView.ViewHolder holder = new ActionSheetViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A loading or pending item hides the submenu content and runs the loading animation; the
        // row background changes only when rowBackgroundColor is set.
        if (menuItems.get(position).isLoading() || menuItems.get(position).isPending()) {
            ((ActionSheetViewHolder) holder).subMenuContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(rowBackgroundColor)) {
                ((ActionSheetViewHolder) holder).rowLayout.setBackgroundColor(Color.parseColor(rowBackgroundColor));
            }
            ((ActionSheetViewHolder) holder).loadingImage.setVisibility(View.VISIBLE);
            ((ActionSheetViewHolder) holder).loadingAnimation.start();
        } else {

            // The first row, position 0, hides its divider.
            if (position == 0)
                ((ActionSheetViewHolder) holder).divider.setVisibility(View.GONE);

            ((ActionSheetViewHolder) holder).subMenuContainer.setVisibility(View.VISIBLE);
            ((ActionSheetViewHolder) holder).loadingImage.setVisibility(View.GONE);
            ((ActionSheetViewHolder) holder).loadingAnimation.stop();

            ((ActionSheetViewHolder) holder).titleText.setSingleLine(false);
            // Items with status 2 or 3 get the error title color, up to two title lines and a
            // white row and title background, ignoring rowBackgroundColor. Other items get a
            // single line and the configured colors.
            if (menuItems.get(position).getStatus() == 2 || menuItems.get(position).getStatus() == 3) {
                ((ActionSheetViewHolder) holder).titleText.setTextColor(ContextCompat.getColor(context, ColorIds.color_channel_error_item_title));
                ((ActionSheetViewHolder) holder).titleText.setMaxLines(2);
                ((ActionSheetViewHolder) holder).rowLayout.setBackgroundColor(ContextCompat.getColor(context, ColorIds.white));
                ((ActionSheetViewHolder) holder).titleText.setBackgroundColor(ContextCompat.getColor(context, ColorIds.white));
            } else {
                ((ActionSheetViewHolder) holder).titleText.setMaxLines(1);
                if (!TextUtils.isEmpty(titleColor))
                    ((ActionSheetViewHolder) holder).titleText.setTextColor(Color.parseColor(titleColor));
                if (!TextUtils.isEmpty(rowBackgroundColor)) {
                    ((ActionSheetViewHolder) holder).rowLayout.setBackgroundColor(Color.parseColor(rowBackgroundColor));
                    ((ActionSheetViewHolder) holder).titleText.setBackgroundColor(Color.parseColor(rowBackgroundColor));
                }
            }

            // badgeColor colors the badge text, and iconColor is handed to
            // SessionManager.applyColor for the same badge view.
            if (!TextUtils.isEmpty(badgeColor))
                ((ActionSheetViewHolder) holder).badgeText.setTextColor(Color.parseColor(badgeColor));
            if (!TextUtils.isEmpty(iconColor))
                SessionManager.applyColor(context, ((ActionSheetViewHolder) holder).badgeText, iconColor);

            ((ActionSheetViewHolder) holder).titleText.setText(menuItems.get(position).getTitle());

            // The badge appears only for a count above zero. INVISIBLE rather than GONE keeps its
            // space, so titles line up across rows with and without a badge.
            if (menuItems.get(position).getBadgeCount() > 0) {
                ((ActionSheetViewHolder) holder).badgeText.setVisibility(View.VISIBLE);
                ((ActionSheetViewHolder) holder).badgeText.setText(ThemeHelper.formatBadgeCount(menuItems.get(position).getBadgeCount()));
            } else
                ((ActionSheetViewHolder) holder).badgeText.setVisibility(View.INVISIBLE);


            ((ActionSheetViewHolder) holder).titleText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Returning true on ACTION_DOWN claims the gesture, so this listener also
                    // receives the ACTION_UP that triggers the callback.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // Background color for ACTION_DOWN
                        ((ActionSheetViewHolder) holder).rowLayout.setBackgroundColor(getContext(ActionSheetAdapter.this).getResources().getColor(ColorIds.light_grey));
                        ((ActionSheetViewHolder) holder).titleText.setBackgroundColor(getContext(ActionSheetAdapter.this).getResources().getColor(ColorIds.light_grey));
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // On release the listener gets the position captured when the row was
                        // bound. Nothing is reported when no listener is set or the status is 1, 2
                        // or 3, but the event is consumed in both cases.
                        if (getListener(ActionSheetAdapter.this) != null && (getMenuItems(ActionSheetAdapter.this).get(position).getStatus() != 1 && getMenuItems(ActionSheetAdapter.this).get(position).getStatus() != 2 && getMenuItems(ActionSheetAdapter.this).get(position).getStatus() != 3)) {
                            getListener(ActionSheetAdapter.this).onPositionChanged(position);
                            return true;
                        } else
                            return true;
                    } else {
                        // For any other action, such as ACTION_MOVE or ACTION_CANCEL, the pressed
                        // grey is replaced by rowBackgroundColor, or by white when that is empty,
                        // and the event is not consumed.
                        if (!TextUtils.isEmpty(getRowBackgroundColor(ActionSheetAdapter.this))) {
                            ((ActionSheetViewHolder) holder).rowLayout.setBackgroundColor(Color.parseColor(getRowBackgroundColor(ActionSheetAdapter.this)));
                            ((ActionSheetViewHolder) holder).titleText.setBackgroundColor(Color.parseColor(getRowBackgroundColor(ActionSheetAdapter.this)));
                        } else {
                            ((ActionSheetViewHolder) holder).rowLayout.setBackgroundColor(getContext(ActionSheetAdapter.this).getResources().getColor(android.R.color.white));
                            ((ActionSheetViewHolder) holder).titleText.setBackgroundColor(getContext(ActionSheetAdapter.this).getResources().getColor(android.R.color.white));
                        }
                    }
                    return false;
                }
            });

            // The spoken description is the title followed by the double_tap string. It is set
            // only when the title is non-empty.
            if (!TextUtils.isEmpty(menuItems.get(position).getTitle())) {
                ((ActionSheetViewHolder) holder).titleText.setContentDescription(menuItems.get(position).getTitle() + context.getString(StringResourceIds.double_tap));
            }
        }
    }

    public void setListener(IntListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // The count is the size of menuItems, so the list passed to the constructor must not be
        // null.
        return menuItems.size();
    }


    public class ActionSheetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView badgeText;
        public RelativeLayout rowLayout;
        public RelativeLayout subMenuContainer;
        public View divider;

        //Image
        public ImageView loadingImage;
        public AnimationDrawable loadingAnimation;

        /**
         * Caches the row's child views. The loading drawable must be an animation-list so the cast
         * to AnimationDrawable holds. When a title color is set, frames 0 to 4 are tinted with it,
         * which requires at least five frames.
         */
        public ActionSheetViewHolder(View itemView) {
            super(itemView);
            //Image
            loadingImage = itemView.findViewById(ViewIds.ivLoading);
            loadingImage.setBackgroundResource(DrawableRes.loading_animation);
            loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
            if (!TextUtils.isEmpty(getTitleColor(ActionSheetAdapter.this))) {
                int color = Color.parseColor(getTitleColor(ActionSheetAdapter.this));
                loadingAnimation.getFrame(0).setTint(color);
                loadingAnimation.getFrame(1).setTint(color);
                loadingAnimation.getFrame(2).setTint(color);
                loadingAnimation.getFrame(3).setTint(color);
                loadingAnimation.getFrame(4).setTint(color);
            }

            titleText = ((TextView) itemView.findViewById(ViewIds.tvMenu));
            badgeText = itemView.findViewById(ViewIds.tvBadgeNumber);
            rowLayout = itemView.findViewById(ViewIds.llRow);
            subMenuContainer = itemView.findViewById(ViewIds.rlSubMenuContainer);
            divider = itemView.findViewById(ViewIds.divider);
        }

        /**
         * getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
         * currently bound, and that value is passed on unchanged.
         */
        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onPositionChanged(getBindingAdapterPosition());
        }
    }
}
