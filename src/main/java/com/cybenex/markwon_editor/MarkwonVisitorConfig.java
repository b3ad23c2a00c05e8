package com.cybenex.markwon_editor;

import androidx.annotation.NonNull;

import org.commonmark.node.Node;

import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.SpanFactory;

/**
 * Which spans each markdown node gets.
 */
public class MarkwonVisitorConfig {

    public static class Builder {
        private final MarkwonSpansFactory.Builder spans;

        /**
         * Package-private: MarkwonConfigurator creates it around the span factory builder it is
         * configuring.
         */
        Builder(@NonNull MarkwonSpansFactory.Builder spans) {
            this.spans = spans;
        }

        /** The node gets only this factory's spans (replacing the default). */
        public <N extends Node> Builder addNodeFactory(@NonNull Class<N> node, @NonNull SpanFactory factory) {
            spans.setFactory(node, factory);
            // Returns the builder so calls can be chained.
            return this;
        }

        /** The node gets this factory's spans in addition to the existing ones. */
        public <N extends Node> Builder appendNodeFactory(@NonNull Class<N> node, @NonNull SpanFactory factory) {
            spans.appendFactory(node, factory);
            return this;
        }
    }
}
