/*
 * Thin subclass of the platform LruCache; size counts entries unless sizeOf is overridden.
 */
package in.co.cc.nsdk.utils;

/**
 * A cache that keeps at most maxSize entries and drops the least recently used one first.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
