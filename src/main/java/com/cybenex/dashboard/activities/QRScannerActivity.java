/*
 * Scans barcodes with an embedded camera preview or a separate scan screen, and acts only on codes
 * that pass the deep-link check. The embedded BarcodeView starts decoding continuously from
 * onCreate once a camera is found. A valid code from it is returned to the caller as the
 * qrCodeData extra with RESULT_OK, and the screen closes. The launcher path opens a full scan
 * screen instead, and it opens a valid result directly as a deep link rather than returning it.
 * The preview is paused and resumed with the activity lifecycle, and empty or invalid text shows a
 * no-data toast.
 */
package com.cybenex.dashboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.base.BaseActivity;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.util.ActionHelper;
import com.journeyapps.barcodescanner.BarcodeView;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import preferences.AppPreferences;

import java.util.Arrays;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;

import qrscan.QRScannerViewModel;

public class QRScannerActivity extends BaseActivity<QRScannerViewModel> {

    public BarcodeView barcodeView;
    /**
     * Shared by continuous decoding started in init and single decoding from triggerScan. A null
     * text is ignored silently, while empty or non-deep-link text shows a toast and scanning goes
     * on.
     */
    public BarcodeCallback scanListener = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null) {
                String data = result.getText();
                if (!TextUtils.isEmpty(data) && DeepLinkHelper.isValidDeepLink(data)) {
                    // The result intent carries the raw scanned text, and finish() hands it back
                    // to whichever activity started this one for a result.
                    Intent intent = new Intent();
                    intent.putExtra("qrCodeData", data);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(QRScannerActivity.this, QRScannerActivity.this.getString(StringResourceIds.no_data_found), Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; every result goes to handleScanResult.
     */
    public final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(), result -> {
        handleScanResult(result);
    });

    /**
     * Unlike barcodeResult, a valid code here is opened in place through
     * SessionManager.openDeepLink with an empty string and false, and this activity stays open. A
     * null content, as when the scan screen is cancelled, does nothing.
     */
    private void handleScanResult(ScanIntentResult result) {
        if (result.getContents() != null) {

            String data = result.getContents();
            if (!TextUtils.isEmpty(data) && DeepLinkHelper.isValidDeepLink(data)) {
                SessionManager.openDeepLink(QRScannerActivity.this, data, "", false);
            } else {
                Toast.makeText(QRScannerActivity.this, getString(StringResourceIds.no_data_found), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_qrscanner;
    }

    @Override
    public Class<QRScannerViewModel> getViewModelClass() {
        return QRScannerViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void retryRequest() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void setLoading(boolean isLoaded) {

    }

    @Override
    public void onReconnecting() {

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        ActionHelper.applyPreference(this, AppPreferences.getPreference(this));
        // Exceptions from init are only logged, so the screen still opens without a working
        // scanner.
        try {
            init();
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void init() throws Exception {
        barcodeView = findViewById(ViewIds.barcode_scanner);
        // barcodeView is assigned before the camera check so that onResume and onPause can still
        // call it without a camera; decoding only starts when a camera is available.
        if (SessionManager.isCameraAvailable(QRScannerActivity.this)) {
            List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
            barcodeView.decodeContinuous(scanListener);
        } else {
            Toast.makeText(this, getResources().getString(StringResourceIds.rare_camera_unavailable), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks the preview to decode one code and then stop, reporting through the same scanListener.
     */
    public void triggerScan(View view) {
        barcodeView.decodeSingle(scanListener);
    }

    /**
     * Starts the separate scan screen with default ScanOptions; its result arrives in
     * handleScanResult, not in scanListener.
     */
    public void onButtonClick(View view) {
        ScanOptions scanOptions = new ScanOptions();

        scanLauncher.launch(scanOptions);
    }

    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera preview whenever the activity returns to the foreground, pairing
        // with the pause in onPause.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees the key first, and super runs only when the view does not consume
        // it, because || short-circuits.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
