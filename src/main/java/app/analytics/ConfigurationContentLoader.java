/*
 * Reads key/value string pairs from a content provider URI and caches them, with one loader per
 * URI kept in a static map. getInstance creates a loader and registers its content observer in the
 * same step. getValues queries the provider on first use under double-checked locking and keeps
 * the map until invalidate drops it. invalidate also clears FlagCacheManager and runs the listener
 * tasks. clearCache unregisters every observer and empties the map, so later getInstance calls
 * build new loaders.
 */
package app.analytics;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ConfigurationContentLoader implements FlagProvider {

    /**
     * Column order matters: each row is read with getString(0) as the key and getString(1) as the
     * value.
     */
    public static final String[] PROJECTION = {
            "key",
            "value"
    };

    /**
     * Guarded by the class monitor in both getInstance and clearCache, because ArrayMap is not
     * thread-safe.
     */
    public static final Map<Uri, ConfigurationContentLoader> INSTANCES = new ArrayMap<>();

    public final Object lock = new Object();

    /**
     * Null means not loaded yet, invalidated, or last load failed. It is volatile so the unlocked
     * first read in getValues sees a map published under lock.
     */
    public volatile Map<String, String> cachedValues;

    public final ContentResolver resolver;

    public final Uri uri;

    public final ContentObserver observer;

    /**
     * Run by invalidate while holding this object's monitor.
     */
    public final List<Task> listeners;

    public ConfigurationContentLoader(ContentResolver resolver, Uri uri) {
        this.observer = new FlagContentObserver(this, null);
        this.listeners = new ArrayList<>();
        this.resolver = Objects.requireNonNull(resolver);
        this.uri = Objects.requireNonNull(uri);
        // May throw SecurityException; getInstance catches it, so nothing is cached for that URI.
        resolver.registerContentObserver(uri, false, observer);
    }

    public static ConfigurationContentLoader getInstance(ContentResolver resolver, Uri uri) {
        ConfigurationContentLoader cl;
        synchronized (ConfigurationContentLoader.class) {
            cl = INSTANCES.get(uri);
            if (cl == null) {
                try {
                    cl = new ConfigurationContentLoader(resolver, uri);
                    INSTANCES.put(uri, cl);
                } catch (SecurityException ex) {
                    // No loader is returned when registration is not permitted
                }
            }
        }
        // Null when registration was refused; because nothing was stored, a later call for the
        // same URI tries again.
        return cl;
    }

    public static synchronized void clearCache() {
        for (ConfigurationContentLoader loader : INSTANCES.values()) {
            // Unregisters before the map is cleared, so dropped loaders stop receiving change
            // notifications.
            loader.resolver.unregisterContentObserver(loader.observer);
        }
        INSTANCES.clear();
    }

    @Override
    public final Object getFlag(String key) {
        return getValues().get(key);
    }

    public final Map<String, String> getValues() {
        Map<String, String> values = this.cachedValues;
        // Fast path with no lock. The second check under lock keeps two threads from both querying
        // the provider.
        if (values == null) {
            synchronized (lock) {
                values = this.cachedValues;
                if (values == null) {
                    // Allows disk reads on this thread for the query; the finally block restores
                    // the previous policy even when loading throws.
                    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
                    try {
                        values = SafeCursorLoader.load(() -> {
                            Cursor resultCursor = resolver.query(uri, PROJECTION, null, null, null);
                            if (resultCursor == null) {
                                return Collections.emptyMap();
                            } else {
                                Cursor cursor = resultCursor;
                                try {

                                    int count = cursor.getCount();
                                    if (count == 0) {
                                        return Collections.emptyMap();
                                    }

                                    final Map<String, String> result;
                                    // Up to 256 rows use a compact ArrayMap. Larger results use a
                                    // HashMap sized to the count with load factor 1.0, so for
                                    // example 300 rows fill it without rehashing.
                                    if (count <= 256) {
                                        result = new ArrayMap<>(count);
                                    } else {
                                        result = new HashMap<>(count, 1.0F);
                                    }
                                    while (cursor.moveToNext()) {
                                        // If a key appears twice, the later row's value wins.
                                        result.put(cursor.getString(0), cursor.getString(1));
                                    }
                                    return result;
                                } finally {
                                    cursor.close();
                                }
                            }
                        });
                    } catch (SecurityException | SQLiteException | IllegalStateException ex) {
                        // These exceptions can happen if the provider fails to be read from
                        Log.e("ConfigurationContentLoader", "PhenotypeFlag unable to load ContentProvider, using default values");
                        // The failed read caches null, so the next getValues call queries again
                        // while this one returns an empty map.
                        values = null;
                    } finally {
                        StrictMode.setThreadPolicy(policy);
                    }
                    this.cachedValues = values;
                }
            }
        }
        // Never returns null; when nothing was loaded, getFlag yields null for every key.
        return values != null ? values : Collections.emptyMap();
    }

    public final void invalidate() {
        synchronized (lock) {
            this.cachedValues = null;
            // Done under the same lock so no reader can reload the cache before FlagCacheManager
            // is cleared.
            FlagCacheManager.clear();
        }
        // Listeners run after the cache lock is released, under this object's monitor instead.
        synchronized (this) {
            for (Task task : listeners) {
                task.execute();
            }
        }
    }
}
