// STAND-IN: the registry key of Play Services measurement's shaded protobuf-lite copy (not served
// by any registry): a containing message and a field number.
package app.analytics;

public final class ExtensionKey {
    public final Object containingType;
    public final int number;

    public ExtensionKey(Object containingType, int number) {
        this.containingType = containingType;
        this.number = number;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ExtensionKey)) return false;
        ExtensionKey other = (ExtensionKey) obj;
        return containingType == other.containingType && number == other.number;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(containingType) * 65535 + number;
    }
}
