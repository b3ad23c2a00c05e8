// STAND-IN: the builder of Play Services measurement's item message o1_2 (not served by any
// registry); ConfigBuilder only builds it with m().
package app.analytics;

import com.google.android.gms.internal.measurement.o1_2;
import com.google.android.gms.internal.measurement.n2_2;

public final class ItemBuilder2 extends n2_2<o1_2, ItemBuilder2> implements Buildable {
    public ItemBuilder2() {
        super(new o1_2());
    }
}
