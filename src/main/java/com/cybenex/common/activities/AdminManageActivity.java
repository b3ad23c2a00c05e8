package com.cybenex.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;

import app.res.SessionManager;
import app.res.StringResourceIds;

/**
 * The admin portal, opened from the drawer's admin row for admin users: the hub's web site in a
 * web view, titled "admin portal".
 */
public class AdminManageActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AdminManageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResourceIds.title_admin_portal);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        AppHub hub = SessionManager.getAppHub(this);
        // With no hub or no website stored, the view stays blank.
        if (hub != null && hub.getWebsite() != null) {
            webView.loadUrl(hub.getWebsite());
        }
    }
}
