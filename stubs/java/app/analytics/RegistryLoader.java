// STAND-IN: the generated-registry loader of Play Services measurement's shaded protobuf-lite copy
// (not served by any registry). No extensions are generated here, so it loads an empty registry.
package app.analytics;

public final class RegistryLoader {
    private RegistryLoader() {
    }

    public static <T> T load(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
