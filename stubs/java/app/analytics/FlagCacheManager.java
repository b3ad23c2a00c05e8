// STAND-IN: Play Services measurement's cached phenotype flag, which no registry serves. Only the
// members app/analytics calls are here.
package app.analytics;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import preferences.AppPreferences;

/**
 * One flag: the value stored under its name by the phenotype provider at its URI, else its default.
 * The value is kept until clear() (called when the provider's data changes).
 */
public final class FlagCacheManager<T> {

    private static final List<FlagCacheManager<?>> FLAGS = new CopyOnWriteArrayList<>();

    public final Uri uri;
    public final String name;
    public final T defaultValue;
    private volatile T cached;

    FlagCacheManager(Uri uri, String name, T defaultValue) {
        this.uri = uri;
        this.name = name;
        this.defaultValue = defaultValue;
        FLAGS.add(this);
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        T value = cached;
        if (value == null) {
            value = defaultValue;
            Context context = AppPreferences.appContext;
            ConfigurationContentLoader loader = context == null ? null
                    : ConfigurationContentLoader.getInstance(context.getContentResolver(), uri);
            Object stored = loader == null ? null : loader.getFlag(name);
            if (stored != null && defaultValue instanceof Boolean) {
                value = (T) Boolean.valueOf("true".equalsIgnoreCase(stored.toString()) || "1".equals(stored.toString()));
            }
            cached = value;
        }
        return value;
    }

    public static void clear() {
        for (FlagCacheManager<?> flag : FLAGS) {
            flag.cached = null;
        }
    }
}
