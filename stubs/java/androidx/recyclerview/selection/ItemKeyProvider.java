// Stand-in for androidx.recyclerview:recyclerview-selection (not served here): only the members the app calls.
package androidx.recyclerview.selection;

/** Maps adapter positions to selection keys and back. */
public abstract class ItemKeyProvider<K> {

    public static final int SCOPE_MAPPED = 0;
    public static final int SCOPE_CACHED = 1;

    private final int scope;

    /**
     * Unlike the library, which refuses any other scope, this takes any value.
     */
    protected ItemKeyProvider(int scope) {
        this.scope = scope;
    }

    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
