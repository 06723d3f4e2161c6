// Stand-in for ExoPlayer's DataSource, under the name the players use: opens a Uri as a stream of
// bytes. close() ends a read in progress (a loader that is cancelled closes it from another thread).
package upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataStream {
    InputStream open(Uri uri) throws IOException;

    void close();

    interface Factory {
        DataStream createDataSource();
    }
}
