/*
 * Pairs a menu id with its badge number as Gson reads them; both stay zero when a key is missing.
 */
package com.cybenex.dashboard.newmodels.menumodels;

import com.google.gson.annotations.SerializedName;

/**
 * Badge count of one menu entry (menu/badges).
 */
public class AppMenuBadgeCount {

    @SerializedName("menuId")
    private int menuId;

    @SerializedName("count")
    private int count;

    public int getMenuId() {
        return menuId;
    }

    public int getCount() {
        return count;
    }

}
