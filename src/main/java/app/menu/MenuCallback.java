/*
 * Callbacks for a tab chosen by position and for a menu entry chosen by key together with its
 * model.
 */
package app.menu;

import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

public interface MenuCallback {
    void onTabSelected(int position);
    void onMenuSelected(String key,AppMenu menuItem);
}
