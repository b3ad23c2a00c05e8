package listeners;

/** Taps on a comment row: a tap opens the commenter's profile, a long press offers delete or flag. */
public interface CommentActionListener {

    void onCommentClick(int position);

    void onCommentLongClick(int position);
}
