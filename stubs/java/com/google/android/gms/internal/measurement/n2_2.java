// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the message builder of its shaded protobuf-lite copy. n is the message being built, o says it was
// handed out by m(), so the next change first copies it (o()).
package com.google.android.gms.internal.measurement;

public abstract class n2_2<M extends o2_2, B extends n2_2<M, B>> {
    public M n;
    public boolean o;

    protected n2_2(M defaultInstance) {
        this.n = copy(defaultInstance);
    }

    @SuppressWarnings("unchecked")
    private M copy(M message) {
        return (M) message.copyMessage();
    }

    /** Replaces the handed-out message by a private copy. */
    protected void o() {
        this.n = copy(this.n);
    }

    /** The message as built so far; later changes go to a copy. */
    public M m() {
        this.o = true;
        return this.n;
    }
}
