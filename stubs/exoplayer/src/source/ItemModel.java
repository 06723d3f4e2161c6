// Stand-in for ExoPlayer's MediaSource, under the name the players use: it carries its Uri and the
// data source factory it reads through. The stand-in player calls load() on its loader thread; it
// reads the source to its end and decodes nothing. A source that gives no bytes is an error.
package source;

import android.net.Uri;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import upstream.DataStream;

public abstract class ItemModel {
    public final Uri uri;
    public final DataStream.Factory dataSourceFactory;
    private volatile DataStream current;
    protected volatile boolean canceled;

    protected ItemModel(Uri uri, DataStream.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Reads the source to its end; onData runs once, when the first bytes arrive. */
    public void load(Runnable onData) throws IOException {
        canceled = false;
        if (read(dataSourceFactory, uri, onData, null) == 0) throw new EOFException("No data at " + uri);
    }

    /** Ends a load in progress; the loader then stops with an error that nobody hears. */
    public void cancelLoad() {
        canceled = true;
        DataStream stream = current;
        if (stream != null) stream.close();
    }

    /**
     * Reads uri to its end through factory and returns the number of bytes read; onData (if any)
     * runs when the first bytes arrive, and copy (if any) receives them.
     */
    protected final long read(DataStream.Factory factory, Uri uri, Runnable onData, OutputStream copy)
            throws IOException {
        DataStream stream = factory.createDataSource();
        current = stream;
        try {
            if (canceled) throw new InterruptedIOException("Load cancelled");
            InputStream in = stream.open(uri);
            long total = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (n > 0 && total == 0 && onData != null) onData.run();
                total += n;
                if (copy != null) copy.write(buffer, 0, n);
            }
            in.close();
            return total;
        } finally {
            current = null;
            stream.close();
        }
    }
}
