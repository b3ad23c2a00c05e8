package navigation;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cybenex.base.BaseFragment2;
import com.cybenex.dashboard.activities.QRScannerActivity;
import com.cybenex.interactions.activities.InteractionListFragment;

import java.util.ArrayList;

import transition.ElementPair;

/**
 * Screens the home feed opens by itself: the QR scanner (its result comes back to the fragment
 * under REQUEST_QR_SCAN with the code in "qrCodeData") and the survey list.
 */
public class FeedNavigator {

    /** Same request code as the zxing scanner's (0xC0DE), which the result handlers check. */
    public static final int REQUEST_QR_SCAN = 49374;

    public static void startQrScan(Fragment fragment) {
        // Started from the fragment, so the result returns to the fragment's onActivityResult.
        fragment.startActivityForResult(new Intent(fragment.requireContext(), QRScannerActivity.class), REQUEST_QR_SCAN);
    }

    /** Opens the list of all surveys on top of the current tab. */
    public static void openInteraction(BaseFragment2<?> fragment) {
        // Without a navigation listener the call does nothing.
        if (fragment.navigationListener != null) {
            // Null arguments and an empty pair list: the list opens with no shared elements.
            fragment.navigationListener.navigateWithTransitions(InteractionListFragment.newInstance(null),
                    new ArrayList<ElementPair<android.view.View, String>>());
        }
    }
}
