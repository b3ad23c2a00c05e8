package app.util;

import android.content.Context;
import android.graphics.Typeface;

import com.cybenex.util.Utilities;

/**
 * The app's light title font (assets/fonts/roboto_light.ttf), loaded once and shared; the
 * platform default when the asset cannot be read.
 */
public class TypefaceProvider {

    public static final String FONT_PATH = "fonts/roboto_light.ttf";

    private static TypefaceProvider instance;
    private Typeface typeface;

    public static synchronized TypefaceProvider getInstance() {
        if (instance == null) {
            instance = new TypefaceProvider();
        }
        return instance;
    }

    /**
     * Synchronized so the asset is read once. The context of the first call is used, and the
     * result is kept for the life of the process.
     */
    public synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                Utilities.Log(e);
                // The fallback is cached too, so a read that fails is not retried.
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
