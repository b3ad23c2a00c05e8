package navigator;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import transition.ElementPair;

/**
 * Keeps one stack of fragments per bottom tab in a single container. Switching tabs hides the
 * current tab's top fragment and shows (or creates, through the FragmentProvider) the other
 * tab's; navigate pushes onto the current tab's stack; back pops that stack, then returns to the
 * tab shown before (when back stack handling is on). The stacks are kept by fragment tag, so
 * saveState/restoreState bring them back after the activity is recreated.
 */
public class FragmentNavigator {

    /** Supplies the root fragment of each tab. */
    public interface FragmentProvider {
        /**
         * Must return a fragment not yet added; the navigator adds it under its own tag.
         */
        Fragment getFragmentAt(int position);

        int getContainerCount();
    }

    /** Told which fragment is shown after a tab switch or a push/pop. */
    public interface FragmentListener {
        void onFragmentSelected(Fragment fragment, int position);

        void onFragmentTransition(Fragment fragment, TransitionCallback transitionCallback);
    }

    /** Told when the navigator itself switches tab (back to the previous tab). */
    public interface SelectionHandler {
        void onTabSwitched(int position, TransitionOptions transitionOptions);
    }

    /** Kind of change within a tab's stack. */
    public enum TransitionCallback {
        PUSH, POP, RESET
    }

    private static final String KEY_CURRENT = "navigator_current_tab";
    private static final String KEY_COUNT = "navigator_tab_count";
    private static final String KEY_STACK = "navigator_stack_";
    private static final String KEY_HISTORY = "navigator_history";
    private static final String KEY_SERIAL = "navigator_serial";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private FragmentListener navigationListener;
    private FragmentProvider fragmentProvider;
    private ErrorListener errorListener;
    private SelectionHandler selectionHandler;
    /**
     * Never null: setDefaultTransition ignores null.
     */
    private TransitionOptions defaultTransition = TransitionOptions.Companion.newBuilder().build();
    private boolean backStackEnabled;
    private int startPosition = -1;

    /**
     * One tag list per tab, root first and the shown fragment last.
     */
    private final List<ArrayList<String>> stacks = new ArrayList<>();
    /**
     * Tabs in the order last shown, each at most once, with the current tab last.
     */
    private final ArrayList<Integer> history = new ArrayList<>();
    private int currentPosition = -1;
    /**
     * Grows with every tag made and is saved, so restored tags never clash with new ones.
     */
    private int serial;

