package ir.sybevio.inside.sharedlibs.resources;

import android.util.LruCache;

/**
 * Cache of loaded text resources keyed by their reading mode and full file name. The size is
 * counted in characters, so maxSize is the number of characters kept before the least recently
 * used texts are evicted.
 */
public class TextCache extends LruCache<String, String> {

    public TextCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, String value) {
        return value.length();
    }
}
