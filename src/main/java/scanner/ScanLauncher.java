package scanner;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cybenex.dashboard.activities.QRScannerActivity;

/**
 * Opens the code scanner from a fragment. The result comes back to the fragment's
 * onActivityResult with REQUEST_CODE and the read text under "qrCodeData".
 */
public final class ScanLauncher {

    /**
     * Fragment request codes must fit in 16 bits; this one does. Both scan kinds use the same
     * code.
     */
    public static final int REQUEST_CODE = 49374;
    public static final String EXTRA_SCAN_TYPE = "extra_scan_type";

    private ScanLauncher() {
    }

    /**
     * Same as launchScan: a plain QR scan.
     */
    public static void launch(Fragment fragment) {
        launchScan(fragment);
    }

    /** QR code scan. */
    public static void launchScan(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), QRScannerActivity.class), REQUEST_CODE);
    }

    /** Scan started from an "AR scan" campaign action; the scanner is told which kind it is. */
    public static void launchArScan(Fragment fragment) {
        // Only the AR scan sets EXTRA_SCAN_TYPE; a plain scan sends no extra at all.
        Intent intent = new Intent(fragment.requireContext(), QRScannerActivity.class);
        intent.putExtra(EXTRA_SCAN_TYPE, "ar");
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
