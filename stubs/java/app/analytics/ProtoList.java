// STAND-IN: the repeated-field list of the protobuf-lite copy shaded into Play Services measurement
// (not served by any registry). Only the members app/analytics calls or overrides are here.
package app.analytics;

import java.util.List;

/** A list that can be frozen, and copied with room to grow. */
public interface ProtoList extends List {
    boolean isMutable();

    void makeImmutable();

    ProtoList mutableCopyWithCapacity(int capacity);
}
