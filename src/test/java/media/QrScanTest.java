/*
 * Covers the dashboard's scan action and the scanner screen it starts. openScanner opens the
 * floating action menu and taps its scan entry, and the test launches the scanner with the
 * captured intent. scan feeds decoded text straight to the scanner's listener, with no camera
 * involved. A scan the scanner accepts finishes it with the text under qrCodeData. The test then
 * hands that result back to the dashboard and checks the view intent it starts. The second test
 * leaves the camera feature unset and checks the scanner's toast and its lifecycle.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.activities.QRScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.res.StringResourceIds;
import server.StubServer;
import start.AppHost;
import start.StartScreen;

/** The home screen's scan button: the scanner hands a deep link back, which the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void scan(QRScannerActivity scanner, String text) {
        // The ZXing result carries only the text and the QR format. Raw bytes, points and the
        // source image are null, so the listener gets nothing but the text.
        scanner.scanListener.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /** Opens the home screen's action menu and taps its scan entry; returns the scanner's intent. */
    private static Intent openScanner(DashboardActivity dashboard) {
        // The button may be missing or hidden until the dashboard has loaded, so the wait checks
        // both.
        AppHost.runUntil(() -> dashboard.findViewById(core.R.id.fbAdd) != null && dashboard.findViewById(core.R.id.fbAdd).isShown());
        dashboard.findViewById(core.R.id.fbAdd).performClick();
        AppHost.settle();
        assertTrue("the action menu offers the scan", AppHost.click(dashboard, dashboard.getString(StringResourceIds.campaign_scan)));
        // The intent the dashboard started is reused twice: as the scanner's launch intent and as
        // the request answered later.
        return AppHost.started(QRScannerActivity.class);
    }

    @Test
    public void homeScanButtonReturnsADeepLinkThatHomeOpens() {
        // Declares a camera so the scanner does not take the no-camera path that the second test
        // checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        DashboardActivity dashboard = StartScreen.signIn("acme");
        Intent request = openScanner(dashboard);
        assertNotNull("the scan button opens the scanner", request);
        QRScannerActivity scanner = AppHost.launch(QRScannerActivity.class, request);

        // Text that is no deep link is refused and the scanner stays open.
        scan(scanner, "just some words");
        assertEquals(scanner.getString(StringResourceIds.no_data_found), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        scan(scanner, "https://hub.example.com/posts/7");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("https://hub.example.com/posts/7", result.getStringExtra("qrCodeData"));

        // The home screen opens the link it gets back.
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, result);
        AppHost.settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the link is opened", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://hub.example.com/posts/7", opened.getDataString());
    }

    @Test
    public void scannerWithoutACameraSaysSoAndDoesNotCrash() {
        DashboardActivity dashboard = StartScreen.signIn("acme");
        Intent request = openScanner(dashboard);
        QRScannerActivity scanner = AppHost.launch(QRScannerActivity.class, request);
        assertEquals(scanner.getString(StringResourceIds.rare_camera_unavailable), ShadowToast.getTextOfLatestToast());
        // Going to the background and back needs no camera either.
        org.robolectric.Robolectric.buildActivity(QRScannerActivity.class, request).setup().pause().resume().destroy();
        // The first scanner stays open after the no-camera toast instead of closing itself.
        assertFalse(scanner.isFinishing());
    }
}
