/*
 * Forwards each tab switch to the wrapped listener's onSelect with the same position and
 * transition options, and does nothing when the listener is null.
 */
package adapters;

import navigator.FragmentNavigator;
import navigator.SelectionListener;
import navigator.TransitionOptions;

/**
 * Lets a plain SelectionListener serve as the navigator's selection handler.
 */
public class ListenerAdapter implements FragmentNavigator.SelectionHandler {

    private final SelectionListener listener;

    public ListenerAdapter(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTabSwitched(int position, TransitionOptions transitionOptions) {
        if (listener != null) {
            listener.onSelect(position, transitionOptions);
        }
    }
}
