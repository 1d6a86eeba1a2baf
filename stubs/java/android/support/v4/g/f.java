package android.support.v4.g;

import android.util.LruCache;

/**
 * Stand-in for the support library's LRU cache (shortened names): b is the entry size, a get and
 * put; the work is the framework's LruCache.
 */
public class f<K, V> {

    private final LruCache<K, V> cache;

    public f(int maxSize) {
        cache = new LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return b(key, value);
            }
        };
    }

    protected int b(K key, V value) {
        return 1;
    }

    @SuppressWarnings("unchecked")
    public final V a(Object key) {
        return cache.get((K) key);
    }

    @SuppressWarnings("unchecked")
    public final V a(Object key, Object value) {
        return cache.put((K) key, (V) value);
    }
}
