/*
 * Holds a fixed set of colours, a UI style and a title, made by a Builder and passed between
 * picker screens as a Parcelable. The Builder has no setters for the style or the navigation bar
 * colour, so a built instance always uses STYLE_DARK and a black navigation bar. A button colour
 * left at 0 is replaced by the toolbar colour when the instance is built. The Parcel constructor
 * reads fields in the order writeToParcel writes them.
 */
package com.cybenex.hemediapicker.album.api.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Colours and title of a picker screen, handed to each picker activity as the KEY_INPUT_WIDGET
 * extra. Style 2 (dark bars, light icons) is the default; style 1 asks for a light status bar.
 */
public class Widget implements Parcelable {

    public static final int STYLE_LIGHT = 1;
    public static final int STYLE_DARK = 2;

    private final int uiStyle;
    private final int statusBarColor;
    private final int toolBarColor;
    private final int navigationBarColor;
    private final int toolbarTextColor;
    private final int buttonColor;
    private final String title;

    private Widget(Builder builder) {
        uiStyle = builder.uiStyle;
        statusBarColor = builder.statusBarColor;
        toolBarColor = builder.toolBarColor;
        navigationBarColor = builder.navigationBarColor;
        toolbarTextColor = builder.toolbarTextColor;
        // Zero stands for "not set", so the button falls back to the toolbar colour.
        buttonColor = builder.buttonColor != 0 ? builder.buttonColor : builder.toolBarColor;
        title = builder.title;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getUiStyle() { return uiStyle; }
    public int getStatusBarColor() { return statusBarColor; }
    public int getToolBarColor() { return toolBarColor; }
    /** The accent colour of the screen, which is the toolbar colour. */
    public int getThemeColor() { return toolBarColor; }
    public int getNavigationBarColor() { return navigationBarColor; }
    public int getTitleColor() { return toolbarTextColor; }
    /** Icons in the toolbar menu are drawn in the toolbar text colour. */
    public int getMenuIconColor() { return toolbarTextColor; }
    public int getButtonColor() { return buttonColor; }
    public String getTitle() { return title; }

    public static class Builder {
        private int uiStyle = STYLE_DARK;
        /**
         * The status bar and the toolbar start from the same preset colour; their setters change
         * each one separately.
         */
        private int statusBarColor = Color.parseColor("#1e88e5");
        private int toolBarColor = Color.parseColor("#1e88e5");
        private int navigationBarColor = Color.BLACK;
        private int toolbarTextColor = Color.WHITE;
        /**
         * Left at 0 unless setButtonColor is called; the Widget constructor resolves the 0.
         */
        private int buttonColor;
        private String title;

        public Builder title(String title) { this.title = title; return this; }
        /**
         * Each set-prefixed method forwards to its short form, so either naming works in a call
         * chain.
         */
        public Builder setTitle(String title) { return title(title); }
        public Builder statusBarColor(int color) { this.statusBarColor = color; return this; }
        public Builder setStatusBarColor(int color) { return statusBarColor(color); }
        public Builder toolBarColor(int color) { this.toolBarColor = color; return this; }
        public Builder setToolBarColor(int color) { return toolBarColor(color); }
        public Builder toolbarTextColor(int color) { this.toolbarTextColor = color; return this; }
        public Builder setButtonColor(int color) { this.buttonColor = color; return this; }

        public Widget build() {
            return new Widget(this);
        }
    }

    /**
     * buttonColor was resolved before it was written, so the zero fallback is not needed on read.
     */
    protected Widget(Parcel in) {
        uiStyle = in.readInt();
        statusBarColor = in.readInt();
        toolBarColor = in.readInt();
        navigationBarColor = in.readInt();
        toolbarTextColor = in.readInt();
        buttonColor = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uiStyle);
        dest.writeInt(statusBarColor);
        dest.writeInt(toolBarColor);
        dest.writeInt(navigationBarColor);
        dest.writeInt(toolbarTextColor);
        dest.writeInt(buttonColor);
        // writeString accepts a null title, and readString gives it back as null.
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Widget> CREATOR = new Creator<Widget>() {
        @Override
        public Widget createFromParcel(Parcel in) {
            return new Widget(in);
        }

        @Override
        public Widget[] newArray(int size) {
            return new Widget[size];
        }
    };
}
