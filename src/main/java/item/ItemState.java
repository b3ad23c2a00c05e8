/*
 * Holds one selectable list item's title, subtitle, key and selection flag, plus the View showing
 * it, through plain getters and setters.
 */
package item;

import android.view.View;

public class ItemState {

    public String title;

    public String subtitle;

    public String key;

    /**
     * A reference to a live View; it is whatever setView last stored and may be null.
     */
    public View view;

    public boolean selected;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getKey() {
        return key;
    }

    public View getView() {
        return view;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSelected(boolean selected) { this.selected = selected; }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(View view) {
        this.view = view;
    }

}
