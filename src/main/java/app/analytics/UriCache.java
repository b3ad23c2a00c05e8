/*
 * Returns the phenotype content URI for the measurement package, encoding and parsing it once and
 * then serving it from a static map.
 */
package app.analytics;

import android.net.Uri;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

public final class UriCache {
    public static final ArrayMap<String, Uri> uriCache = new ArrayMap<>();

    public static synchronized Uri buildPhenotypeUri(String str) {
        Uri uri;
        // ArrayMap is not thread-safe, so lookup and insert run under the class lock; the nested
        // block takes the lock the synchronized method already holds.
        synchronized (UriCache.class) {
            SimpleArrayMap cacheMap = uriCache;
            uri = (Uri) cacheMap.get("com.google.android.gms.measurement");
            if (uri == null) {
                String valueOf = String.valueOf(Uri.encode("com.google.android.gms.measurement"));
                uri = Uri.parse(valueOf.length() != 0 ? "content://com.google.android.gms.phenotype/".concat(valueOf) : new String("content://com.google.android.gms.phenotype/"));
                cacheMap.put("com.google.android.gms.measurement", uri);
            }
        }
        return uri;
    }
}
