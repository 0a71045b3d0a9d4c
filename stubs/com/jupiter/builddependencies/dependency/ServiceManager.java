// Stand-in for the host's service registry, shared by host and plug-in: each registers implementations by
// interface, the other looks them up.
package com.jupiter.builddependencies.dependency;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> void registerService(Class<T> type, T impl) {
        services.put(type, impl);
    }

    /** The registered implementation, or null. */
    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
