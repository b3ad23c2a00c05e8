// STAND-IN: the read-only value list of the protobuf-lite copy shaded into Play Services
// measurement (not served by any registry); app/analytics only tests for it and copies it.
package app.analytics;

import java.util.List;

public interface ReadOnlyList extends List {
}
