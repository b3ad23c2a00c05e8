/*
 * Sets each pager item's scale from its offset to the centre. Instances come only from the
 * Builder, since the constructor is private; the defaults are 1 and 0.8.
 */
package decorations;

import android.view.View;

import com.omega_r.libs.omegarecyclerview.viewpager.OmegaPagerRecyclerView;

/**
 * Carousel look for a pager: the centred page is drawn at the maximum scale, pages further out
 * shrink towards the minimum scale.
 */
public class CarouselTransformer implements OmegaPagerRecyclerView.ItemTransformer {

    private final float maxScale;
    private final float minScale;

    private CarouselTransformer(float maxScale, float minScale) {
        this.maxScale = maxScale;
        this.minScale = minScale;
    }

    @Override
    public void transformItem(View item, float position) {
        // The offset is capped at 1, so every page one or more positions away gets the minimum
        // scale. For example, position -0.5 with the defaults gives 1 - 0.2 * 0.5 = 0.9.
        float distance = Math.min(1f, Math.abs(position));
        float scale = maxScale - (maxScale - minScale) * distance;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private float maxScale = 1f;
        private float minScale = 0.8f;

        public Builder setMaxScale(float maxScale) {
            this.maxScale = maxScale;
            return this;
        }

        public Builder setMinScale(float minScale) {
            this.minScale = minScale;
            return this;
        }

        public CarouselTransformer build() {
            return new CarouselTransformer(maxScale, minScale);
        }
    }
}
