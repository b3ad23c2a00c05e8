/*
 * Shows a link preview in a UrlPreviewView when it has any text or image and hides it otherwise,
 * logging any exception the view throws.
 */
package app.socialfeed.presenters;

import android.text.TextUtils;

import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.util.Utilities;

import gf.UrlPreviewLoader;
import gf.UrlPreviewView;

public class UrlPreviewPresenter implements UrlPreviewLoader {
    public UrlPreviewView view;
    public UrlPreview preview;
    public UrlPreviewPresenter(UrlPreviewView view, UrlPreview preview) {
        this.view = view;
        this.preview = preview;
    }

    @Override
    public void load() {
        try{
            if(hasPreviewContent(preview)){
                view.showTitle(preview);
                view.showImage(preview);
            }else {
                view.hidePreview();
            }
        }catch (Exception e){
            Utilities.Log(e);
        }
    }

    /**
     * True when the preview exists and any of title, description or image URL is non-empty; e.g. a
     * preview with only a description passes, so showTitle and showImage still run.
     */
    public final boolean hasPreviewContent(UrlPreview urlPreview){
        return urlPreview != null && (!TextUtils.isEmpty(urlPreview.getTitle()) || !TextUtils.isEmpty(urlPreview.getDescription()) || !TextUtils.isEmpty(urlPreview.getImageUrl()));
    }
}
