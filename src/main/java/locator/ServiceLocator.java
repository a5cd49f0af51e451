/*
 * Static Java entry points into the Koin container. get resolves a definition immediately.
 * getLazy, lazy and inject are identical, and each returns a Lazy that resolves on first access.
 */
package locator;

import kotlin.Lazy;
import org.koin.java.KoinJavaComponent;

/** Java access to the Koin container: the definitions registered by initKoin. */
public final class ServiceLocator {
    private ServiceLocator() {
    }

    public static <T> T get(Class<T> type) {
        return KoinJavaComponent.get(type);
    }

    public static <T> Lazy<T> getLazy(Class<T> type) {
        return KoinJavaComponent.inject(type);
    }

    public static <T> Lazy<T> lazy(Class<T> type) {
        return KoinJavaComponent.inject(type);
    }

    public static <T> Lazy<T> inject(Class<T> type) {
        return KoinJavaComponent.inject(type);
    }
}
