/*
 * Fluent builder over a w1_2 message, seeded from w1_2.A(). Each method runs the o/o() guard once,
 * passes the cast message n to a static w1_2 method, and returns this.
 */
package app.analytics;

public final class LongListBuilder extends com.google.android.gms.internal.measurement.n2_2<com.google.android.gms.internal.measurement.w1_2, LongListBuilder> implements Buildable {
    public LongListBuilder() {
        super(com.google.android.gms.internal.measurement.w1_2.A());
    }

    public LongListBuilder(MeasurementProtoAccess access) {
        super(com.google.android.gms.internal.measurement.w1_2.A());
    }

    public final LongListBuilder addAllLongs(Iterable<? extends Long> iterable) {
        if (o) {
            o();
            o = false;
        }
        com.google.android.gms.internal.measurement.w1_2.D((com.google.android.gms.internal.measurement.w1_2) n, iterable);
        return this;
    }

    /**
     * Takes an int, not a long, and passes it straight to w1_2.C.
     */
    public final LongListBuilder addLong(int i) {
        if (o) {
            o();
            o = false;
        }
        com.google.android.gms.internal.measurement.w1_2.C((com.google.android.gms.internal.measurement.w1_2) n, i);
        return this;
    }
}
