/*
 * Variant that ScrollerCompat.create returns from API 14 on; it keeps using the inherited
 * OverScroller for every call.
 */
package widget.scroller;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class OverScrollerImplApi14 extends OverScrollerImpl {

    public OverScrollerImplApi14(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
