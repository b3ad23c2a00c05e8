// STAND-IN: Play Services measurement's phenotype flag factory, which no registry serves. Only the
// members app/analytics calls are here.
package app.analytics;

import android.net.Uri;

/** Makes the flags stored under one phenotype content URI. */
public final class FlagFactory {

    public final Uri uri;

    public FlagFactory(Uri uri) {
        this.uri = uri;
    }

    public FlagCacheManager<Boolean> createFlag(String name, boolean defaultValue) {
        return new FlagCacheManager<>(uri, name, defaultValue);
    }
}
