/*
 * Fluent builder over an x1_2 message. Each setter or clearer runs the same guard, passes the cast
 * message n and its argument to one static x1_2 method, and returns this so calls can be chained.
 * Both constructors seed the builder from x1_2.A().
 */
package app.analytics;

public final class EventBuilder2 extends com.google.android.gms.internal.measurement.n2_2<com.google.android.gms.internal.measurement.x1_2, EventBuilder2> implements Buildable {
    public EventBuilder2() {
        super(com.google.android.gms.internal.measurement.x1_2.A());
    }

    public EventBuilder2(MeasurementProtoAccess access) {
        super(com.google.android.gms.internal.measurement.x1_2.A());
    }

    public final EventBuilder2 clearNumber() {
        // When flag o is set, o() runs and o is cleared before the change, so that step happens at
        // most once until o is set again; every method in this class repeats this guard, and a new
        // setter must too.
        if (o) {
            o();
            o = false;
        }
        com.google.android.gms.internal.measurement.x1_2.I((com.google.android.gms.internal.measurement.x1_2) n);
        return this;
    }

    public final EventBuilder2 clearText() {
        if (o) {
            o();
            o = false;
        }
        com.google.android.gms.internal.measurement.x1_2.G((com.google.android.gms.internal.measurement.x1_2) n);
        return this;
    }

    public final EventBuilder2 clearValue() {
        if (o) {
            o();
            o = false;
        }
        com.google.android.gms.internal.measurement.x1_2.K((com.google.android.gms.internal.measurement.x1_2) n);
        return this;
    }

    public final EventBuilder2 withCount(long j) {
        if (o) {
            o();
            o = false;
        }
        // The long is passed unchanged to x1_2.D; no range check is made here.
        com.google.android.gms.internal.measurement.x1_2.D((com.google.android.gms.internal.measurement.x1_2) n, j);
        return this;
    }

    public final EventBuilder2 withDoubleValue(double d) {
        if (o) {
            o();
            o = false;
        }
        com.google.android.gms.internal.measurement.x1_2.J((com.google.android.gms.internal.measurement.x1_2) n, d);
        return this;
    }

    public final EventBuilder2 withLongValue(long j) {
        if (o) {
            o();
            o = false;
        }
        com.google.android.gms.internal.measurement.x1_2.H((com.google.android.gms.internal.measurement.x1_2) n, j);
        return this;
    }

    public final EventBuilder2 withStringValue(String str) {
        if (o) {
            o();
            o = false;
        }
        // A null string is passed through as is to x1_2.E.
        com.google.android.gms.internal.measurement.x1_2.E((com.google.android.gms.internal.measurement.x1_2) n, str);
        return this;
    }

    public final EventBuilder2 withTextValue(String str) {
        if (o) {
            o();
            o = false;
        }
        com.google.android.gms.internal.measurement.x1_2.F((com.google.android.gms.internal.measurement.x1_2) n, str);
        return this;
    }
}
