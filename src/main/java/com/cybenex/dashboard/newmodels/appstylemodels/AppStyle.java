/*
 * Holds the hub's colour and branding values exactly as Gson reads them from the ui JSON. Each
 * colour stays a plain string, and nothing here parses or checks its format, so the code that
 * paints with it must convert it and cope with bad input. Any key the server leaves out stays
 * null, so every reader needs its own fallback. Fourteen colours have a setter that replaces the
 * parsed value on this instance. The toolbar icon, theme, primary, primary dark, title, subtitle
 * and four sub-menu colours have only getters.
 */
package com.cybenex.dashboard.newmodels.appstylemodels;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Look of the app for this hub (ui): colours as "#rrggbb" strings, logo and label overrides.
 */
public class AppStyle {

    /**
     * Each colour field keeps the raw JSON string under the key named in its annotation; a field
     * can be renamed safely, but changing the annotation value breaks the mapping to the server
     * key.
     */
    @SerializedName("headerColor")
    private String headerColor;

    @SerializedName("headerTextColor")
    private String headerTextColor;

    @SerializedName("iconColor")
    private String iconColor;

    @SerializedName("navigationColor")
    private String navigationColor;

    @SerializedName("navigationTextColor")
    private String navigationTextColor;

    @SerializedName("tabColor")
    private String tabColor;

    @SerializedName("tabTextColor")
    private String tabTextColor;

    @SerializedName("toolbarColor")
    private String toolbarColor;

    @SerializedName("toolbarTextColor")
    private String toolbarTextColor;

    /**
     * Has no setter, so the value parsed from JSON is the only one this object can hold.
     */
    @SerializedName("toolbarIconColor")
    private String toolbarIconColor;

    @SerializedName("badgeColor")
    private String badgeColor;

    @SerializedName("badgeTextColor")
    private String badgeTextColor;

    @SerializedName("linkColor")
    private String linkColor;

    @SerializedName("buttonColor")
    private String buttonColor;

    @SerializedName("buttonTextColor")
    private String buttonTextColor;

    /**
     * From here to the sub-menu colours every field is read-only in this class.
     */
    @SerializedName("themeColor")
    private String themeColor;

    @SerializedName("primaryColor")
    private String primaryColor;

    @SerializedName("primaryDarkColor")
    private String primaryDarkColor;

    @SerializedName("titleColor")
    private String titleColor;

    @SerializedName("subtitleColor")
    private String subtitleColor;

    @SerializedName("subMenuBackgroundColor")
    private String subMenuBackgroundColor;

    @SerializedName("subMenuSelectedColor")
    private String subMenuSelectedColor;

    @SerializedName("subMenuTextColor")
    private String subMenuTextColor;

    @SerializedName("subMenuIconColor")
    private String subMenuIconColor;

    /**
     * Nested object that is null when the server sends no logo, so check getLogo() before reading
     * its URL.
     */
    @SerializedName("logo")
    private AppStyle.Logo logo;

    /**
     * One entry per language; null rather than empty when the key is absent.
     */
    @SerializedName("labels")
    private ArrayList<AppUILabelItem> labels;

    public String getHeaderColor() {
        return headerColor;
    }

    /**
     * Overwrites the parsed value on this instance only and stores the string as given, with no
     * format check; the same holds for the other colour setters.
     */
    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public String getHeaderTextColor() {
        return headerTextColor;
    }

    public void setHeaderTextColor(String headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public String getNavigationColor() {
        return navigationColor;
    }

    public void setNavigationColor(String navigationColor) {
        this.navigationColor = navigationColor;
    }

    public String getNavigationTextColor() {
        return navigationTextColor;
    }

    public void setNavigationTextColor(String navigationTextColor) {
        this.navigationTextColor = navigationTextColor;
    }

    public String getTabColor() {
        return tabColor;
    }

    public void setTabColor(String tabColor) {
        this.tabColor = tabColor;
    }

    public String getTabTextColor() {
        return tabTextColor;
    }

    public void setTabTextColor(String tabTextColor) {
        this.tabTextColor = tabTextColor;
    }

    public String getToolbarColor() {
        return toolbarColor;
    }

    public void setToolbarColor(String toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public String getToolbarTextColor() {
        return toolbarTextColor;
    }

    public void setToolbarTextColor(String toolbarTextColor) {
        this.toolbarTextColor = toolbarTextColor;
    }

    public String getToolbarIconColor() {
        return toolbarIconColor;
    }

    public String getBadgeColor() {
        return badgeColor;
    }

    public void setBadgeColor(String badgeColor) {
        this.badgeColor = badgeColor;
    }

    public String getBadgeTextColor() {
        return badgeTextColor;
    }

    public void setBadgeTextColor(String badgeTextColor) {
        this.badgeTextColor = badgeTextColor;
    }

    public String getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(String linkColor) {
        this.linkColor = linkColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public String getSubMenuBackgroundColor() {
        return subMenuBackgroundColor;
    }

    public String getSubMenuSelectedColor() {
        return subMenuSelectedColor;
    }

    public String getSubMenuTextColor() {
        return subMenuTextColor;
    }

    public String getSubMenuIconColor() {
        return subMenuIconColor;
    }

    public AppStyle.Logo getLogo() {
        return logo;
    }

    /**
     * Returns the stored list itself rather than a copy, so any change a caller makes shows up in
     * this style; may be null.
     */
    public ArrayList<AppUILabelItem> getLabels() {
        return labels;
    }

    /** The hub logo shown in toolbars. */
    public static class Logo {
        /**
         * The logo address exactly as sent; null when the logo object lacks the key.
         */
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

}
