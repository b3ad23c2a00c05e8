/*
 * Fluent builder over a t1_2 message held in the inherited field n, which both constructors start
 * from t1_2.K1(). Each mutator runs one shared guard: when the inherited flag o is set, it calls
 * o() and clears the flag. It then passes n and the argument to a static t1_2 method and returns
 * this so calls chain. Getters read n directly without the guard. Nested values arrive either as
 * o1_2 or x1_2 objects, or as builders whose m() result is cast before it is stored.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.m1_2;
import com.google.android.gms.internal.measurement.n2_2;
import com.google.android.gms.internal.measurement.o1_2;
import com.google.android.gms.internal.measurement.t1_2;
import com.google.android.gms.internal.measurement.u1_2;
import com.google.android.gms.internal.measurement.x1_2;
import java.util.Collections;
import java.util.List;

public final class ConfigBuilder extends n2_2<t1_2, ConfigBuilder> implements Buildable {
    public ConfigBuilder() {
        super(t1_2.K1());
    }

    /**
     * The guard runs before the write, so o() happens at most once between the moment the flag is
     * set and the first change after it; skipping it would send the write to n without that step.
     */
    public final ConfigBuilder setTimestamp(long timestamp) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.q0((t1_2) this.n, timestamp);
        return this;
    }

    /**
     * Clear methods use the same guard as setters, so a clear also triggers o() when the flag is
     * set.
     */
    public final ConfigBuilder clearTimestamp() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.N((t1_2) this.n);
        return this;
    }

    /**
     * The string is handed to z0 as given; this method does no null or empty check of its own.
     */
    public final ConfigBuilder setAlias(String alias) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.z0((t1_2) this.n, alias);
        return this;
    }

    public final ConfigBuilder clearAlias() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.B0((t1_2) this.n);
        return this;
    }

    /**
     * Takes a long, as the other time-like and counter setters here do, while priority, level,
     * status, version and end take int.
     */
    public final ConfigBuilder setDuration(long duration) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.d0((t1_2) this.n, duration);
        return this;
    }

    public final ConfigBuilder clearDuration() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.g0((t1_2) this.n);
        return this;
    }

    public final ConfigBuilder setLabel(String label) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.Q0((t1_2) this.n, label);
        return this;
    }

    public final ConfigBuilder clearLabel() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.a0((t1_2) this.n);
        return this;
    }

    public final ConfigBuilder setDescription(String description) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2 message = (t1_2) this.n;
        int fieldValue = t1_2.zza;
        throw null;
    }

    public final ConfigBuilder clearDescription() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.N0((t1_2) this.n);
        return this;
    }

    public final ConfigBuilder setCount(long count) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.U((t1_2) this.n, count);
        return this;
    }

    public final ConfigBuilder clearCount() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.L0((t1_2) this.n);
        return this;
    }

    public final ConfigBuilder setOffset(long offset) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.J0((t1_2) this.n, offset);
        return this;
    }

    public final ConfigBuilder clearOffset() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.Y((t1_2) this.n);
        return this;
    }

    /**
     * index is passed to P unchecked, so any range checking happens there; m() on the item builder
     * is read at call time and cast to o1_2.
     */
    public final ConfigBuilder setItemAt(int index, ItemBuilder2 value) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.P((t1_2) this.n, index, (o1_2) value.m());
        return this;
    }

    /**
     * Applies p0 to n; it is named as the counterpart of the item methods, but only the call to p0
     * is shown here.
     */
    public final ConfigBuilder clearItems() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.p0((t1_2) this.n);
        return this;
    }

    /**
     * The int goes straight to C0 with no range check here.
     */
    public final ConfigBuilder setPriority(int priority) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.C0((t1_2) this.n, priority);
        return this;
    }

    public final ConfigBuilder setCategory(String category) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.m0((t1_2) this.n, category);
        return this;
    }

    public final ConfigBuilder setLevel(int level) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.G0((t1_2) this.n, level);
        return this;
    }

    public final ConfigBuilder setSource(String source) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.y0((t1_2) this.n, source);
        return this;
    }

    public final ConfigBuilder setTarget(String target) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.Q((t1_2) this.n, target);
        return this;
    }

    public final ConfigBuilder setOrigin(String origin) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.h0((t1_2) this.n, origin);
        return this;
    }

    public final ConfigBuilder setBudget(long budget) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.M((t1_2) this.n, budget);
        return this;
    }

    public final ConfigBuilder setLimit(long limit) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.W0((t1_2) this.n, limit);
        return this;
    }

    public final ConfigBuilder setPath(String path) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.f0((t1_2) this.n, path);
        return this;
    }

    /**
     * The boolean goes straight to Z; setDebug below follows the same path through i0.
     */
    public final ConfigBuilder setEnabled(boolean enabled) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.Z((t1_2) this.n, enabled);
        return this;
    }

    public final ConfigBuilder setAction(String action) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.P0((t1_2) this.n, action);
        return this;
    }

    public final ConfigBuilder setPlatform(String platform) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.O0((t1_2) this.n, platform);
        return this;
    }

    /**
     * Takes a builder rather than a u1_2, so the stored value is whatever attribute.m() returns at
     * this call, cast to u1_2.
     */
    public final ConfigBuilder setAttribute(AttributeBuilder attribute) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.R((t1_2) this.n, (u1_2) attribute.m());
        return this;
    }

    public final ConfigBuilder setWindow(long window) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.M0((t1_2) this.n, window);
        return this;
    }

    public final ConfigBuilder setSequence(long sequence) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.K0((t1_2) this.n, sequence);
        return this;
    }

    /**
     * Reads r1() from n without the guard, so calling it never triggers o().
     */
    public final int getEventCount() {
        return ((t1_2) this.n).r1();
    }

    public final ConfigBuilder setVersion(int version) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.o0((t1_2) this.n, version);
        return this;
    }

    public final ConfigBuilder setRegion(String region) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.X((t1_2) this.n, region);
        return this;
    }

    public final ConfigBuilder setStatus(int status) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.O((t1_2) this.n, status);
        return this;
    }

    public final ConfigBuilder setDebug(boolean debug) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.i0((t1_2) this.n, debug);
        return this;
    }

    public final ConfigBuilder setStart(long start) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.I0((t1_2) this.n, start);
        return this;
    }

    /**
     * Unlike setStart, which takes a long, this takes an int before calling S0.
     */
    public final ConfigBuilder setEnd(int end) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.S0((t1_2) this.n, end);
        return this;
    }

    public final ConfigBuilder setRetry(long retry) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.H0((t1_2) this.n, retry);
        return this;
    }

    public final ConfigBuilder setMaxAge(long maxAge) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.X0((t1_2) this.n, maxAge);
        return this;
    }

    /**
     * Takes an x1_2 directly rather than a builder; index is passed to D0 unchecked.
     */
    public final ConfigBuilder setEntryAt(int index, x1_2 value) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.D0((t1_2) this.n, index, value);
        return this;
    }

    public final ConfigBuilder setKey(String key) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.R0((t1_2) this.n, key);
        return this;
    }

    /**
     * Reads L1(index) from n without the guard; index is passed straight through, so any bounds
     * check happens inside L1.
     */
    public final x1_2 getEntryAt(int index) {
        return ((t1_2) this.n).L1(index);
    }

    /**
     * The four string getters from here on call N1, C and D on n directly and skip the guard.
     */
    public final String getKey() {
        return ((t1_2) this.n).N1();
    }

    public final String getName() {
        return ((t1_2) this.n).C();
    }

    public final String getLabel() {
        return ((t1_2) this.n).D();
    }

    /**
     * Returns a read-only view of K(): adding or removing through it throws
     * UnsupportedOperationException, while later changes made to n through this builder may still
     * appear in it.
     */
    public final List<o1_2> getItemsList() {
        return Collections.unmodifiableList(((t1_2) this.n).K());
    }

    /**
     * Read-only view of L() in the same way as getItemsList.
     */
    public final List<x1_2> getEntriesList() {
        return Collections.unmodifiableList(((t1_2) this.n).L());
    }

    public final int getStatus() {
        return ((t1_2) this.n).w1();
    }

    /**
     * getStartTime and getEndTime read B1 and F1 as longs, even though setEnd above takes an int.
     */
    public final long getStartTime() {
        return ((t1_2) this.n).B1();
    }

    public final long getEndTime() {
        return ((t1_2) this.n).F1();
    }

    public final o1_2 getItemAt(int index) {
        return ((t1_2) this.n).I1(index);
    }

    /**
     * Accepts elements of type m1_2, while addAllValues accepts o1_2; each iterable goes to its
     * own static method, j0 or A0.
     */
    public final ConfigBuilder addAllItems(Iterable<? extends m1_2> value) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.j0((t1_2) this.n, value);
        return this;
    }

    public final ConfigBuilder addAllValues(Iterable<? extends o1_2> value) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.A0((t1_2) this.n, value);
        return this;
    }

    /**
     * Boxed integers go straight to S; any handling of null elements happens inside S.
     */
    public final ConfigBuilder addAllIds(Iterable<? extends Integer> value) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.S((t1_2) this.n, value);
        return this;
    }

    public final ConfigBuilder setIdentifier(String identifier) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.U0((t1_2) this.n, identifier);
        return this;
    }

    public final ConfigBuilder addAllEntries(Iterable<? extends x1_2> value) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.F0((t1_2) this.n, value);
        return this;
    }

    public final ConfigBuilder setSubject(String subject) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.b0((t1_2) this.n, subject);
        return this;
    }

    /**
     * Appends through T using the builder's m() result, cast to o1_2, in the same way as
     * setItemAt.
     */
    public final ConfigBuilder addItem(ItemBuilder2 value) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.T((t1_2) this.n, (o1_2) value.m());
        return this;
    }

    public final ConfigBuilder setHost(String host) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.T0((t1_2) this.n, host);
        return this;
    }

    /**
     * One of two addEntry overloads: this one converts an EventBuilder2 through m() and a cast to
     * x1_2, while the overload below passes an x1_2 as is; both end in E0.
     */
    public final ConfigBuilder addEntry(EventBuilder2 value) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.E0((t1_2) this.n, (x1_2) value.m());
        return this;
    }

    public final ConfigBuilder setQuery(String query) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.V0((t1_2) this.n, query);
        return this;
    }

    public final ConfigBuilder addEntry(x1_2 value) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.E0((t1_2) this.n, value);
        return this;
    }

    public final ConfigBuilder setLimitCount(int limitCount) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.n0((t1_2) this.n, limitCount);
        return this;
    }

    /**
     * clearEntries, and clearValues below, each apply one static call to n under the guard and
     * return this.
     */
    public final ConfigBuilder clearEntries() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.c0((t1_2) this.n);
        return this;
    }

    public final ConfigBuilder setSize(int size) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.e0((t1_2) this.n, size);
        return this;
    }

    public final ConfigBuilder clearValues() {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.l0((t1_2) this.n);
        return this;
    }

    public final ConfigBuilder setInterval(long interval) {
        if (this.o) {
            o();
            this.o = false;
        }
        t1_2.V((t1_2) this.n, interval);
        return this;
    }

    /**
     * The access argument is never read; this constructor starts from the same t1_2.K1() as the
     * no-argument one.
     */
    public ConfigBuilder(ConfigBuilderAccess access) {
        super(t1_2.K1());
    }
}
