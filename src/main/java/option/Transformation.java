/*
 * Maps a Resource to another of the same type for an output size; as a Key it also joins digests
 * and equality.
 */
package option;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> extends Key
{
    Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);
}
