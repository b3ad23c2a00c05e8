/*
 * Exposes a boolean phenotype flag, created once at class load with default true, through the
 * DeeplinkFlagSource interface's isEnabled check.
 */
package app.analytics;

public final class DeeplinkFlag implements DeeplinkFlagSource {
    public static final FlagCacheManager<Boolean> flag = new FlagFactory(UriCache.buildPhenotypeUri("com.google.android.gms.measurement")).createFlag("measurement.sdk.collection.retrieve_deeplink_from_bow_2", true);

    @Override
    public final boolean isEnabled() {
        return flag.getValue().booleanValue();
    }
}
