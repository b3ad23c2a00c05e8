/*
 * Shows the app's terms of service in a WebView and ends its activity with a result. Terms
 * delivered through the view model's getTermsOfService LiveData are stored in terms and passed to
 * displayTos, which loads the HTML, reveals the accept and skip buttons and puts the update date
 * in the toolbar subtitle. Accept sends the terms id to the view model, and an accepted response
 * finishes the activity with RESULT_OK, while skip finishes it with RESULT_CANCELED. A custom
 * WebViewClient keeps link taps out of the WebView, handing them to openUrl, dialer or mail
 * intents, and cancels pages with certificate errors. Whether terms HTML is held decides
 * shouldShowToast and whether retry reloads.
 */
package com.cybenex.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseFragment2;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import app.viewmodel2.TermsOfServiceViewModel;
import app.viewmodel2.TermsOfServiceViewModelFactory;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import errors.ErrorType;
import errors.NoContentException;

import preferences.AppPreferences;

import app.util.ImageLoader;

import app.util.ClickListenerWrapper;

import java.io.UnsupportedEncodingException;

public class TermsAndConditionsFragment extends BaseFragment2<TermsOfServiceViewModel>
{
    /**
     * Toolbar to show title and back navigation button
     */
    public Toolbar toolbar;

    /**
     * This is a view to show html formatted terms and conditions.
     */
    public WebView termsWebView;

    /**
     * This is a button to accept app terms.
     */
    public Button acceptButton;

    /**
     * This is a button to skip app terms.
     */
    public Button skipButton;

    /**
     * This is a field to hold terms response object.
     */
    public AppTermsOfService terms;

    /**
     * This is a view to show terms and conditions timestamp and logo
     */
    public RelativeLayout termsInfoLayout;

    /**
     * This is a text view to show timestamp for terms and conditions
     */
    public TextView updatedOnText;

    /**
     * This is a image view to show app logo
     */
    public ImageView appLogo;

    /**
     * This is a linear layout that will be a container for accept and skip buttons
     */
    public LinearLayout buttonContainer;

    /**
     * Set in onViewCreated before initViews, which finds every child view through it.
     */
    public View rootView;

