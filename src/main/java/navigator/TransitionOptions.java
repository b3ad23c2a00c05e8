package navigator;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import transition.ElementPair;

/**
 * How the fragment navigator carries out one navigation: whether the new fragment goes on the
 * tab's stack (so back returns to the one below) and which views it shares with the screen it
 * replaces. Built with TransitionOptions.Companion.newBuilder().
 */
public class TransitionOptions {

    /**
     * Single shared instance, so calls read as TransitionOptions.Companion.newBuilder().
     */
    public static final Companion Companion = new Companion();

    private final boolean addToBackStack;
    private final List<ElementPair<View, String>> sharedElements;

    private TransitionOptions(Builder builder) {
        this.addToBackStack = builder.addToBackStack;
        // Copied and made read-only, so later calls on the builder never change options already
        // built.
        this.sharedElements = Collections.unmodifiableList(new ArrayList<>(builder.sharedElements));
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public List<ElementPair<View, String>> getSharedElements() {
        return sharedElements;
    }

    /**
     * Only exists to host newBuilder(); its constructor is private, so Companion is the one
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Builder newBuilder() {
            return new Builder();
        }
    }

    public static final class Builder {
        /**
         * Defaults to false, so the new fragment replaces the top of the stack unless this is set.
         */
        private boolean addToBackStack;
        private final List<ElementPair<View, String>> sharedElements = new ArrayList<>();

        private Builder() {
        }

        public Builder setAddToBackStack(boolean addToBackStack) {
            this.addToBackStack = addToBackStack;
            return this;
        }

        public Builder addSharedElement(ElementPair<View, String> element) {
            // A null pair, or one with a null view or name, is dropped without error, so the built
            // list never holds nulls.
            if (element != null && element.first != null && element.second != null) {
                sharedElements.add(element);
            }
            return this;
        }

        public TransitionOptions build() {
            return new TransitionOptions(this);
        }
    }
}
