package app.cast

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Casts a live channel: once its URL has been requested, the URL reached (after any redirects)
 * is loaded on the device's media client, on the main thread, and the expanded controls open on
 * the first status.
 */
class CastLiveCallback(
    val metadata: MediaMetadata,
    val handler: Handler,
    val client: RemoteMediaClient?,
    val context: Context
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Log.e("chrome cast ====>  ", "Unable to cast,please try again")
    }

    override fun onResponse(call: Call, response: Response) {
        val url = response.request().url().toString()
        response.close()
        val info = MediaInfo.Builder(url)
            .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
            .setContentType("video/mp4")
            .setMetadata(metadata)
            .build()
        handler.post {
            val remote = client ?: return@post
            remote.registerCallback(ExpandedControlsLauncher(context, remote))
            remote.load(MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true).build())
        }
    }
}
