// Stand-in for ExoPlayer's StreamKey: one stream of a downloaded adaptive manifest.
package offline;

public final class StreamKeyInfo {
    public final int periodIndex;
    public final int groupIndex;
    public final int trackIndex;

    public StreamKeyInfo(int periodIndex, int groupIndex, int trackIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }
}