    public FragmentNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setNavigationListener(FragmentListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setFragmentProvider(FragmentProvider fragmentProvider) {
        this.fragmentProvider = fragmentProvider;
    }

    public void setBackStackEnabled(boolean backStackEnabled) {
        this.backStackEnabled = backStackEnabled;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setDefaultTransition(TransitionOptions defaultTransition) {
        if (defaultTransition != null) {
            this.defaultTransition = defaultTransition;
        }
    }

    /** The tab shown first when neither saved state nor restoreState names one. */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setSelectionHandler(SelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    /**
     * Builds the tabs for the provider's current count. With saved navigator state the stacks and
     * the shown tab come back from it; otherwise the given position (or, when that is not a tab,
     * the start position) is shown, and the selection handler is told so the tab bar follows.
     * Called again with the same tab count, it keeps what is shown.
     */
    public void restoreState(int position, Bundle savedInstanceState) {
        int count = fragmentProvider != null ? fragmentProvider.getContainerCount() : 0;
        if (count <= 0) {
            return;
        }
        // Already built for this tab count; a different count rebuilds everything.
        if (currentPosition >= 0 && stacks.size() == count) {
            return;
        }
        // Fragments from an earlier build are removed before the stacks are rebuilt.
        clearAll();
        for (int i = 0; i < count; i++) {
            stacks.add(new ArrayList<String>());
        }
        int selected = position >= 0 && position < count ? position : startPosition;
        // Saved state is only used when it was saved with the same tab count.
        if (savedInstanceState != null && savedInstanceState.getInt(KEY_COUNT, -1) == count) {
            serial = savedInstanceState.getInt(KEY_SERIAL, 0);
            for (int i = 0; i < count; i++) {
                ArrayList<String> tags = savedInstanceState.getStringArrayList(KEY_STACK + i);
                if (tags != null) {
                    for (String tag : tags) {
                        // Tags whose fragments the manager did not restore are dropped.
                        if (fragmentManager.findFragmentByTag(tag) != null) {
                            stacks.get(i).add(tag);
                        }
                    }
                }
            }
            ArrayList<Integer> savedHistory = savedInstanceState.getIntegerArrayList(KEY_HISTORY);
            if (savedHistory != null) {
                for (Integer tab : savedHistory) {
                    // History entries for tabs beyond the count are dropped.
                    if (tab != null && tab < count) {
                        history.add(tab);
                    }
                }
            }
            // The saved tab wins over the position argument.
            selected = savedInstanceState.getInt(KEY_CURRENT, selected);
        }
        // Position 5 with 4 tabs and no start position ends here at tab 0.
        if (selected < 0 || selected >= count) {
            selected = 0;
        }
        // Other roots are added hidden first; switchTab then adds or shows the selected tab.
        addRootsHidden(selected);
        switchTab(selected, defaultTransition, true);
        // No tab tap caused this, so the tab bar is told.
        if (selectionHandler != null) {
            selectionHandler.onTabSwitched(selected, defaultTransition);
        }
    }

    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putInt(KEY_CURRENT, currentPosition);
        // Saved so restoreState can reject state made for another tab count.
        outState.putInt(KEY_COUNT, stacks.size());
        outState.putInt(KEY_SERIAL, serial);
        outState.putIntegerArrayList(KEY_HISTORY, new ArrayList<>(history));
        for (int i = 0; i < stacks.size(); i++) {
            outState.putStringArrayList(KEY_STACK + i, new ArrayList<>(stacks.get(i)));
        }
    }

    public void selectTab(int position) {
        // Throws instead of ignoring; before restoreState there are no tabs, so every position
        // throws.
        if (position < 0 || position >= stacks.size()) {
            throw new IndexOutOfBoundsException("No tab at " + position);
        }
        // Selecting the shown tab does nothing here; reselect takes it back to its root.
        switchTab(position, defaultTransition, false);
    }

    /** Selecting the shown tab again takes it back to its root fragment. */
    public void reselect() {
        if (currentPosition < 0) {
            return;
        }
        ArrayList<String> stack = stacks.get(currentPosition);
        if (stack.size() <= 1) {
            return;
        }
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Pops everything above the root in one transaction; tags go even when their fragment
            // is gone.
            while (stack.size() > 1) {
                Fragment top = fragmentManager.findFragmentByTag(stack.remove(stack.size() - 1));
                if (top != null) {
                    transaction.remove(top);
                }
            }
            Fragment root = fragmentManager.findFragmentByTag(stack.get(0));
            if (root != null) {
                transaction.show(root);
            }
            // commitNow finishes before returning, so the stacks and the fragment manager agree;
            // after state is saved it throws, and that is reported.
            transaction.commitNow();
            notifyTransition(root, TransitionCallback.RESET);
        } catch (Exception e) {
            reportError("reselect failed", e);
        }
    }

    /** Shows the fragment on top of the current tab, sharing the given views with it. */
    public void navigate(Fragment fragment, TransitionOptions options) {
        // Nothing happens before a tab is shown.
        if (fragment == null || currentPosition < 0) {
            return;
        }
        TransitionOptions transition = options != null ? options : defaultTransition;
        try {
            ArrayList<String> stack = stacks.get(currentPosition);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Shared element transitions between fragments need reordering allowed.
            transaction.setReorderingAllowed(true);
            for (ElementPair<View, String> pair : transition.getSharedElements()) {
                transaction.addSharedElement(pair.first, pair.second);
            }
            Fragment current = getCurrentFragment();
            if (current != null) {
                // With back stack the current fragment is hidden and kept below; without it, it is
                // replaced, so back skips it.
                if (transition.isAddToBackStack()) {
                    transaction.hide(current);
                } else {
                    transaction.remove(current);
                    // The depth stays the same: [root, A] plus B gives [root, B]; from [root]
                    // alone, B becomes the new root.
                    stack.remove(stack.size() - 1);
                }
            }
            String tag = newTag(currentPosition);
            transaction.add(containerId, fragment, tag);
            stack.add(tag);
            transaction.commitNow();
            notifyTransition(fragment, TransitionCallback.PUSH);
        } catch (Exception e) {
            reportError("navigate failed", e);
        }
    }

    public Fragment getCurrentFragment() {
        if (currentPosition < 0 || currentPosition >= stacks.size()) {
            return null;
        }
        ArrayList<String> stack = stacks.get(currentPosition);
        // Null when the stack is empty or its top tag names no fragment.
        return stack.isEmpty() ? null : fragmentManager.findFragmentByTag(stack.get(stack.size() - 1));
    }

    /**
     * Pops the current tab's stack; at a tab's root, returns to the tab shown before it when back
     * stack handling is on. False when there is nothing to go back to.
     */
    public boolean handleBack() {
        if (currentPosition < 0) {
            return false;
        }
        ArrayList<String> stack = stacks.get(currentPosition);
        if (stack.size() > 1) {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment top = fragmentManager.findFragmentByTag(stack.remove(stack.size() - 1));
                if (top != null) {
                    transaction.remove(top);
                }
                Fragment below = fragmentManager.findFragmentByTag(stack.get(stack.size() - 1));
                if (below != null) {
                    transaction.show(below);
                }
                transaction.commitNow();
                notifyTransition(below, TransitionCallback.POP);
                return true;
            } catch (Exception e) {
                reportError("back failed", e);
                return false;
            }
        }
        // The last history entry is the current tab, so a single entry means there is nowhere to
        // go.
        if (backStackEnabled && history.size() > 1) {
            history.remove(history.size() - 1);
            // The previous tab is taken out too, since switchTab adds it back at the end: [0, 2,
            // 1] becomes [0, 2].
            int previous = history.remove(history.size() - 1);
            switchTab(previous, defaultTransition, false);
            if (selectionHandler != null) {
                selectionHandler.onTabSwitched(previous, defaultTransition);
            }
            return true;
        }
        return false;
    }

