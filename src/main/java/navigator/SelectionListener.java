package navigator;

/**
 * Told when the fragment navigator switches to another tab by itself (for example on back),
 * so the tab bar can follow.
 */
public interface SelectionListener {
    /**
     * position is the tab now shown; transitionOptions describes how the switch was carried out.
     */
    void onSelect(int position, TransitionOptions transitionOptions);
}
