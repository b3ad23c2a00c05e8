/*
 * Holds one BooleanFlags instance, a DefaultBooleanFlags made when INSTANCE is built, behind a
 * memoizing provider; getBooleanValue reads its isEnabled through the shared INSTANCE.
 */
package app.analytics;

public final class LazyFlags implements Provider<BooleanFlags> {
    public static final LazyFlags INSTANCE = new LazyFlags();
    public final Provider<BooleanFlags> provider;

    public LazyFlags() {
        this.provider = Providers.memoize(Providers.of(new DefaultBooleanFlags()));
    }

    public static boolean getBooleanValue() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final BooleanFlags get() {
        return this.provider.get();
    }
}
