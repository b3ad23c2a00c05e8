// STAND-IN: the sorted small map of the protobuf-lite copy shaded into Play Services measurement,
// which no registry serves. Only the members app/analytics calls are here.
package app.analytics;

import java.util.TreeMap;

/** A map kept in key order (MapEntrySet is its entry view). */
@SuppressWarnings("rawtypes")
public class SortedArrayMap extends TreeMap<Comparable, Object> {
}
