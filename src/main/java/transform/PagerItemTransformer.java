package transform;

import android.view.View;

import com.omega_r.libs.omegarecyclerview.viewpager.OmegaPagerRecyclerView;

/**
 * Shrinks and fades the pager's side pages: a page one step from the centre is drawn at the given
 * scale and alpha, the centre page at full size, pages in between in proportion.
 */
public class PagerItemTransformer implements OmegaPagerRecyclerView.ItemTransformer {

    private final float minScale;
    private final float minAlpha;

    /**
     * Built through Builder. A value of 1 leaves that property unchanged.
     */
    private PagerItemTransformer(float minScale, float minAlpha) {
        this.minScale = minScale;
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformItem(View item, float position) {
        // Clamped to 1, so pages farther than one step stay at the minimum. Example: minScale 0.8,
        // position 0.5, scale 0.9.
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - minScale) * distance;
        item.setScaleX(scale);
        item.setScaleY(scale);
        item.setAlpha(1f - (1f - minAlpha) * distance);
    }

    public static class Builder {

        /**
         * With the defaults of 1 no page is changed.
         */
        private float scale = 1f;
        private float alpha = 1f;

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder alpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public PagerItemTransformer build() {
            return new PagerItemTransformer(scale, alpha);
        }
    }
}
