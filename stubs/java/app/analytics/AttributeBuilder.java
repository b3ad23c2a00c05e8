// STAND-IN: the builder of Play Services measurement's attribute message u1_2 (not served by any
// registry); ConfigBuilder only builds it with m().
package app.analytics;

import com.google.android.gms.internal.measurement.u1_2;
import com.google.android.gms.internal.measurement.n2_2;

public final class AttributeBuilder extends n2_2<u1_2, AttributeBuilder> implements Buildable {
    public AttributeBuilder() {
        super(new u1_2());
    }
}
