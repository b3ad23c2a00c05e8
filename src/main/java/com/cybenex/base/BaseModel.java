package com.cybenex.base;

import com.cybenex.dashboard.newmodels.Sort;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Envelope of every API response: a success flag, a message (and an error text when it failed),
 * the payload in data, and paging information under meta/pagination.
 *
 * @param <T> the payload type
 */
public class BaseModel<T> {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error")
    private String error;

    @SerializedName("data")
    private T data;

    @SerializedName("meta")
    private Pagination meta;

    @SerializedName("pagination")
    private Pagination pagination;

    @SerializedName("sort")
    private ArrayList<Sort> sortList;

    /** True when the server is still refreshing this list and the client should ask again. */
    @SerializedName("refreshing")
    private boolean refreshing;

    public BaseModel() {
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isSuccessful() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The server's error text, or the message when no separate error text was sent. */
    public String getError() {
        // Falls back to the message when no error text was sent, so this can return text even
        // while hasError() is false.
        return error != null ? error : message;
    }

    public String getErrorMessage() {
        return getError();
    }

    /**
     * Looks only at the error field. A failed response that carries just a message gives false
     * here, although getError() still returns that message.
     */
    public boolean hasError() {
        return error != null && !error.isEmpty();
    }

    public boolean hasMessage() {
        return message != null && !message.isEmpty();
    }

    /** Data is present; for a list, it holds at least one item. */
    public boolean hasData() {
        // An empty list counts as no data. Any payload that is not a Collection only has to be
        // non-null, so an empty string counts as data.
        return data != null && !(data instanceof Collection && ((Collection<?>) data).isEmpty());
    }

    public ArrayList<Sort> getSortList() {
        return sortList;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Pagination getMeta() {
        // Prefers meta, while getPagination() prefers pagination. The two differ only when the
        // server sends both blocks.
        return meta != null ? meta : pagination;
    }

    public void setMeta(Pagination meta) {
        this.meta = meta;
    }

    public Pagination getPagination() {
        // getPageInfo() and getPaging() both go through here. Null only when neither meta nor
        // pagination was sent.
        return pagination != null ? pagination : meta;
    }

    public Pagination getPageInfo() {
        return getPagination();
    }

    public Pagination getPaging() {
        return getPagination();
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Paging information of a list response.
     */
    public static class Pagination {

        /**
         * Any field missing from the JSON keeps its default: 0 for numbers, false for has_more.
         */
        @SerializedName("page")
        private int page;

        @SerializedName("offset")
        private int offset;

        @SerializedName("limit")
        private int limit;

        @SerializedName("total_count")
        private int totalCount;

        @SerializedName("has_more")
        private boolean hasMore;

        @SerializedName("position")
        private int position;

        public int getPage() {
            return page;
        }

        public int getOffset() {
            return offset;
        }

        public int getLimit() {
            return limit;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getPosition() {
            return position;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        public boolean hasNext() {
            return hasMore;
        }

        public boolean hasNextPage() {
            return hasMore;
        }

        public boolean hasMoreData() {
            return hasMore;
        }
    }
}
