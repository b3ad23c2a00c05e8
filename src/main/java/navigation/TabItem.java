package navigation;

import android.content.Context;
import android.text.TextUtils;

/**
 * One bottom tab of the dashboard. The id is the tab's feature (0 content/home, 1 social,
 * 2 chat, 3 recognition, 4 notifications); position is where the hub wants it, and the tabs
 * are shown sorted by it. The title is either a text or a string resource.
 */
public class TabItem {

    private final int id;
    private String title;
    private int titleRes;
    private final int icon;
    private final int activeIcon;
    /**
     * 0 until the hub sets it.
     */
    private int position;

    public TabItem(int id, String title, int icon, int activeIcon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.activeIcon = activeIcon;
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
        // A plain title clears the resource, so the text wins.
        this.titleRes = 0;
    }

    public void setTitleRes(int titleRes) {
        // Does not clear the text; a non-zero resource wins over it.
        this.titleRes = titleRes;
    }

    /** The text to show: the resource when one is set, else the plain title. */
    public String getTitle(Context context) {
        // Without a context the plain title is used even when a resource is set.
        if (titleRes != 0 && context != null) {
            return context.getString(titleRes);
        }
        // Never null.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public int getIcon() {
        return icon;
    }

    public int getActiveIcon() {
        return activeIcon;
    }
}
