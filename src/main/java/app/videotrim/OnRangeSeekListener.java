/*
 * Callbacks for the start, drag, end and stop of a RangeSeekBarView seek, each passing the view,
 * minMax and the new time.
 */
package app.videotrim;

import com.cybenex.hemediapicker.videotrimmer.view.RangeSeekBarView;

public interface OnRangeSeekListener {
    void onRangeSeekStart(RangeSeekBarView view, int minMax, float newTime);

    void onRangeSeekEnd(RangeSeekBarView view, int minMax, float newTime);

    void onRangeSeekDrag(RangeSeekBarView view, int minMax, float newTime);

    void onRangeSeekStop(RangeSeekBarView view, int minMax, float newTime);
}
