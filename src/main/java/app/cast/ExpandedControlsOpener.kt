/*
 * Works as a one-shot status listener: the first status update reported by the remote media client
 * opens the expanded controls screen, and then the listener removes itself.
 */
package app.cast

import android.content.Context
import android.content.Intent
import com.velbevel.devplayer.utils.chromecast.ExpandedControlsActivity
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.internal.Preconditions

class ExpandedControlsOpener(
    val context: Context,
    val remoteClient: RemoteMediaClient
) : RemoteMediaClient.Callback() {

    /**
     * Opens ExpandedControlsActivity from the held context, then takes this callback out of
     * remoteClient's callbacks.
     */
    override fun onStatusUpdated() {
        context.startActivity(Intent(context, ExpandedControlsActivity::class.java))
        // checkMainThread throws off the main thread, so unregistering happens only on the main
        // thread; by then the activity has already been started.
        Preconditions.checkMainThread("Must be called from the main thread.")
        remoteClient.unregisterCallback(this)
    }
}
