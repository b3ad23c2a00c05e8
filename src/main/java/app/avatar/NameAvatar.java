package app.avatar;

/**
 * The name an avatar stands for (describes the picture when it is loaded).
 */
public class NameAvatar {

    private final String name;

    public NameAvatar(String name) {
        // A null name becomes empty and surrounding spaces are trimmed, so getName never returns
        // null.
        this.name = name != null ? name.trim() : "";
    }

    public String getName() {
        return name;
    }
}
