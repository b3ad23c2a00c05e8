package linkpreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

/**
 * Opens web links from a screen in the browser, remembering the screen's toolbar colour so that
 * the page can be shown in the app's colours. One instance belongs to one screen; it is
 * connected while the screen is shown (ActionHelper.connect/start/attachLinkPreview) and
 * released when it goes away (ActionHelper.detachLinkPreview).
 */
public class LinkPreviewInitializer {

    private static LinkPreviewInitializer shared;

    private Context context;
    private int color = Color.WHITE;
    private boolean connected;

    private LinkPreviewInitializer(Context context) {
        this.context = context;
    }

    public static LinkPreviewInitializer create(Context context) {
        return new LinkPreviewInitializer(context);
    }

    /** The app-wide instance, bound to the given context. */
    public static synchronized LinkPreviewInitializer getInstance(Context context) {
        if (shared == null) {
            shared = new LinkPreviewInitializer(context.getApplicationContext());
        }
        return shared;
    }

    public static LinkPreviewInitializer init(Context context) {
        return getInstance(context);
    }

    public static LinkPreviewInitializer initialize(Context context) {
        return getInstance(context);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(Context context) {
        this.context = context;
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    /** Opens the url in the browser. */
    public void open(String url) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
