/*
 * Reads a phenotype flag with default true through isDefaultEnabled, while isEnabled is fixed at
 * true whatever the flag holds.
 */
package app.analytics;

public final class PersistLastModifiedFlag implements ToggleFlags {
    public static final FlagCacheManager<Boolean> flag = new FlagFactory(UriCache.buildPhenotypeUri("com.google.android.gms.measurement")).createFlag("measurement.config.persist_last_modified", true);

    @Override
    public final boolean isDefaultEnabled() {
        return flag.getValue().booleanValue();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