    private void switchTab(int position, TransitionOptions options, boolean force) {
        // force lets restoreState run the switch even for the tab already current.
        if (position == currentPosition && !force) {
            return;
        }
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment current = getCurrentFragment();
            if (current != null && position != currentPosition) {
                transaction.hide(current);
            }
            ArrayList<String> stack = stacks.get(position);
            Fragment target = stack.isEmpty() ? null : fragmentManager.findFragmentByTag(stack.get(stack.size() - 1));
            // An empty stack or a lost top fragment restarts the tab at a fresh root from the
            // provider.
            if (target == null) {
                stack.clear();
                target = fragmentProvider.getFragmentAt(position);
                String tag = newTag(position);
                transaction.add(containerId, target, tag);
                stack.add(tag);
            } else {
                transaction.show(target);
            }
            transaction.commitNow();
            // Set only after the commit, so a failed switch leaves the current tab unchanged.
            currentPosition = position;
            // Removes the value, not the index, keeping each tab once with the current one last.
            history.remove(Integer.valueOf(position));
            history.add(position);
            if (navigationListener != null) {
                navigationListener.onFragmentSelected(target, position);
            }
        } catch (Exception e) {
            reportError("tab switch failed", e);
        }
    }

    /**
     * Adds every other tab's root at once, hidden, so that showing a tab later reaches it as
     * onHiddenChanged(false): the tab fragments load their lists there.
     */
    private void addRootsHidden(int selected) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < stacks.size(); i++) {
                if (i != selected && stacks.get(i).isEmpty()) {
                    Fragment root = fragmentProvider.getFragmentAt(i);
                    String tag = newTag(i);
                    // Added and hidden in one transaction, so these roots never show.
                    transaction.add(containerId, root, tag).hide(root);
                    stacks.get(i).add(tag);
                }
            }
            transaction.commitNow();
        } catch (Exception e) {
            reportError("adding the tabs failed", e);
        }
    }

    private void clearAll() {
        // Every fragment named in the stacks is removed; the lists are reset even if that fails.
        if (!stacks.isEmpty()) {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (ArrayList<String> stack : stacks) {
                    for (String tag : stack) {
                        Fragment fragment = fragmentManager.findFragmentByTag(tag);
                        if (fragment != null) {
                            transaction.remove(fragment);
                        }
                    }
                }
                transaction.commitNow();
            } catch (Exception e) {
                reportError("clear failed", e);
            }
        }
        stacks.clear();
        history.clear();
        currentPosition = -1;
    }

    private String newTag(int position) {
        // Tags look like navigator_2_7: tab, then serial.
        serial++;
        return "navigator_" + position + "_" + serial;
    }

    private void notifyTransition(Fragment fragment, TransitionCallback kind) {
        if (navigationListener != null && fragment != null) {
            navigationListener.onFragmentTransition(fragment, kind);
        }
    }

    private void reportError(String message, Throwable throwable) {
        if (errorListener != null) {
            errorListener.onError(message, throwable);
        }
    }
}
