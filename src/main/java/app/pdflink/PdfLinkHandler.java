/*
 * Resolves a tapped PDF link either to an external viewer or to a page jump inside the given PDF
 * view.
 */
package app.pdflink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cybenex.pdfviewer.PDFView;

import pdf.render.PageLink;

public class PdfLinkHandler implements LinkHandler{

    public static final String TAG = "a";
    public PDFView pdfView;

    public PdfLinkHandler(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public void handle(PageLink pageLink) {
        String uri = pageLink.getLink().getUri();
        Integer targetPage = pageLink.getLink().getDestPageIdx();

        // A non-empty URI wins over a destination page, and a link with neither does nothing.
        if (uri != null && !uri.isEmpty()) {
            openUri(uri);
        } else if (targetPage != null) {
            gotoPage(targetPage);
        }
    }

    public final void gotoPage(int page) {
        pdfView.jumpTo(page);
    }

    public final void openUri(String uri) {
        Uri parsedUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
        Context context = pdfView.getContext();
        // Checking for a resolving activity first avoids the exception startActivity throws when
        // no app handles the URI; an unhandled URI is only logged.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.w(TAG, "No activity found for URI: " + uri);
        }
    }
}
