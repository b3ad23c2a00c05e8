package com.cybenex.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.IOException;

/**
 * Shows one page of a PDF document at a time, rendered with the platform PdfRenderer.
 */
public class PDFView extends AppCompatImageView {

    private PdfRenderer renderer;
    private int currentPage;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the document and shows its first page. */
    public void load(File file) throws IOException {
        recycle();
        renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        jumpTo(0);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the page with this index; an index outside the document is ignored. */
    public void jumpTo(int page) {
        if (renderer == null || page < 0 || page >= renderer.getPageCount()) {
            return;
        }
        PdfRenderer.Page pdfPage = renderer.openPage(page);
        try {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * pdfPage.getHeight() / Math.max(1, pdfPage.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            setImageBitmap(bitmap);
            currentPage = page;
        } finally {
            pdfPage.close();
        }
    }

    public void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }
}
