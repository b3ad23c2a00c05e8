package decorations;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Thin horizontal line between the rows of a vertical list (the theme's list divider).
 */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context) {
        // VERTICAL means the rows are stacked top to bottom, so the lines are horizontal.
        super(context, VERTICAL);
    }
}
