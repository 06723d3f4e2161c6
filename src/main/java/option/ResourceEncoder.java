package option;

import o2.Resource;

public interface ResourceEncoder<T>
        extends FileDecoder<Resource<T>>
{
    /**
     * Options are passed in, so the strategy may differ per call.
     */
    com.bumptech.glide.load.c_2 getEncodeStrategy(Options options);
}
