/*
 * Callback for a tapped menu tile, giving its view, menu item, style and list position.
 */
package dashboard.listeners;

import android.view.View;

import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

public interface MenuItemClickListener {
    void onMenuItemClick(View menuView, AppMenu tile, AppStyle appStyle,int position);
}
