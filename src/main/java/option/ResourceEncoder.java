/*
 * A FileDecoder over Resource values that also reports an EncodeStrategy for given Options.
 */
package option;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoder<T>
        extends FileDecoder<Resource<T>>
{
    com.bumptech.glide.load.EncodeStrategy getEncodeStrategy(Options options);
}
