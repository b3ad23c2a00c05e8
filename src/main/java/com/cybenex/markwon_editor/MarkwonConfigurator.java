package com.cybenex.markwon_editor;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonSpansFactory;

/**
 * Markwon plugin base of the app: subclasses set node span factories through
 * configureVisitor(MarkwonVisitorConfig.Builder) and heading styles through
 * configureTheme(MarkwonThemeConfig.Builder); both are applied to the span factories.
 */
public abstract class MarkwonConfigurator extends AbstractMarkwonPlugin {

    /**
     * Empty by default, so subclasses override only the hooks they need.
     */
    public void configureVisitor(@NonNull MarkwonVisitorConfig.Builder builder) {
    }

    public void configureTheme(@NonNull MarkwonThemeConfig.Builder builder) {
    }

    @Override
    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
        // Visitor factories go first, so a Heading factory set there does not discard the colour
        // factory the theme appends afterwards.
        configureVisitor(new MarkwonVisitorConfig.Builder(builder));
        MarkwonThemeConfig.Builder theme = new MarkwonThemeConfig.Builder();
        configureTheme(theme);
        theme.applyTo(builder);
    }
}
