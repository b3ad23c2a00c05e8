/*
 * Looks up a u2_2 for a given class, typed to match that class.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.u2_2;

public interface SchemaProvider {

    <T> u2_2<T> getSchema(Class<T> clazz);
}
