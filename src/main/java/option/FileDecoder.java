/*
 * A single-method contract that takes a value, a File and Options and returns a success flag;
 * ResourceEncoder builds on it.
 */
package option;

import java.io.File;

public interface FileDecoder<T>
{
    boolean decode(T data, File source, Options options);
}
