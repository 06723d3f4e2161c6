// Stand-in for ExoPlayer's BehindLiveWindowException: the players look for it in an error's causes.
package source;

import java.io.IOException;

public final class BehindWindowException extends IOException {
}
