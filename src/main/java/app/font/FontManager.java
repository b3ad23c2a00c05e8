package app.font;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Hands out one Typeface per font family, created on first use and reused afterwards. */
public final class FontManager {

    private static final FontManager INSTANCE = new FontManager();

    private final Map<String, Typeface> typefaces = new HashMap<>();

    private FontManager() {
    }

    public static FontManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads asking for a new family do not both create and store it. Every
     * later call returns the cached object.
     */
    public synchronized Typeface getTypeface(String family) {
        Typeface typeface = typefaces.get(family);
        if (typeface == null) {
            typeface = Typeface.create(family, Typeface.NORMAL);
            typefaces.put(family, typeface);
        }
        return typeface;
    }
}
