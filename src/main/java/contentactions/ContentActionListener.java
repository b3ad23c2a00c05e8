package contentactions;

import com.cybenex.content.new_models.Content;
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

    /** A tap on a milestone card of a feed (BirthdayView / AnniversaryView): MILESTONE_OPEN, _LIKE or _COMMENT. */
    default void onMilestoneAction(int action, Content content) {
    }

    /**
     * Action codes passed to onMilestoneAction. Every method here has an empty default, so a
     * screen overrides only the actions it offers.
     */
    int MILESTONE_OPEN = 0;
    int MILESTONE_LIKE = 1;
    int MILESTONE_COMMENT = 2;
}
