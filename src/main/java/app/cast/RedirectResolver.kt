/*
 * Acts as an OkHttp callback that turns a request for a cast URL into one URL for an
 * ItemActionListener. A failure or an unexpected status reports the original url. A success
 * reports the URL of the request behind the final response. On a 301 or 302, a stored preference
 * decides whether that URL is requested again by a new resolver or reported at once.
 */
package app.cast

import android.util.Log
import app.callbacks.ItemActionListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.query.PrefsHolder
import java.io.IOException

/**
 * Resolves a cast URL and reports it through onItemSelected. Every path below reports once, or
 * hands the report to a new resolver.
 */
class RedirectResolver(
    val callback: ItemActionListener,
    val url: String
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        callback.onItemSelected(url)
        Log.e("chrome cast ====>  ", "Unable to cast,please try again")
    }

    override fun onResponse(call: Call, response: Response) {
        // Only the status and request URL are read, so the body is closed first in every branch.
        response.body()?.close()
        if (response.isSuccessful) {
            // response.request() is the request that produced this response, so it can differ from
            // url after redirects OkHttp followed itself.
            val finalUrl = response.request().url().toString()
            callback.onItemSelected(finalUrl)
        } else {
            when (response.code()) {
                301, 302 -> {
                    val finalUrl = response.request().url().toString()
                    callback.let { cb ->
                        try {
                            val isEnable =
                                PrefsHolder.prefs?.getBoolean("isRedirectionCastEnable", false)
                            if (isEnable == true) {
                                OkHttpClient()
                                    .newCall(Request.Builder().url(finalUrl).build())
                                    .enqueue(RedirectResolver(cb, finalUrl))
                            } else {
                                cb.onItemSelected(finalUrl)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            cb.onItemSelected(finalUrl)
                        }
                    }
                }

                else -> {
                    callback.onItemSelected(url)
                }
            }
        }
    }
}
