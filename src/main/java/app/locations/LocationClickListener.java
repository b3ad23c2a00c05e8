package app.locations;

import com.cybenex.location.new_models.Location;

/**
 * Told when a location row is tapped: its position, the location, and whether the list
 * highlights the selected row (pick mode).
 */
public interface LocationClickListener {
    /**
     * highlightSelected false means a plain browse tap, with no row to mark.
     */
    void onItemClick(int position, Location location, boolean highlightSelected);
}
