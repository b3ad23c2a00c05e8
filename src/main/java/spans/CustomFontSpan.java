package spans;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text with a font from the app's assets (for example "fonts/roboto_light.ttf").
 * A font that cannot be loaded leaves the text in its current typeface.
 */
public class CustomFontSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    /**
     * createFromAsset throws for a missing or unreadable asset. The asset is read on each
     * construction, so reuse a span rather than building one per use.
     */
    public CustomFontSpan(Context context, String assetPath) {
        Typeface loaded;
        try {
            loaded = Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (RuntimeException e) {
            loaded = null;
        }
        this.typeface = loaded;
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }
}
