package option;

import java.security.MessageDigest;

/**
 * A named option with a default value; its key bytes and value are fed to a cache key's digest by
 * its updater.
 */
public final class Option<T>
{
    public final T defaultValue;
    public final CacheKeyUpdater<T> cacheKeyUpdater;
    public final String key;
    public volatile byte[] keyBytes;

    public Option(String key, T defaultValue, CacheKeyUpdater<T> cacheKeyUpdater)
    {
        this.key = key;
        this.defaultValue = defaultValue;
        this.cacheKeyUpdater = cacheKeyUpdater;
    }

    public interface CacheKeyUpdater<T>
    {
        void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
    }
}
