/*
 * Write-only Gson request body for a search: callers fill it through setters and the serializer
 * turns each field into its JSON key.
 */
package com.cybenex.dashboard.newmodels;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Body of unifiedfeed/search.
 */
public class GlobalSearchRequestModel {

    @SerializedName("searchText")
    private String searchText;

    /**
     * Primitive ints are always serialized, as 0 when unset, while a default Gson instance leaves
     * out the boxed tabId and tabFilterId when they are null.
     */
    @SerializedName("page")
    private int page;

    @SerializedName("tabId")
    private Integer tabId;

    @SerializedName("tabFilterId")
    private Integer tabFilterId;

    @SerializedName("typeToOpenScreen")
    private int typeToOpenScreen;

    @SerializedName("socialChannelId")
    private int socialChannelId;

    /**
     * Stored by reference, so changing the list after setCategories and before serialization
     * changes what is sent.
     */
    @SerializedName("categories")
    private ArrayList<Integer> categories;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTabId(Integer tabId) {
        this.tabId = tabId;
    }

    public void setTabFilterId(Integer tabFilterId) {
        this.tabFilterId = tabFilterId;
    }

    public void setTypeToOpenScreen(int typeToOpenScreen) {
        this.typeToOpenScreen = typeToOpenScreen;
    }

    public void setSocialChannelId(int socialChannelId) {
        this.socialChannelId = socialChannelId;
    }

    public void setCategories(ArrayList<Integer> categories) {
        this.categories = categories;
    }

}
