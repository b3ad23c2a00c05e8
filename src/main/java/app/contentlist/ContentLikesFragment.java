package app.contentlist;

import android.os.Bundle;

/**
 * The liked-users list of one content item opened on its own screen (from a list row's like
 * summary): LikedUsersFragment with the item's id and title as arguments.
 */
public class ContentLikesFragment extends LikedUsersFragment {

    /**
     * These keys must match what LikedUsersFragment reads. This class adds only the factory.
     */
    public static ContentLikesFragment newInstance(String title, int contentId) {
        Bundle bundle = new Bundle();
        bundle.putInt("argument_id", contentId);
        bundle.putString("extra_label", title);
        ContentLikesFragment fragment = new ContentLikesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
