package app.listener;

import android.view.View;

/** A click on a list item: the clicked view and the item position. */
public interface ItemClickListener {
    /**
     * view is the clicked view, so one listener can serve several views in a row.
     */
    void onItemClick(View view, int position);
}
