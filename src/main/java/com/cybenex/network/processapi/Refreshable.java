package com.cybenex.network.processapi;

/**
 * A model that derives some of its fields after Gson has filled it; PostProcessingEnabler calls
 * refresh() on every such object it reads.
 */
public interface Refreshable {
    void refresh();
}
