package com.cybenex.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.pdflink.PdfLinkHandler;
import pdf.render.PageLink;
import viewlisteners.ViewEventListeners;

/**
 * Shows a PDF one page per swipe, drawn with the platform PdfRenderer. A tap on a link of the
 * shown page goes to the listeners' link handler, PdfLinkHandler unless another is set: a URI
 * opens in another app, an in-document link turns to its page (jumpTo).
 */
public class PDFView extends ViewPager {

    private PdfRenderer renderer;
    public final ViewEventListeners listeners = new ViewEventListeners();

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners.setDataListener(new PdfLinkHandler(this));
    }

    /** Opens the document and shows its first page. */
    public void load(File file) throws IOException {
        recycle();
        renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        setAdapter(new PageAdapter());
    }

    /** Shows the page with this index; an index outside the document is ignored. */
    public void jumpTo(int page) {
        if (renderer != null && page >= 0 && page < renderer.getPageCount()) {
            setCurrentItem(page, false);
        }
    }

    /** Hands the link under the point (in the page's points) to the link handler, if there is one. */
    public final void tap(int index, float x, float y) {
        // The platform hands out a page's links from API 35 on; before that a tap finds none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        List<PdfDocument.Link> links = new ArrayList<>();
        PageLink hit = null;
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            for (PdfPageLinkContent content : page.getLinkContents()) {
                for (RectF bounds : content.getBounds()) {
                    links.add(new PdfDocument.Link(bounds, null, content.getUri().toString()));
                }
            }
            for (PdfPageGotoLinkContent content : page.getGotoLinks()) {
                for (RectF bounds : content.getBounds()) {
                    links.add(new PdfDocument.Link(bounds, content.getDestination().getPageNumber(), null));
                }
            }
            for (PdfDocument.Link link : links) {
                if (hit == null && link.getBounds().contains(x, y)) {
                    hit = new PageLink(page.getWidth(), page.getHeight(), getWidth(), getHeight(), link.getBounds(), link);
                }
            }
        }
        if (hit != null) {
            listeners.dispatchData(hit);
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

    public class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return renderer == null ? 0 : renderer.getPageCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // PdfRenderer opens one page at a time; the page is drawn at twice its point size.
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                imageView.setImageBitmap(bitmap);
            }
            // A tap (a touch that the pager did not take for a swipe) is mapped back to the page.
            imageView.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Matrix toBitmap = new Matrix();
                    imageView.getImageMatrix().invert(toBitmap);
                    float[] point = {event.getX(), event.getY()};
                    toBitmap.mapPoints(point);
                    tap(position, point[0] / 2, point[1] / 2);
                }
                return true;
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
