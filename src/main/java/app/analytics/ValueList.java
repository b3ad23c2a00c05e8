package app.analytics;

import com.google.android.gms.internal.measurement.g2_2;

import java.util.List;

/**
 * A List extension that adds g2_2 entries, indexed reads, an unmodifiable view and a mutable copy.
 */
public interface ValueList extends List {

    void addEntry(g2_2 entry);

    Object getValueAt(int index);

    List<?> asUnmodifiableList();

    ValueList mutableCopy();
}
