// Stand-in for ExoPlayer's PlaybackPreparer: PlayerView calls it when play is pressed while the
// player is idle.
package core;

public interface PlaybackStarter {
    void preparePlayback();
}
