// STAND-IN: Play Services measurement's phenotype change observer, which no registry serves. Only
// the members app/analytics calls are here.
package app.analytics;

import android.database.ContentObserver;
import android.os.Handler;

/** Drops the loader's cached flag values when the provider reports a change. */
public final class FlagContentObserver extends ContentObserver {

    private final ConfigurationContentLoader loader;

    public FlagContentObserver(ConfigurationContentLoader loader, Handler handler) {
        super(handler);
        this.loader = loader;
    }

    @Override
    public void onChange(boolean selfChange) {
        loader.invalidate();
    }
}
