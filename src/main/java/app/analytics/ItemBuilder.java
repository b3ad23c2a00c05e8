/*
 * Fluent builder that holds an instance created by q1_2.B() in the inherited field n. Every
 * mutator first runs the same guard on the flag o, which calls o() and clears the flag. It then
 * passes n to one static q1_2 method and returns this, so calls can be chained.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.n2_2;
import com.google.android.gms.internal.measurement.q1_2;

public final class ItemBuilder extends n2_2<q1_2, ItemBuilder> implements Buildable {
    public ItemBuilder() {
        super(q1_2.B());
    }

    public final ItemBuilder setDoubleValue(double value) {
        // The guard calls o() only while the flag is set, and clears it, so repeated mutator calls
        // run o() at most once until the flag is set again.
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.K((q1_2) this.n, value);
        return this;
    }

    public final ItemBuilder setLongValue(long value) {
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.I((q1_2) this.n, value);
        return this;
    }

    public final ItemBuilder setStringValue(String value) {
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.F((q1_2) this.n, value);
        return this;
    }

    public final ItemBuilder setOtherStringValue(String value) {
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.G((q1_2) this.n, value);
        return this;
    }

    /**
     * Reads straight from n without the guard, so it does not call o() or change the flag.
     */
    public final int getItemCount() {
        return ((q1_2) this.n).y();
    }

    public final ItemBuilder addAllItems(Iterable<? extends q1_2> items) {
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.N((q1_2) this.n, items);
        return this;
    }

    /**
     * Takes the result of other.m() and passes it to q1_2.M together with this builder's instance.
     */
    public final ItemBuilder mergeFrom(ItemBuilder other) {
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.M((q1_2) this.n, (q1_2) other.m());
        return this;
    }

    public final ItemBuilder clearItems() {
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.L((q1_2) this.n);
        return this;
    }

    public final ItemBuilder clearValues() {
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.J((q1_2) this.n);
        return this;
    }

    public final ItemBuilder clearEntries() {
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.O((q1_2) this.n);
        return this;
    }

    public final ItemBuilder clearDescriptor() {
        if (this.o) {
            o();
            this.o = false;
        }
        q1_2.H((q1_2) this.n);
        return this;
    }

    /**
     * Ignores the marker and starts from the same initial instance as the no-argument constructor.
     */
    public ItemBuilder(BuilderMarker marker) {
        super(q1_2.B());
    }
}
