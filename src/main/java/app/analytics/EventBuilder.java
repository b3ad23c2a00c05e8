/*
 * A fluent builder over a p1_2 message that writes its timestamp and name fields and returns
 * itself so calls can be chained.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.n2_2;
import com.google.android.gms.internal.measurement.p1_2;

final public class EventBuilder extends n2_2<p1_2, EventBuilder>
        implements Buildable {

    public EventBuilder() {
        super(p1_2.x());
    }

    public EventBuilder(ConfigSource source) {
        super(p1_2.x());
    }

    public final EventBuilder setTimestamp(long timestamp) {
        // Both setters run o() and clear the flag whenever it is set, and only then write to n.
        if (o) {
            o();
            o = false;
        }
        p1_2.z((p1_2) n, timestamp);
        return this;
    }

    public final EventBuilder setName(String name) {
        if (o) {
            o();
            o = false;
        }
        p1_2.y((p1_2) n, name);
        return this;
    }
}
