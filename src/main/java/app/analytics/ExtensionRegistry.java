/*
 * Holds extension descriptors keyed by containing type plus number, and hands out two process-wide
 * registries, each created lazily under a lock on the class. getInstance falls back to the shared
 * empty registry, while getGeneratedInstance asks RegistryLoader the first time. Lookups go
 * through findLiteExtensionByNumber.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.r2_2;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ExtensionRegistry {
    /**
     * Backed by Collections.emptyMap, so any attempt to add to its map throws
     * UnsupportedOperationException.
     */
    public static final ExtensionRegistry EMPTY_REGISTRY = new ExtensionRegistry(true);
    public static volatile ExtensionRegistry GLOBAL_INSTANCE = null;
    public static volatile ExtensionRegistry GLOBAL_LITE_INSTANCE = null;
    public final Map<ExtensionKey, ExtensionInfo<?, ?>> extensionsByNumber;

    public ExtensionRegistry() {
        this.extensionsByNumber = new HashMap<>();
    }

    /**
     * The flag's value is ignored; every call yields an empty immutable map.
     */
    public ExtensionRegistry(boolean emptyConstructor) {
        this.extensionsByNumber = Collections.emptyMap();
    }

    /**
     * Double-checked locking: a volatile read outside the lock and a recheck inside it make
     * concurrent first callers agree on one instance.
     */
    public static ExtensionRegistry getInstance() {
        ExtensionRegistry extensionRegistry = GLOBAL_INSTANCE;
        if (extensionRegistry == null) {
            synchronized (ExtensionRegistry.class) {
                extensionRegistry = GLOBAL_INSTANCE;
                if (extensionRegistry == null) {
                    extensionRegistry = EMPTY_REGISTRY;
                    GLOBAL_INSTANCE = extensionRegistry;
                }
            }
        }
        return extensionRegistry;
    }

    public static ExtensionRegistry getGeneratedInstance() {
        ExtensionRegistry extensionRegistry = GLOBAL_LITE_INSTANCE;
        if (extensionRegistry != null) {
            return extensionRegistry;
        }
        synchronized (ExtensionRegistry.class) {
            ExtensionRegistry extensionRegistry2 = GLOBAL_LITE_INSTANCE;
            if (extensionRegistry2 != null) {
                return extensionRegistry2;
            }
            // If load throws, GLOBAL_LITE_INSTANCE stays null and the next call tries again.
            ExtensionRegistry loadedRegistry = RegistryLoader.load(ExtensionRegistry.class);
            GLOBAL_LITE_INSTANCE = loadedRegistry;
            return loadedRegistry;
        }
    }

    /**
     * Builds an ExtensionKey from both arguments; a miss returns null from the map. The cast is
     * unchecked, so callers rely on the stored entry matching ContainingType.
     */
    public final <ContainingType extends r2_2> ExtensionInfo<ContainingType, ?> findLiteExtensionByNumber(ContainingType containingtype, int number) {
        return (ExtensionInfo<ContainingType, ?>) this.extensionsByNumber.get(new ExtensionKey(containingtype, number));
    }
}
