// Stand-in for ExoPlayer's DefaultCompositeSequenceableLoaderFactory, kept by the sources as given.
package loader;

public class CompositeLoaderFactory {
    public final int flags;

    public CompositeLoaderFactory(int flags) {
        this.flags = flags;
    }
}
