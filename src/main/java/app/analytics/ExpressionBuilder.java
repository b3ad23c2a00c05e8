/*
 * Fluent builder over a d1_2 message held in the inherited field n, started from d1_2.z(). Its
 * setters run the guard shared with ConfigBuilder: call o() once if flag o is set, clear it, then
 * write through static d1_2 methods. Getters read n directly.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.n2_2;

public final class ExpressionBuilder extends n2_2<d1_2, ExpressionBuilder> implements Buildable {
    public ExpressionBuilder() {
        super(d1_2.z());
    }

    public final int getCount() {
        return ((d1_2) this.n).w();
    }

    public final ExpressionBuilder setName(String name) {
        if (this.o) {
            o();
            this.o = false;
        }
        d1_2.E((d1_2) this.n, name);
        return this;
    }

    /**
     * index is passed to F unchecked, so any range checking happens inside F.
     */
    public final ExpressionBuilder setItemAt(int index, e1_2 value) {
        if (this.o) {
            o();
            this.o = false;
        }
        d1_2.F((d1_2) this.n, index, value);
        return this;
    }

    public final e1_2 getItemAt(int index) {
        return ((d1_2) this.n).A(index);
    }

    public final String getName() {
        return ((d1_2) this.n).C();
    }

    /**
     * The access argument is never read; this constructor builds the same start state as the
     * no-argument one.
     */
    public ExpressionBuilder(ExpressionBuilderAccess access) {
        super(d1_2.z());
    }
}
