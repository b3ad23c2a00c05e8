package ui;

import android.content.Context;
import android.graphics.Typeface;

import com.cybenex.util.FontConfig;

/**
 * Hands out the app's text typeface (the family FontConfig names), created once and shared.
 */
public class TypefaceHelper {

    private static TypefaceHelper instance;
    private Typeface typeface;

    /**
     * Synchronized so that only one instance is made.
     */
    public static synchronized TypefaceHelper getInstance() {
        if (instance == null) {
            instance = new TypefaceHelper();
        }
        return instance;
    }

    /**
     * The context is not used. The typeface is created on the first call and the same one is
     * returned afterwards.
     */
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.create(FontConfig.getFontFamily(), Typeface.NORMAL);
        }
        return typeface;
    }
}
