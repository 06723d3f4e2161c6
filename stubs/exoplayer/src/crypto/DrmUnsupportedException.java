// Stand-in for ExoPlayer's UnsupportedDrmException.
package crypto;

public final class DrmUnsupportedException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public final int reason;

    /**
     * Keeps no cause, unlike ExoPlayer's, which can also take one.
     */
    public DrmUnsupportedException(int reason) {
        this.reason = reason;
    }
}
