/*
 * Optional that always holds a value, with equality and hashing delegated to that value and
 * toString giving Optional.of(value).
 */
package app.analytics;

public final class PresentOptional<T> extends Optional<T> {
    public final T value;

    public PresentOptional(T value) {
        this.value = value;
    }

    @Override
    public final boolean isPresent() {
        return true;
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PresentOptional) {
            PresentOptional other = (PresentOptional) obj;
            return value.equals(other.value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Adds a fixed offset to the value's hash code, so the result differs from the value's own
        // hash.
        return value.hashCode() + 1502476572;
    }

    @Override
    public final String toString() {
        String valueString = String.valueOf(value);
        return new StringBuilder(String.valueOf(valueString).length() + 13).append("Optional.of(").append(valueString).append(")").toString();
    }
}
