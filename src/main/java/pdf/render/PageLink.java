/*
 * Holds a pdfium document link and returns it through getLink.
 */
package pdf.render;

import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;

/**
 * Model class to handle the link!
 *
 */
public class PageLink {

    public PdfDocument.Link link;

    public PageLink(float pageWidth, float pageHeight, float width,
                    float height, RectF rect, PdfDocument.Link link) {
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
