package transition;

import androidx.core.util.Pair;

/**
 * A shared element for a fragment transition: the view (first) and its transition name (second).
 */
public class ElementPair<F, S> extends Pair<F, S> {

    /**
     * The view goes in first and its transition name in second.
     */
    public ElementPair(F first, S second) {
        super(first, second);
    }
}