    @Override
    public Class<TermsOfServiceViewModel> getViewModelClass()
    {
        return TermsOfServiceViewModel.class;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory()
    {
        // The factory receives the application, the hosting activity and this fragment's
        // arguments, so the view model is built from the caller's arguments bundle.
        return new TermsOfServiceViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    /**
     * Performs actions when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * This method gets called when user interacts with any of the view components.
     */
    @Override
    public void onClick(final View v)
    {
        // Accept reads terms.getId(), so it depends on terms having been delivered; the buttons
        // only become visible in displayTos. The outcome comes back through observeAccept, not
        // here, and any exception goes to logError.
        if (v == acceptButton)
        {
            try
            {
                viewModel.acceptTerms(terms.getId());
            } catch (Exception e)
            {
                logError(e);
            }
        } else if (v == skipButton)
        {
            // Skip finishes at once with RESULT_CANCELED and an empty intent, without contacting
            // the view model.
            Intent intent = new Intent();
            requireActivity().setResult(Activity.RESULT_CANCELED, intent);
            requireActivity().finish();
        }
    }

    /**
     * Performs actions when the main view is created.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // The saved theme is applied to the activity before the views are looked up and colored.
        ActionHelper.applyTheme(requireActivity(), AppPreferences.getThemeName(requireActivity()));

        rootView = view;
        try
        {
            initViews();
            applyTheme();
            // applyTheme and loadLogo read fields that initViews assigns, so they must follow it.
            loadLogo();
        } catch (Exception e)
        {
            logError(e);
        }

        // The observers are registered outside the try above, so they still attach when initViews,
        // applyTheme or loadLogo throws.
        observeLoading();
        observeErrors();
        observeTos();
        observeAccept();
    }

    public final void initViews()
    {
        toolbar = rootView.findViewById(ViewIds.app_bar);
        // The toolbar gets a fixed terms_of_service title; displayTos later adds the update date
        // as its subtitle.
        ThemeHelper.setupColoredToolbar(requireActivity(), toolbar, getString(StringResourceIds.terms_of_service));

        termsInfoLayout = rootView.findViewById(ViewIds.rlTosInfo);
        appLogo = rootView.findViewById(ViewIds.ivAppBarLogo);
        updatedOnText = rootView.findViewById(ViewIds.tvAppUpdateOn);
        acceptButton = rootView.findViewById(ViewIds.btnAcceptTos);
        skipButton = rootView.findViewById(ViewIds.btnSkipTos);

        buttonContainer = rootView.findViewById(ViewIds.llButtonContainer);
        // The accept and skip buttons start hidden. They are shown once terms are displayed.
        buttonContainer.setVisibility(View.GONE);

        acceptButton.setOnClickListener(new ClickListenerWrapper(this));
        skipButton.setOnClickListener(new ClickListenerWrapper(this));
        termsWebView = rootView.findViewById(ViewIds.wvTermsOfServices);

        // The shared WebView configuration is applied first and the settings below after it, so
        // for the same options these values are the ones that stay in effect.
        ActionHelper.configureWebView(termsWebView);

        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.getSettings().setUseWideViewPort(false);
        termsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        termsWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        termsWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView webView, String url)
            {
                try
                {
                    // When the WebView lands on about:blank while terms with HTML are held, the
                    // HTML is loaded again, so the terms are shown instead of an empty page.
                    if (url.equalsIgnoreCase("about:blank") && (terms != null && !TextUtils.isEmpty(terms.getHtml())))
                    {
                        loadHtml(terms.getHtml());
                    }
                } catch (Exception e)
                {
                    logError(e);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon)
            {
                super.onPageStarted(view, url, facIcon);
            }

            // Routes navigation by the hit-test type of the touched element: anchors go to
            // openTermsInApp, image and image-link targets go to openLinkOrDial, and anything else
            // goes to openMailOrPhone, which acts only on mailto: and tel: URLs. Each branch
            // returns true, so the WebView itself never navigates away from the terms. It returns
            // false, letting the WebView load the URL, only when an exception is caught.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                try
                {
                    WebView.HitTestResult result = view.getHitTestResult();

                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE))
                    {
                        if (!TextUtils.isEmpty(url))
                        {
                            openTermsInApp(url);
                        }

                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))
                    {
                        openLinkOrDial(url);

                        return true;
                    } else
                    {
                        openMailOrPhone(url);
                        return true;
                    }
                } catch (Exception e)
                {
                    logError(e);
                    return false;
                }
            }

            // Same routing as the String overload above, for the WebResourceRequest callback; the
            // URL comes from request.getUrl().
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                try
                {
                    WebView.HitTestResult result = view.getHitTestResult();

                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE))
                    {
                        if (request != null && request.getUrl() != null)
                        {
                            openTermsInApp(request.getUrl().toString());
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))
                    {
                        openLinkOrDial(request.getUrl().toString());

                        return true;
                    } else
                    {
                        openMailOrPhone(request.getUrl().toString());
                        return true;
                    }
                } catch (Exception e)
                {
                    logError(e);
                    return false;
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error)
            {

                super.onReceivedError(webView, request, error);
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error)
            {
                // Cancelling first aborts the load instead of leaving it waiting for a decision;
                // the dialog only informs, with a single OK button that dismisses it.
                handler.cancel();

                final AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).create();
                String message;
                // The primary error picks the message, so SSL_EXPIRED gives certificate_expired;
                // any other code falls back to a fixed English text.
                switch (error.getPrimaryError())
                {
                    case SslError.SSL_UNTRUSTED:
                        message = getString(StringResourceIds.certificate_not_trusted);
                        break;

                    case SslError.SSL_EXPIRED:
                        message = getString(StringResourceIds.certificate_expired);
                        break;

                    case SslError.SSL_IDMISMATCH:
                        message = getString(StringResourceIds.certificate_hostname_mismatch);
                        break;

                    case SslError.SSL_NOTYETVALID:
                        message = getString(StringResourceIds.certificate_not_valid);
                        break;

                    default:
                        message = "SSL Certificate error.";
                        break;
                }

                alertDialog.setTitle(getString(StringResourceIds.ssl_certificate_error));
                alertDialog.setMessage(message);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringResourceIds.ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        termsWebView.setDrawingCacheEnabled(false);

        //enable debugging
        Utilities.enableWebViewDebugging(termsWebView);
    }

    public final void observeAccept()
    {
        viewModel.getTermsAcceptance().observe(getViewLifecycleOwner(), new Observer<AppTermsOfService>()
        {
            @Override
            public void onChanged(final AppTermsOfService appTermsOfService)
            {
                // A non-null response with isAccepted true finishes the activity with RESULT_OK;
                // false leaves the screen open and shows a short connection_issue toast.
                if (appTermsOfService != null)
                {
                    try
                    {
                        if (appTermsOfService.isAccepted())
                        {
                            Intent intent = new Intent();
                            requireActivity().setResult(Activity.RESULT_OK, intent);
                            requireActivity().finish();
                        } else
                        {
                            Toast.makeText(requireActivity(), getString(StringResourceIds.connection_issue), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e)
                    {
                        logError(e);
                    }
                }
            }
        });
    }

    public final void observeTos()
    {
        viewModel.getTermsOfService().observe(getViewLifecycleOwner(), new Observer<AppTermsOfService>()
        {
            @Override
            public void onChanged(final AppTermsOfService appTermsOfService)
            {
                if (appTermsOfService != null)
                {
                    try
                    {
                        // Only non-null terms replace the field; displayTos then decides between
                        // showing them and raising the no-content error.
                        terms = appTermsOfService;
                        displayTos(terms);
                    } catch (Exception e)
                    {
                        logError(e);
                    }
                }
            }
        });
    }

    public final void observeErrors()
    {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>()
        {
            @Override
            public void onChanged(final Throwable throwable)
            {
                handleError(throwable);
            }
        });
    }

    @Override
    public boolean shouldShowToast()
    {
        // True once terms with non-empty HTML are held, which means content is on screen; retry
        // uses the negation to reload only when nothing was shown.
        return terms != null && !TextUtils.isEmpty(terms.getHtml());
    }

    public final void observeLoading()
    {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>()
        {
            @Override
            public void onChanged(final LoadingState loadingState)
            {
                if (loadingState != null)
                {
                    switch (loadingState)
                    {
                        case LOADING:
                            showLoader();
                            break;

                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void retry()
    {
        // With no terms shown, the empty state is hidden and the view model is asked to load
        // again; with terms already shown, retry does nothing.
        if (!shouldShowToast())
        {
            hideEmptyState();
            viewModel.loadTermsOfService();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the fragment's activity layout XML resource ID.
     */
    @Override
    public int getLayoutId()
    {
        return LayoutIds.activity_terms_and_conditions;
    }

    /**
     * Place where you can update UI theme dynamically.
     */
    @Override
    public void onThemeUpdated()
    {

    }

    /**
     * mailto: URLs open a send-to intent and tel: URLs open the dialer with the number filled in,
     * while empty and other URLs are ignored. A failure from startActivity propagates to the
     * WebViewClient's catch.
     */
    public final void openMailOrPhone(String url) throws Exception
    {
        if (!TextUtils.isEmpty(url) && url.startsWith("mailto:"))
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(intent);
        } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:"))
        {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
        }
    }


    /**
     * Opens a non-empty URL through SessionManager.openUrl titled terms_of_service with the flag
     * false; an empty URL shows a long url_not_found toast instead.
     */
    public final void openTermsInApp(String url) throws Exception
    {
        if (!TextUtils.isEmpty(url))
        {
            SessionManager.openUrl(requireActivity(), url, getString(StringResourceIds.terms_of_service), false);
        } else
        {
            Toast.makeText(requireActivity(), getString(StringResourceIds.url_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes a non-empty URL to SessionManager.openUrl with the same title but the flag true; an
     * empty URL is ignored.
     */
    public final void openLinkOrDial(String url) throws Exception
    {
        if (!TextUtils.isEmpty(url))
        {
            SessionManager.openUrl(requireActivity(), url, getString(StringResourceIds.terms_of_service), true);
        } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:"))
        {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Non-empty HTML is loaded and the button container is made visible; empty HTML raises an
     * ERROR_VIEW NoContentException with tos_not_available, and the buttons stay hidden. Only
     * UnsupportedEncodingException from loadHtml is caught here, and other exceptions propagate to
     * the observer, which logs them.
     */
    public final void displayTos(AppTermsOfService terms)
    {
        try
        {
            if (!TextUtils.isEmpty(terms.getHtml()))
            {
                loadHtml(terms.getHtml());
                buttonContainer.setVisibility(View.VISIBLE);
                if (toolbar != null)
                {
                    if (!TextUtils.isEmpty(terms.getUpdatedOn()))
                    {
                        // The subtitle is the updated-on label, a space, and the date reformatted
                        // to the pattern "dd MMM, yyyy" by DateUtils.formatPatternSameYear. The
                        // whole string is then lowercased, so the label and the month abbreviation
                        // both appear in lower case. An empty date clears the subtitle.
                        String updatedOn = getString(StringResourceIds.terms_of_service_updated_on) + " "
                                + DateUtils.formatPatternSameYear(terms.getUpdatedOn(), "dd MMM, yyyy");

                        toolbar.setSubtitle(updatedOn.toLowerCase());
                        toolbar.setSubtitleTextColor(getToolbarFgColor());
                    } else
                    {
                        toolbar.setSubtitle(null);
                    }
                }
            } else
            {
                handleError(new NoContentException(getString(StringResourceIds.tos_not_available), ErrorType.ERROR_VIEW));
            }
        } catch (UnsupportedEncodingException e)
        {
            logError(e);
        }
    }


    public final void loadHtml(String html) throws UnsupportedEncodingException
    {
        // The cache is cleared before each load. The HTML is turned into UTF-8 bytes and then
        // base64, and loadData is told the data is base64; raw HTML given to loadData would have
        // characters such as '#' and '%' read as URL syntax.
        termsWebView.clearCache(true);
        String base64msg = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
        termsWebView.loadData(base64msg, "text/html; charset=utf-8", "base64");
    }

    /**
     * The logo is loaded only when a non-empty URL is saved in preferences, and otherwise appLogo
     * is left untouched. The label text is set either way, without a date.
     */
    public final void loadLogo() throws Exception
    {
        String logoUrl = AppPreferences.getLogoUrl(requireActivity());
        if (!TextUtils.isEmpty(logoUrl))
        {
            ImageLoader.getInstance().load(requireActivity(), logoUrl, appLogo);
        }

        updatedOnText.setText(getString(StringResourceIds.terms_of_service_updated_on));
    }

    /**
     * The toolbar background color is shared by the toolbar, info layout, logo background and
     * label background. The button colors are paired in reverse: accept is filled with the button
     * background color and uses toolbar foreground text, while skip is filled with the button
     * foreground color and uses toolbar background text. Only Resources.NotFoundException is
     * handled here, and any other exception reaches onViewCreated's catch.
     */
    public final void applyTheme() throws Exception
    {
        try
        {
            toolbar.setBackgroundColor(getToolbarBgColor());
            termsInfoLayout.setBackgroundColor(getToolbarBgColor());
            appLogo.setBackgroundColor(getToolbarBgColor());

            updatedOnText.setTextColor(getToolbarFgColor());
            updatedOnText.setBackgroundColor(getToolbarBgColor());

            ThemeHelper.setBackgroundFillColor(acceptButton, ThemeHelper.getButtonBackgroundColor(requireActivity()));
            ThemeHelper.setBackgroundFillColor(skipButton, ThemeHelper.getButtonForegroundColor(requireActivity()));
            acceptButton.setTextColor(getToolbarFgColor());
            skipButton.setTextColor(getToolbarBgColor());

            buttonContainer.setBackgroundColor(getResources().getColor(ColorIds.white));
        } catch (Resources.NotFoundException e)
        {
            logError(e);
        }
    }

    @Override
    public void onPermissionDenied(int permissionType)
    {
    }

    @Override
    public void onSocketConnected() throws Exception
    {

    }

    @Override
    public void onSocketDisconnected() throws Exception
    {

    }
}
