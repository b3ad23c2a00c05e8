/*
 * Schedules a sub menu rebuild for one horizontal menu item. A timer runs this task, which passes
 * itself to a DelayedMenuRunnable on the fragment's activity.
 */
package anniversary;

import android.view.View;

import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import java.util.TimerTask;

public class DelayedMenuTask extends TimerTask {

    /**
     * These fields are read later by DelayedMenuRunnable. view is only the fallback anchor when
     * the layout manager no longer has a view at position.
     */
    public final HomeFragment homeFragment;
    public final int position;
    public final AppMenu menu;
    public final AppStyle style;
    public final View view;

    public DelayedMenuTask(HomeFragment homeFragment, int position, AppMenu menu,
                    AppStyle style, View view) {
        this.homeFragment = homeFragment;
        this.position = position;
        this.menu = menu;
        this.style = style;
        this.view = view;
    }

    @Override
    public void run() {
        // The timer thread can't touch views, so hand the work to the UI thread
        homeFragment.getActivity().runOnUiThread(new DelayedMenuRunnable(this));
    }

}
