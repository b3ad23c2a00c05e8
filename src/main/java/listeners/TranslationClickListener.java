package listeners;

/**
 * Taps on the "see translation" label of a post text. The view calls onTranslateClicked and then
 * onTranslationRequested.
 */
public interface TranslationClickListener {

    /** The label was tapped (the post is marked as seen). */
    void onTranslateClicked();

    /** Show the translation, fetching it first when there is none, or go back to the original. */
    void onTranslationRequested();
}
