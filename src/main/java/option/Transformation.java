package option;

import android.content.Context;

import o2.Resource;

/**
 * Extends Key, so implementations must also define equals, hashCode and updateDigest.
 */
public interface Transformation<T> extends Key
{
    Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);
}
