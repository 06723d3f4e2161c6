// Stand-in for ijkplayer's IjkLibLoader (a custom loader of the native libraries).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
