package picker;

/**
 * Decides whether a scanned file with the given attribute (size, duration or name) is left out of
 * the picker lists.
 */
public interface ValueFilter<T> {
    /**
     * Returns true to leave the file out; T is the type of the attribute checked.
     */
    boolean filter(T attribute);
}
