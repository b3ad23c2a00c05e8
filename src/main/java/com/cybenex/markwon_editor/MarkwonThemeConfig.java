/*
 * Collects heading colours keyed by level through heading(level).textColor(color) chains. In
 * applyTo, it registers one extra Heading span factory that picks a colour for each heading.
 */
package com.cybenex.markwon_editor;

import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import org.commonmark.node.Heading;

import java.util.LinkedHashMap;
import java.util.Map;

import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.core.CoreProps;

/**
 * Styles the app sets on top of the markwon theme: the text colour of headings, per level (1-6)
 * or for all levels (0).
 */
public class MarkwonThemeConfig {

    public static class Builder {
        private final Map<Integer, Integer> headingColors = new LinkedHashMap<>();

        Builder() {
        }

        public HeadingStyle heading(int level) {
            return new HeadingStyle(this, level);
        }

        void applyTo(@NonNull MarkwonSpansFactory.Builder spans) {
            // With no colours set, nothing is registered, and headings keep only the theme's
            // spans.
            if (headingColors.isEmpty()) {
                return;
            }
            spans.appendFactory(Heading.class, (configuration, props) -> {
                Integer level = CoreProps.HEADING_LEVEL.get(props);
                // A level's own colour wins, or else the level-0 colour is used: with 0 set to
                // grey and 2 to blue, an H2 is blue and an H3 grey; with neither set, null adds no
                // span.
                Integer color = level != null && headingColors.containsKey(level)
                        ? headingColors.get(level) : headingColors.get(0);
                return color != null ? new ForegroundColorSpan(color) : null;
            });
        }
    }

    public static class HeadingStyle {
        private final Builder builder;
        private final int level;

        HeadingStyle(Builder builder, int level) {
            this.builder = builder;
            this.level = level;
        }

        public Builder textColor(int color) {
            // Setting the same level twice keeps the last colour.
            builder.headingColors.put(level, color);
            return builder;
        }
    }
}
