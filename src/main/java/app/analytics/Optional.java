package app.analytics;

/** A value that may be absent; PresentOptional is the case that holds one. */
public abstract class Optional<T> {

    /**
     * Presence is fixed by the subclass. Test it before every get().
     */
    public abstract boolean isPresent();

    /** The held value; only valid when isPresent() is true. */
    public abstract T get();
}
