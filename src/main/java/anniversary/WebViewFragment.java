/*
 * Builds a WebView in code, turns on JavaScript and loads the URL given to newInstance. With no
 * arguments or no URL, the view stays blank.
 */
package anniversary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Shows a web page (for example a post's event link) inside the app; links in it open in the
 * same view.
 */
public class WebViewFragment extends Fragment {

    private static final String EXTRA_URL = "extra_url";

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // With a default WebViewClient set, link taps load in this WebView instead of going to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() != null ? getArguments().getString(EXTRA_URL) : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
