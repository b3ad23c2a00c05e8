package com.cybenex.socialfeed.models;

import com.cybenex.socialfeed.mentions.Mentionable;

/**
 * A user that can be mentioned: the shown name, the user name, the user id and the image URL.
 */
public class Person implements Mentionable {

    private final String name;
    private final String userName;
    private final int userId;
    private final String imageUrl;

    public Person(String name, String userName, int userId, String imageUrl) {
        this.name = name;
        this.userName = userName;
        this.userId = userId;
        this.imageUrl = imageUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * A mention shows the display name, not the user name.
     */
    @Override
    public String getDisplayText() {
        return name;
    }

    /**
     * The mention id is the user id whatever the display mode, so a person is mentioned the same
     * way in every mode.
     */
    @Override
    public int getMentionId(DisplayMode mode) {
        return userId;
    }
}
