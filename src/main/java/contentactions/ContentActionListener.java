package contentactions;

import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

/**
 * Quick actions offered over a feed (the add button's menu): an action picked with the menu
 * entry it belongs to, or the QR scanner. A screen handles the ones it offers.
 */
public interface ContentActionListener {
    default void onFeedAction(String action, AppMenu data) {
    }

    default void onQrScanClick() {
    }
}
