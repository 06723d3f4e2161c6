package app.cast

import android.util.Log
import connection.AsyncCall
import http.Callback
import http.HttpCall
import http.HttpClient
import http.Request
import http.Response
import listeners.ItemActionListener
import app.query.PrefsHolder
import java.io.IOException

/**
 * Resolves a cast URL and reports it through onUrlResolved. Every path below reports once, or
 * hands the report to a new resolver.
 */
class RedirectResolver(
    val callback: ItemActionListener,
    val url: String
) : Callback {

    /**
     * On a network failure the original URL is reported, so the caller still gets a URL to cast.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        e.printStackTrace()
        callback.onUrlResolved(url)
        Log.e("chrome cast ====>  ", "Unable to cast,please try again")
    }

    override fun onResponse(call: HttpCall, response: Response) {
        if (response.isSuccessful()) {
            val finalUrl = response.request.url.urlString
            Log.e("redirected url", "url->$finalUrl")
            callback.onUrlResolved(finalUrl)
        } else {
            when (response.code) {
                // A missing preference, or null preferences, reads as false. In that case the
                // redirect URL is reported without being followed.
                301, 302 -> {
                    val finalUrl = response.request.url.urlString
                    callback.let { cb ->
                        try {
                            val isEnable =
                                PrefsHolder.prefs?.getBoolean("isRedirectionCastEnable", false)
                            if (isEnable == true) {
                                (HttpClient()
                                    .newCall(Request.Builder().url(finalUrl).build()) as AsyncCall)
                                    .enqueue(RedirectResolver(cb, finalUrl))
                            } else {
                                cb.onUrlResolved(finalUrl)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            cb.onUrlResolved(finalUrl)
                        }
                    }
                }

                else -> {
                    callback.onUrlResolved(url)
                }
            }
        }
    }
}
