/*
 * Decoder contract: handles says whether a source suits the given Options, and decode builds a
 * Resource for a target width and height.
 */
package option;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceDecoder<T, Z>
{
    boolean handles(T source, Options options) throws IOException;

    Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
