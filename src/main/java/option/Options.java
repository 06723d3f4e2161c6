/*
 * Holds option values keyed by Option and is itself a Key. updateDigest feeds each entry's UTF-8
 * key bytes and value to that option's updater, while equals and hashCode follow the map's
 * contents.
 */
package option;

import java.security.MessageDigest;

import androidx.collection.ArrayMap;

public final class Options
        implements Key
{
    public final ArrayMap<Option<?>, Object> values = new com.bumptech.glide.util.CachedHashCodeArrayMap<>();

    @Override
    public void updateDigest(MessageDigest digest)
    {
        for (int i = 0; i < values.size(); i++)
        {
            Option<?> option = values.keyAt(i);
            Object value = values.valueAt(i);
            Option.CacheKeyUpdater updater = option.cacheKeyUpdater;
            // Key bytes are computed lazily and cached on the option
            if (option.keyBytes == null)
            {
                option.keyBytes = option.key.getBytes(CHARSET);
            }
            updater.update(option.keyBytes, value, digest);
        }
    }

    public <T> T get(Option<T> option)
    {
        // containsKey is checked first, so an option explicitly stored as null returns null; only
        // an absent option falls back to its defaultValue.
        return values.containsKey(option) ? (T) values.getOrDefault(option, null) : option.defaultValue;
    }

    public void putAll(Options options)
    {
        // Entries from the other Options overwrite entries with the same key here, and keys found
        // only in this instance are kept.
        this.values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) options.values);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Options)
        {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" +
                "values=" + values +
                '}';
    }
}
