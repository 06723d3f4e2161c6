// Stand-in for ExoPlayer's DefaultLoadErrorHandlingPolicy. The stand-in player makes one attempt per
// prepare (the players retry themselves), so it holds nothing.
package upstream;

public class LoadErrorPolicy {
}
