/*
 * Fluent builder over a g1_2 message seeded from g1_2.z(); withStringValue runs the o/o() guard
 * once, passes the cast message n and the string to g1_2.B, and returns this for chaining.
 */
package app.analytics;

public final class StringSetBuilder extends com.google.android.gms.internal.measurement.n2_2<com.google.android.gms.internal.measurement.g1_2, StringSetBuilder> implements Buildable {
    public StringSetBuilder() {
        super(com.google.android.gms.internal.measurement.g1_2.z());
    }

    public StringSetBuilder(StringSetProtoAccess access) {
        super(com.google.android.gms.internal.measurement.g1_2.z());
    }

    public final StringSetBuilder withStringValue(String str) {
        if (o) {
            o();
            o = false;
        }
        com.google.android.gms.internal.measurement.g1_2.B((com.google.android.gms.internal.measurement.g1_2) n, str);
        return this;
    }
}
