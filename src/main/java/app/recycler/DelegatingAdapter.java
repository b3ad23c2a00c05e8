/*
 * Base RecyclerView adapter that owns an AdapterDelegate built with itself as target; release
 * forwards to that delegate.
 */
package app.recycler;

import adapterapi.AdapterCallbacks;
import adapterapi.AdapterEvents;

import adapterdelegate.AdapterDelegate;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DelegatingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements AdapterCallbacks, AdapterEvents {

    public AdapterDelegate delegate = new AdapterDelegate(this);

    public void release() {
        delegate.release();
    }
}
