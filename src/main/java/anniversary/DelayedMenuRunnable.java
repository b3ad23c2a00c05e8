/*
 * Rebuilds a horizontal menu item's sub menu on the UI thread, using the task's stored data.
 */
package anniversary;

import android.view.View;

public class DelayedMenuRunnable implements Runnable {

    public final DelayedMenuTask task;

    public DelayedMenuRunnable(DelayedMenuTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // Prefer the item's current view at its position; fall back to the view captured when
            // the task was created.
            View view = task.homeFragment.horizontalMenuLayoutManager.findViewByPosition(task.position);
            task.homeFragment.populateSubMenu(task.menu.getSubMenus(), task.style, view != null ? view : task.view);
        } catch (Exception e) {
            task.homeFragment.logError(e);
        }
    }

}
