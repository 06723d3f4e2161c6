// Stand-in for ExoPlayer's DefaultRenderersFactory: one renderer per track type (video, audio,
// text, metadata), in ExoPlayer's order. The renderers decode nothing.
package core;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;

public class RenderersProvider {
    public final Context context;
    public final int extensionRendererMode;

    public RenderersProvider(Context context, int extensionRendererMode) {
        this.context = context;
        this.extensionRendererMode = extensionRendererMode;
    }

    public Renderer[] createRenderers() {
        return new Renderer[]{new Renderer(C.TRACK_TYPE_VIDEO), new Renderer(C.TRACK_TYPE_AUDIO),
                new Renderer(C.TRACK_TYPE_TEXT), new Renderer(C.TRACK_TYPE_METADATA)};
    }
}
