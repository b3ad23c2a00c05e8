package com.cybenex.notifications.views;

import com.cybenex.app.model.AppReferral;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.socialfeed.models.FeedVideoItem;

/**
 * Callbacks of the campaign action grid (notification campaign actions: app menu, scan, video,
 * web link, referral).
 */
public final class ActionGridView {

    private ActionGridView() {
    }

    /** Taps on a single campaign action, each with its payload. */
    public interface OnActionItemClickListener {
        void onMenuClicked(AppMenu appMenu);

        void onScanClicked(ARScan scan);

        void onVideoClicked(FeedVideoItem videoItem);

        void onWebLinkClicked(Weblink weblink);

        void onReferralClicked(AppReferral appReferral);
    }

    /** Taps on the cells of the action grid (ActionGridAdapter); a scan without payload is a QR scan. */
    public interface ActionGridListener {
        void onMenuClicked(AppMenu menu);

        void onScanClicked();

        void onArScanClicked(ARScan scan);

        void onVideoClicked(FeedVideoItem videoItem);

        void onWeblinkClicked(Weblink weblink);

        void onReferralClicked(AppReferral referral);
    }
}
