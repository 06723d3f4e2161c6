// Stand-in for ExoPlayer's SsManifestParser. The stand-in SmoothStreaming source reads the manifest
// to its end and parses nothing.
package ssmanifest;

public class SsManifestReader {
}
