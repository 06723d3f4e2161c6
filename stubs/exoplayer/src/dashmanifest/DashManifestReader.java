// Stand-in for ExoPlayer's DashManifestParser. The stand-in DASH source reads the manifest to its
// end and parses nothing.
package dashmanifest;

public class DashManifestReader {
}
