// Stand-in for ExoPlayer's FrameworkMediaCrypto: the crypto type of a DRM session manager. The
// stand-in player decrypts nothing.
package crypto;

public final class FrameworkCrypto {
    private FrameworkCrypto() {
    }
}
