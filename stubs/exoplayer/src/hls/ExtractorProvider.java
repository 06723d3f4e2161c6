// Stand-in for ExoPlayer's HlsExtractorFactory (only DEFAULT is named; nothing is extracted).
package hls;

public final class ExtractorProvider {
    public static final ExtractorProvider DEFAULT = new ExtractorProvider();

    private ExtractorProvider() {
    }
}
