// Stand-in for ExoPlayer's DefaultExtractorsFactory. The stand-in player extracts nothing.
package extractor;

public class ExtractorsProvider {
}
