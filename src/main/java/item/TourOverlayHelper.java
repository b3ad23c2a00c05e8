package item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.res.StringResourceIds;
import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import core.R;
import navigation.TabItem;
import preferences.AppPreferences;

/**
 * First-run tour: dims the screen through the activity's target layout and explains one view at
 * a time (title and message in a bubble beside the view). A tap moves to the next step, the skip
 * button ends the tour; each step's key is stored as shown so it is not explained again.
 * active is true while a tour is on screen; screens ignore taps on tabs and menus meanwhile.
 */
public class TourOverlayHelper {

    public static boolean active;

    /** Told once the tour has ended (finished or skipped). */
    public interface OnTourDismissListener {
        void onDismiss();
    }

    private static Context appContext;

    public static boolean isShown(Context context, String key) {
        remember(context);
        return AppPreferences.getBoolean(context, key);
    }

    public static void setShown(String key, boolean shown) {
        Context context = appContext != null ? appContext : AppPreferences.appContext;
        if (context != null) {
            AppPreferences.putBoolean(context, key, shown);
        }
    }

    /**
     * Tour of the bottom tabs: one step for each of the social, chat, recognition and
     * notification tabs whose explanation has not been shown yet.
     */
    public static void show(Activity activity, View bottomNavigation, OnTourDismissListener listener) {
        ArrayList<ItemState> steps = new ArrayList<>();
        if (bottomNavigation instanceof AHBottomNavigation) {
            AHBottomNavigation navigation = (AHBottomNavigation) bottomNavigation;
            ArrayList<TabItem> tabs = navigation.getItems();
            for (int i = 0; i < tabs.size() && i < navigation.getChildCount(); i++) {
                ItemState step = buildTabStep(activity, tabs.get(i), i);
                if (step != null && !isShown(activity, step.getKey())) {
                    step.setView(navigation.getChildAt(i));
                    steps.add(step);
                }
            }
        }
        show(activity, steps, R.id.targetLayout, R.id.btnSkip, "overlay_menu_tabs", listener);
    }

    /** A tour with no key of its own: only each step's key is stored as shown. */
    public static void show(Activity activity, List<ItemState> items, int targetLayoutId, int skipButtonId,
                            OnTourDismissListener listener) {
        show(activity, items, targetLayoutId, skipButtonId, null, listener);
    }

    /**
     * Runs the tour over the given steps inside the layout targetLayoutId of the activity; the
     * view skipButtonId in it ends the tour. tourKey is stored as shown once it ends.
     */
    public static void show(final Activity activity, List<ItemState> items, int targetLayoutId, int skipButtonId,
                            final String tourKey, final OnTourDismissListener listener) {
        remember(activity);
        final ArrayList<ItemState> steps = new ArrayList<>();
        if (items != null) {
            for (ItemState item : items) {
                if (item != null && item.getView() != null) {
                    steps.add(item);
                }
            }
        }
        View target = activity != null ? activity.findViewById(targetLayoutId) : null;
        if (steps.isEmpty() || !(target instanceof ViewGroup)) {
            finish(activity, null, null, tourKey, listener);
            return;
        }
        final ViewGroup container = (ViewGroup) target;
        final TextView bubble = new TextView(activity);
        int padding = dp(activity, 12);
        bubble.setPadding(padding, padding, padding, padding);
        bubble.setBackgroundColor(Color.WHITE);
        bubble.setTextColor(Color.BLACK);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        container.addView(bubble, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundColor(Color.argb(153, 0, 0, 0));
        container.setVisibility(View.VISIBLE);
        container.bringToFront();

        final int[] index = {0};
        showStep(container, bubble, steps.get(0));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShown(steps.get(index[0]).getKey(), true);
                index[0]++;
                if (index[0] < steps.size()) {
                    showStep(container, bubble, steps.get(index[0]));
                } else {
                    finish(activity, container, bubble, tourKey, listener);
                }
            }
        });
        View skip = container.findViewById(skipButtonId);
        if (skip != null) {
            skip.bringToFront();
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ItemState step : steps) {
                        setShown(step.getKey(), true);
                    }
                    finish(activity, container, bubble, tourKey, listener);
                }
            });
        }
    }

    private static ItemState buildTabStep(Context context, TabItem tab, int position) {
        ItemState step = new ItemState();
        step.setTitle(tab.getTitle(context));
        switch (tab.getId()) {
            case 1:
                step.setKey("overlay_menu_social");
                step.setSubtitle(context.getString(StringResourceIds.overlay_social_msg));
                break;
            case 2:
                step.setKey("overlay_menu_chat");
                break;
            case 3:
                step.setKey("overlay_menu_recognition");
                step.setSubtitle(context.getString(StringResourceIds.overlay_recognition_msg));
                break;
            case 4:
                step.setKey("overlay_menu_notification");
                step.setSubtitle(context.getString(StringResourceIds.overlay_notifications_msg));
                break;
            default:
                return null;
        }
        return step;
    }

    /** Places the bubble above the step's view when the view is in the lower half, else below. */
    private static void showStep(ViewGroup container, TextView bubble, ItemState step) {
        String text = step.getTitle() == null ? "" : step.getTitle();
        if (!TextUtils.isEmpty(step.getSubtitle())) {
            text = text + "\n" + step.getSubtitle();
        }
        bubble.setText(text);
        int[] viewPos = new int[2];
        int[] containerPos = new int[2];
        step.getView().getLocationOnScreen(viewPos);
        container.getLocationOnScreen(containerPos);
        int viewTop = viewPos[1] - containerPos[1];
        int viewBottom = viewTop + step.getView().getHeight();
        bubble.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        boolean above = viewTop > container.getHeight() / 2;
        bubble.setX(Math.max(0, Math.min(viewPos[0] - containerPos[0], container.getWidth() - bubble.getMeasuredWidth())));
        bubble.setY(above ? Math.max(0, viewTop - bubble.getMeasuredHeight()) : viewBottom);
    }

    private static void finish(Activity activity, ViewGroup container, TextView bubble, String tourKey,
                               OnTourDismissListener listener) {
        if (container != null) {
            container.removeView(bubble);
            container.setOnClickListener(null);
            container.setVisibility(View.GONE);
        }
        if (activity != null && !TextUtils.isEmpty(tourKey)) {
            setShown(tourKey, true);
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private static void remember(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
