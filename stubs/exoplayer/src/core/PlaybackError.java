// Stand-in for ExoPlayer's ExoPlaybackException. As in ExoPlayer, the cause is its message, so
// toString() names the exception that caused it.
package core;

import java.io.IOException;

public final class PlaybackError extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public PlaybackError(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /** The source error; only errors of type TYPE_SOURCE have one. */
    public IOException getSourceException() {
        if (type != TYPE_SOURCE) throw new IllegalStateException();
        return (IOException) getCause();
    }
}
