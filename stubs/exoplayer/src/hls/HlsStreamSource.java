// Stand-in for ExoPlayer's HlsMediaSource: it reads the playlist at its Uri, follows a master
// playlist to its first variant, then reads each segment the media playlist names, in order and to
// its end (ready on the first segment bytes, ended after the last). A live playlist is not reloaded.
// Nothing is decoded.
package hls;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URI;

import loader.CompositeLoaderFactory;
import playlist.PlaylistTracker;
import source.ItemModel;
import upstream.LoadErrorPolicy;

public class HlsStreamSource extends ItemModel {
    public HlsStreamSource(Uri manifestUri, HlsDataSourceProvider dataSourceFactory, ExtractorProvider extractorFactory,
            CompositeLoaderFactory compositeLoaderFactory, LoadErrorPolicy loadErrorPolicy,
            PlaylistTracker playlistTracker, boolean allowChunklessPreparation, Object tag, Object eventListener) {
        super(manifestUri, dataSourceFactory);
    }

    @Override
    public void load(Runnable onData) throws IOException {
        canceled = false;
        if (loadPlaylist(uri, onData) == 0) throw new EOFException("No segment data at " + uri);
    }

    private long loadPlaylist(Uri playlistUri, Runnable onData) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        read(dataSourceFactory, playlistUri, null, text);
        String[] lines = text.toString("UTF-8").split("\r?\n");
        if (!lines[0].trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header: " + playlistUri);
        }
        long total = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Uri entry = Uri.parse(URI.create(playlistUri.toString()).resolve(line).toString());
            String path = entry.getPath();
            if (path != null && path.toLowerCase().endsWith(".m3u8")) {
                return loadPlaylist(entry, onData);
            }
            total += read(dataSourceFactory, entry, total == 0 ? onData : null, null);
        }
        return total;
    }
}
