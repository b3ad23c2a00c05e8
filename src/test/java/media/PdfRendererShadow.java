/*
 * Replaces PdfRenderer and PdfRenderer.Page with shadows backed by PDFBox. The renderer's
 * constructor shadow parses the whole descriptor into a PDDocument. Each page shadow reaches that
 * document through Shadow.extract on the real renderer, so pages share their renderer's parsed
 * document and belong before its close. openPage builds a real Page through the hidden
 * constructor, which Robolectric routes to PageShadow's __constructor__. The page then reads its
 * media box for its size and its annotations for its links, flipping PDF's bottom-left coordinates
 * to the platform's top-left ones.
 */
package media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The platform PdfRenderer under Robolectric, which has no shadow of it (the real one needs the
 * device's pdfium), read with Apache PDFBox: the pages, their size in points, and their link
 * annotations as the platform hands them out (URI links and in-document links, bounds in the
 * page's points from its top left). Drawing a page fills the bitmap white.
 * Use with @Config(shadows = {PdfRendererShadow.class, PdfRendererShadow.PageShadow.class}).
 */
@Implements(PdfRenderer.class)
public class PdfRendererShadow {

    /**
     * Kept so openPage can hand the real renderer to the Page constructor, from which PageShadow
     * finds this shadow and its document.
     */
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The descriptor stays open: the app closes the renderer, which owns it.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The hidden Page constructor is called reflectively. Robolectric runs PageShadow's
        // __constructor__ in its place, and that constructor loads the PDPage for this index.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        // Releases the parsed document that every page shadow of this renderer reads from.
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {

        private PDPage page;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            page = ((PdfRendererShadow) Shadow.extract(renderer)).document.getPage(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            // The cast truncates: a media box 200.5 points wide reports 200.
            return (int) page.getMediaBox().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) page.getMediaBox().getHeight();
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // destClip, transform and renderMode are ignored. Every pixel becomes white whatever
            // the scaling.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected List<PdfPageLinkContent> getLinkContents() throws IOException {
            List<PdfPageLinkContent> out = new ArrayList<>();
            for (PDAnnotationLink link : links()) {
                // Only links whose action is a URI action are returned. Page links are handled by
                // getGotoLinks.
                if (link.getAction() instanceof PDActionURI) {
                    out.add(new PdfPageLinkContent(bounds(link), Uri.parse(((PDActionURI) link.getAction()).getURI())));
                }
            }
            return out;
        }

        @Implementation
        protected List<PdfPageGotoLinkContent> getGotoLinks() throws IOException {
            List<PdfPageGotoLinkContent> out = new ArrayList<>();
            for (PDAnnotationLink link : links()) {
                // The target comes from the link's GoTo action if it has one, otherwise from the
                // link's own destination entry. Named destinations and any other kind are not
                // PDPageDestination and are skipped.
                PDDestination to = link.getAction() instanceof PDActionGoTo ? ((PDActionGoTo) link.getAction()).getDestination() : link.getDestination();
                if (to instanceof PDPageDestination) {
                    out.add(new PdfPageGotoLinkContent(bounds(link),
                            new PdfPageGotoLinkContent.Destination(((PDPageDestination) to).retrievePageNumber(), 0, 0, 0)));
                }
            }
            return out;
        }

        @Implementation
        protected void close() {
        }

        private List<PDAnnotationLink> links() throws IOException {
            List<PDAnnotationLink> out = new ArrayList<>();
            // getAnnotations returns every annotation kind. Only link annotations are kept, in the
            // page's order.
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (annotation instanceof PDAnnotationLink) {
                    out.add((PDAnnotationLink) annotation);
                }
            }
            return out;
        }

        /** The annotation's rectangle with the origin moved from the bottom left to the top left. */
        private List<RectF> bounds(PDAnnotationLink link) {
            PDRectangle r = link.getRectangle();
            float height = page.getMediaBox().getHeight();
            // Example: on a page 300 points high, a link from (20, 220) to (180, 280) becomes
            // RectF(20, 20, 180, 80).
            return Collections.singletonList(new RectF(r.getLowerLeftX(), height - r.getUpperRightY(), r.getUpperRightX(), height - r.getLowerLeftY()));
        }
    }
}
