/*
 * Shows an about screen for an app hub. On view creation it wires the views and a WebView, asks
 * the view model to fetch the hub when a hub id is stored, and observes the view model's hub,
 * error and loading-state LiveData. A delivered hub is kept in the appHub field, and its about
 * HTML is loaded into the WebView as base64 data, with the website and support email rows shown or
 * hidden. Taps on links inside the WebView are routed by hit-test type to URL, mail/phone or
 * media/file handlers rather than loaded in place. shouldShowToast, retry and the page-finished
 * reload all read appHub.
 */
package com.cybenex.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import errors.ErrorType;
import errors.NoContentException;
import app.util.ImageLoader;
import preferences.AppPreferences;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import app.util.Validator;
import app.viewmodel2.AboutViewModel;
import app.viewmodel2.AboutViewModelFactory;

import com.cybenex.base.BaseFragment2;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class AboutScreenFragment extends BaseFragment2<AboutViewModel> 
{
    
    public TextView websiteText,supportEmailText;
    /**
     * Root view passed to onViewCreated; it must be assigned before initViews runs, because every
     * findViewById there goes through it.
     */
    public View fragmentView;
    public Toolbar appBar;
    public WebView webView;
    /**
     * Stays null until the hub observer receives a non-null hub; retry refetches only while it is
     * null, and shouldShowToast reports true only once it is set.
     */
    public AppHub appHub;
    public ImageView logoImage;
    public TextView poweredByText;
    
    public static AboutScreenFragment newInstance() {
        return new AboutScreenFragment();
    }
    
    @Override
    public int getLayoutId() {
        return LayoutIds.about_screen;
    }
    
    @Override
    public Class<AboutViewModel> getViewModelClass() {
        return AboutViewModel.class;
    }
    
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory gets the application, the hosting activity and this fragment's arguments, so
        // getActivity() must be non-null when the view model is created.
        return new AboutViewModelFactory(
            getActivity().getApplication(),
            getActivity(),
            getArguments()
        );
    }
    
    @Override
    public void onPermissionDenied(int requestCode) {
    }
    
    @Override
    public boolean shouldShowToast() {
        return appHub != null;
    }
    

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        ActionHelper.setAppId(this.getActivity(), AppPreferences.getAppId(this.getActivity()));
        this.fragmentView = view;
        try
        {

            // Must run first, because it assigns appBar, webView and the text views used by every
            // later step; if it throws, the rest of this try block is skipped.
            initViews();

            // The toolbar is set up a second time here, now with the about string rather than the
            // about_us string used inside initViews.
            ThemeHelper.setupColoredToolbar(getActivity(), appBar, getString(StringResourceIds.about));

            setupEmptyState();


            // A fetch starts only when a hub id is stored; otherwise nothing is requested here,
            // and retry performs the same check.
            if (!TextUtils.isEmpty(AppPreferences.hubId)) {
                viewModel.fetchHub(AppPreferences.hubId);


            }

            // Runs inside the try, so any failure other than Resources.NotFoundException is
            // printed by the catch below.
            setupPoweredBy();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        // The observers are registered outside the try, so they attach even when view setup
        // failed; they are bound to the view lifecycle owner and stop with the view.
        observeErrors();
        observeLoadingState();
        observeHub();
    }

    @Override
    public void onThemeUpdated() {
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public void onClick(View arg0) {

    }
    
    public final void initViews() throws Exception {
        this.appBar = this.fragmentView.findViewById(ViewIds.app_bar);
        ThemeHelper.setupColoredToolbar(getActivity(), this.appBar, getActivity().getResources().getString(StringResourceIds.about_us));
        this.webView = this.fragmentView.findViewById(ViewIds.webview);
        this.logoImage = this.fragmentView.findViewById(ViewIds.ivLogo);
        this.poweredByText = this.fragmentView.findViewById(ViewIds.tvPoweredBy);
        this.supportEmailText = this.fragmentView.findViewById(ViewIds.tvAboutSupportEmail);
        this.websiteText = this.fragmentView.findViewById(ViewIds.tvWebsite);
        // LinkMovementMethod makes the URL spans in these three text views respond to taps.
        this.poweredByText.setMovementMethod(LinkMovementMethod.getInstance());
        this.supportEmailText.setMovementMethod(LinkMovementMethod.getInstance());
        this.websiteText.setMovementMethod(LinkMovementMethod.getInstance());
        this.websiteText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The website text is used as-is as the URI of a VIEW intent, only when it is
                // non-empty; a failure such as no activity handling it is logged.
                if (!TextUtils.isEmpty(AboutScreenFragment.this.websiteText.getText().toString())) {
                    try {
                        AboutScreenFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AboutScreenFragment.this.websiteText.getText().toString())));
                    } catch (Exception e) {
                        AboutScreenFragment.this.logError(e);
                    }
                }
            }
        });
        this.supportEmailText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This condition holds only when the text is non-empty and passes
                // Validator.isValidEmail; only then is the email action started.
                if (!(TextUtils.isEmpty(AboutScreenFragment.this.supportEmailText.getText().toString()) || !Validator.isValidEmail(AboutScreenFragment.this.supportEmailText.getText().toString()))) {
                    try {
                        if (AboutScreenFragment.this.getActivity() != null) {
                            ActionHelper.sendEmail(AboutScreenFragment.this.getActivity(), AboutScreenFragment.this.supportEmailText.getText().toString());
                        }
                    } catch (Exception e) {
                        AboutScreenFragment.this.logError(e);
                    }
                }
            }
        });
        // The proportional font size is set to the fixed-font default plus 3; for example a fixed
        // default of 13 gives 16.
        this.webView.getSettings().setDefaultFontSize(this.webView.getSettings().getDefaultFixedFontSize() + 3);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Block scrolling of the web view by swallowing move events
        this.webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Action code 2 is MotionEvent.ACTION_MOVE, so only drags are consumed; down and
                // up events still pass through, which keeps taps on links working.
                return event.getAction() == 2;
            }
        });
        this.webView.setDrawingCacheEnabled(false);
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
                super.onPageStarted(arg0, arg1, arg2);
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // When a load of about:blank finishes, the hub's about HTML is loaded again; if appHub
            // is still null, the exception is caught and logged.
            public void onPageFinished(WebView arg0, String arg1) {
                try {
                    if (arg1.equalsIgnoreCase("about:blank")) {
                        AboutScreenFragment.this.loadHtml(AboutScreenFragment.this.appHub.getAbout());
                    }
                } catch (Exception e) {
                    AboutScreenFragment.this.logError(e);
                }
            }

            // Builds a dialog whose message depends on the primary error code: 0 not yet valid, 1
            // expired, 2 hostname mismatch, 3 untrusted. Any other code keeps the default text.
            public void onReceivedSslError(WebView arg0, final SslErrorHandler handler, SslError error) {
                AlertDialog alertDialog = new AlertDialog.Builder(AboutScreenFragment.this.getActivity()).create();
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case 0:
                        message = AboutScreenFragment.this.getString(StringResourceIds.certificate_not_valid);
                        break;
                    case 1:
                        message = AboutScreenFragment.this.getString(StringResourceIds.certificate_expired);
                        break;
                    case 2:
                        message = AboutScreenFragment.this.getString(StringResourceIds.certificate_hostname_mismatch);
                        break;
                    case 3:
                        message = AboutScreenFragment.this.getString(StringResourceIds.certificate_not_trusted);
                        break;
                }
                alertDialog.setTitle(AboutScreenFragment.this.getString(StringResourceIds.ssl_certificate_error));
                alertDialog.setMessage(message);
                // Both buttons call cancel on the handler, so a page with a certificate error is
                // never loaded whichever button is pressed.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, AboutScreenFragment.this.getString(StringResourceIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AboutScreenFragment.this.getString(StringResourceIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                alertDialog.show();
            }

            // Hit types 1 and 7 are anchor links and go to openUrl. A null result or any type
            // other than the image types 5 and 8 goes to openMailOrPhone, which drops URLs that
            // are neither mailto: nor tel:. Image types go to openMediaOrFile.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == 1 || result.getType() == 7)) {
                        if (!TextUtils.isEmpty(url)) {
                            AboutScreenFragment.this.openUrl(url);
                        }
                        // Returning true stops the WebView from navigating itself; only the
                        // exception path returns false and lets it load the URL.
                        return true;
                    } else if (result == null || !(result.getType() == 5 || result.getType() == 8)) {
                        AboutScreenFragment.this.openMailOrPhone(url);
                        return true;
                    } else {
                        AboutScreenFragment.this.openMediaOrFile(url);
                        return true;
                    }
                } catch (Exception e) {
                    AboutScreenFragment.this.logError(e);
                    return false;
                }
            }

            // This overload uses the same routing, reading the URL from the request; a null
            // request outside the anchor branch throws and ends in the catch, which returns false.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == 1 || result.getType() == 7)) {
                        if (!(request == null || request.getUrl() == null)) {
                            AboutScreenFragment.this.openUrl(request.getUrl().toString());
                        }
                        return true;
                    } else if (result == null || !(result.getType() == 5 || result.getType() == 8)) {
                        AboutScreenFragment.this.openMailOrPhone(request.getUrl().toString());
                        return true;
                    } else {
                        AboutScreenFragment.this.openMediaOrFile(request.getUrl().toString());
                        return true;
                    }
                } catch (Exception e) {
                    AboutScreenFragment.this.logError(e);
                    return false;
                }
            }
        });
        // Debugging for this WebView is switched on through Utilities.
        Utilities.enableWebViewDebugging(this.webView);
    }

    /**
     * The HTML is encoded as UTF-8 bytes and then base64 (flag 0 is Base64.DEFAULT) before
     * loadData, so characters such as # or % in the markup are not read as URL syntax; the cache
     * is cleared first. A null argument throws.
     */
    public final void loadHtml(String aboutHtml) throws UnsupportedEncodingException {
        this.webView.clearCache(true);
        this.webView.loadData(Base64.encodeToString(aboutHtml.getBytes("UTF-8"), 0), "text/html; charset=utf-8", "base64");
    }

    /**
     * Handles taps on images or image links: the extension is taken from the file URL derived from
     * the tapped URL.
     */
    public final void openMediaOrFile(String url) throws Exception {
        try {
            if (!TextUtils.isEmpty(url)) {
                String ext = Utilities.getFileExtension(Utilities.getFileUrl(url));
                // png, jpg, jpeg and gif match in any case and open in the drag-to-dismiss viewer;
                // any other extension is handed to SessionManager.openFile.
                if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif")) {
                    try {
                        // The viewer receives a single-item list holding only the tapped URL, and
                        // the WebView is passed along as the view to start from.
                        ArrayList<MediaData> mediaList = new ArrayList<>();
                        MediaData mediaData = new MediaData();
                        mediaData.setType(-1);
                        mediaData.setUrl(url);
                        mediaList.add(mediaData);
                        DragToDismissActivity.start(getActivity(), mediaList, -1, -1, this.webView, false);
                        return;
                    } catch (Exception ex) {
                        Utilities.Log(ex);
                        return;
                    }
                }
                SessionManager.openFile(getContext(), url, "", false, false);
            } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    
    /**
     * mailto: opens a SENDTO intent, and tel: opens the dialer with the number filled in but does
     * not place a call; any other URL, or an empty one, does nothing.
     */
    public final void openMailOrPhone(String url) throws Exception {
        if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
            startActivity(new Intent("android.intent.action.SENDTO", Uri.parse(url)));
        } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
            startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
        }
    }
    
    /**
     * An empty URL shows a long toast instead of opening anything; an exception from opening is
     * printed and not rethrown, despite the throws clause.
     */
    public final void openUrl(String url) throws Exception {
        try {
            if (!TextUtils.isEmpty(url)) {
                SessionManager.openUrl(getActivity(), url, "", false);
            } else {
                Toast.makeText(getActivity(), getString(StringResourceIds.url_not_found), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Non-empty HTML has each literal \&quot; sequence removed before loading, so a\&quot;b
     * becomes ab; empty HTML hides the WebView.
     */
    public final void showAboutHtml(String html) throws Exception {
        if (!TextUtils.isEmpty(html)) {
            this.webView.setVisibility(View.VISIBLE);
            loadHtml(html.replace("\\&quot;", ""));
            return;
        }
        this.webView.setVisibility(View.GONE);
    }

    /**
     * With no about text it reports a NoContentException for the error view and returns at once,
     * so the logo, website and email rows keep whatever state they had.
     */
    public final void populateHub(AppHub appHub) throws Exception {
        if (TextUtils.isEmpty(appHub.getAbout())) {
            handleError(new NoContentException(getString(StringResourceIds.no_data_found), ErrorType.ERROR_VIEW));
            return;
        }
        showAboutHtml(appHub.getAbout());
        // The logo comes from stored preferences, not from the hub; an empty URL hides the image.
        String logoUrl = AppPreferences.getLogoUrl(getActivity());
        if (TextUtils.isEmpty(logoUrl)) {
            this.logoImage.setVisibility(View.GONE);
        } else {
            this.logoImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(getActivity(), logoUrl, this.logoImage);
        }
        if (!TextUtils.isEmpty(appHub.getWebsite())) {
            this.websiteText.setVisibility(View.VISIBLE);
            this.websiteText.setText(appHub.getWebsite());
            // The link-style pass runs after setText, so it works on the spans of the new text.
            applyNoUnderlineLinks(this.websiteText);
        } else {
            this.websiteText.setVisibility(View.GONE);
        }
        // The early return leaves the email row visible; the hide below runs only when the hub has
        // no support email.
        if (!TextUtils.isEmpty(appHub.getSupportEmail())) {
            this.supportEmailText.setVisibility(View.VISIBLE);
            this.supportEmailText.setText(appHub.getSupportEmail());
            applyNoUnderlineLinks(this.supportEmailText);
            return;
        }
        this.supportEmailText.setVisibility(View.GONE);
    }

    public final void observeHub() {
        viewModel.getAppHub().observe(getViewLifecycleOwner(), new Observer<AppHub>() {
            @Override
            public void onChanged(AppHub appHub) {
                // Null values are ignored. The hub is stored before populateHub, so retry and the
                // page-finished reload see it even if populating throws.
                if (appHub != null) {
                    try {
                        AboutScreenFragment.this.appHub = appHub;
                        AboutScreenFragment.this.populateHub(appHub);
                    } catch (Exception e) {
                        // logError is wrapped again so an exception while logging is itself logged
                        // instead of escaping the observer.
                        try {
                            AboutScreenFragment.this.logError(e);
                        } catch (Exception ex) {
                            AboutScreenFragment.this.logError(ex);
                        }
                    }
                }
            }
        });
    }

    public final void observeErrors() {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                AboutScreenFragment.this.handleError(throwable);
            }
        });
    }

    public final void observeLoadingState() {
        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                // Only LOADING and LOADING_COMPLETED change the loader; null and every other state
                // are ignored.
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            AboutScreenFragment.this.showLoader();
                            return;
                        case LOADING_COMPLETED:
                            AboutScreenFragment.this.hideLoader();
                            return;
                        default:
                            return;
                    }
                }
            }
        });
    }
    
    @Override
    public void retry() {
        // Refetches only while no hub has arrived and a hub id is stored; once a hub is loaded,
        // retry does nothing.
        if (this.appHub == null) {
            try {
                if (!TextUtils.isEmpty(AppPreferences.hubId)) {
                    this.viewModel.fetchHub(AppPreferences.hubId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment as contributing to the options menu; selections are passed unchanged
        // to the superclass.
        setHasOptionsMenu(true);
    }
    
    public final void setupEmptyState() throws Exception {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the current text into a SpannableString and replaces each URLSpan with a
     * URLSpanNoUnderline over the same start and end using the original URL, so links keep working
     * without an underline. Text without spans is set back unchanged.
     */
    public final void applyNoUnderlineLinks(TextView textView) {
        Spannable spannable = new SpannableString(textView.getText());
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        textView.setText(spannable);
    }
    
    public final void setupPoweredBy() throws Exception 
    {
        try
        {
            // The link color comes from a color resource and applies to links in the rendered HTML
            // string below.
            poweredByText.setLinkTextColor(getResources().getColor(ColorIds.aboutDescriptionLinkColor));
            // The powered-by string resource is parsed as HTML, so any anchors in it become
            // clickable spans under the movement method.
            poweredByText.setText(Html.fromHtml(getString(StringResourceIds.poweredByHE)));
            poweredByText.setMovementMethod(LinkMovementMethod.getInstance());
            // A tap on the view outside a link span opens the fixed vendor site in a VIEW intent;
            // a failure is logged.
            poweredByText.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    try {
                        Uri heUri = Uri.parse("https://www.vendor.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, heUri);
                        startActivity(intent);
                    } catch (Exception ex) {
                        logError(ex);
                    }
                }
            });


        } catch (Resources.NotFoundException e)
        {
            logError(e);
        }

    }
    
    /**
     * Inner class, so each instance holds a reference to the fragment. updateDrawState keeps the
     * superclass styling, such as link color, and then turns off the underline.
     */
    public class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String s) {
            super(s);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
    
}
