/*
 * Caches interned strings in a bounded concurrent map, so repeated keys return one instance
 * without calling String.intern again. Once 180 entries are held, the next new key clears the
 * whole map under a lock, rechecking the size so waiting threads do not clear again.
 */
package app.text;

import java.util.concurrent.ConcurrentHashMap;

public final class InternPool extends ConcurrentHashMap<String, String> {
    private static final int MAX_ENTRIES = 180;

    public static final InternPool INSTANCE = new InternPool();

    private final Object lock = new Object();

    private InternPool() {
        super(MAX_ENTRIES, 0.8f, 4);
    }

    public String intern(String key) {
        String result = get(key);
        if (result != null) {
            return result;
        }
        if (size() >= MAX_ENTRIES) {
            synchronized (lock) {
                if (size() >= MAX_ENTRIES) {
                    clear();
                }
            }
        }
        result = key.intern();
        put(result, result);
        return result;
    }

}
