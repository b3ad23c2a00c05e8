/*
 * Abstract RecyclerView item decoration type that adds no behaviour of its own.
 */
package app.decoration;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseDecoration extends RecyclerView.ItemDecoration {
}
