package gf;

import com.cybenex.socialfeed.newmodels.UrlPreview;

/**
 * A view that shows a link preview: its title and text, its image, or nothing.
 */
public interface UrlPreviewView {

    void showTitle(UrlPreview preview);

    void showImage(UrlPreview preview);

    void hidePreview();
}
