package com.cybenex.content.new_models.Request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a content or recognition post (POST content / POST recognition). HEPostStory and
 * HEPostRecognition fill it; the fields are the ones a Content is read back with.
 */
public class ContentPostRequest {

    /**
     * Boxed so an unset value stays null rather than 0. There is no setter, so this class never
     * fills it.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Boxed like id: null until setRecognitionTypeId is called, never a default 0.
     */
    @SerializedName("recognitionTypeId")
    @Expose
    private Integer recognitionTypeId;

    /**
     * Ids of the users the post names. Kept as the list passed in; later changes to that list show
     * in the request.
     */
    @SerializedName("users")
    @Expose
    private List<Integer> users;

    @SerializedName("categoryIds")
    @Expose
    private List<Integer> categoryIds;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRecognitionTypeId(Integer recognitionTypeId) {
        this.recognitionTypeId = recognitionTypeId;
    }

    public void setUsers(List<Integer> users) {
        this.users = users;
    }

    public void setCategoryIds(List<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }
}
