package app.decoration;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given width and height between grid cells; the colour is kept for callers
 * that draw the gap, 0 meaning transparent.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int color;
    private final int width;
    private final int height;

    public SpacingDecoration(int color, int width, int height) {
        this.color = color == 0 ? Color.TRANSPARENT : color;
        this.width = width;
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) spanCount = ((GridLayoutManager) manager).getSpanCount();
        if (position < 0) return;
        int column = position % spanCount;
        // Each cell gives up an equal share of the gaps on its row.
        outRect.left = column * width / spanCount;
        outRect.right = width - (column + 1) * width / spanCount;
        outRect.bottom = height;
    }
}
