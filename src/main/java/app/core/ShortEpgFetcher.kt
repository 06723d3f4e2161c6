/*
 * Requests a channel's short EPG and reports the result through a CatchUpEpgListener. Each call
 * builds a client for the given server URL and sends one of two request variants, chosen by
 * shortEpg. The response callback keeps the original arguments, so a 301 or 302 can call
 * loadShortEpg again against the redirected base URL. Every other outcome ends in either onSuccess
 * with the body or onError.
 */
package app.core

import app.query.AppPreferences
import app.callbacks.CatchUpEpgListener
import com.velbevel.devplayer.models.SingleEPGModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

object ShortEpgFetcher {

    /**
     * When shortEpg is true the variant with a limit argument of 0 is sent; otherwise the variant
     * without a limit is sent. Credentials default to empty strings when preferences or keys are
     * absent.
     */
    fun loadShortEpg(serverUrl: String?, streamed: String?, shortEpg: Boolean, callBack: CatchUpEpgListener) {
        try {
            val xtreamApi = ApiClient.createRetrofit(serverUrl).create(ApiService::class.java)
            val sharedPref = AppPreferences.prefs
            val username = sharedPref?.getString("username", "") ?: ""
            val password = sharedPref?.getString("password", "") ?: ""

            val call = if (shortEpg) {
                xtreamApi.getShortEpgWithLimit(username, password, "get_short_epg", streamed, 0)
            } else {
                xtreamApi.getShortEpg(username, password, "get_short_epg", streamed)
            }

            call?.enqueue(ShortEpgCallback(callBack, streamed, shortEpg))
        } catch (e: Exception) {
            e.printStackTrace()
            callBack.onError()
        }
    }

    /**
     * Holds the stream id and flag so that a redirect can repeat the same request.
     */
    private class ShortEpgCallback(val callBack: CatchUpEpgListener, val streamed: String?, val shortEpg: Boolean) : Callback<SingleEPGModel> {
        override fun onResponse(call: Call<SingleEPGModel>, response: Response<SingleEPGModel>) {
            // A 2xx status with an empty body counts as failure and goes through the status checks
            // below.
            if (response.isSuccessful && response.body() != null) {
                callBack.onSuccess(response.body()!!)
            } else {
                val code = response.raw().code()
                if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                    val location = response.raw().header("Location", null)
                    if (location != null) {
                        // Retry against the redirected server's base URL
                        val serverUrl = location.split("/player_api.php").toTypedArray()[0] + "/"
                        ShortEpgFetcher.loadShortEpg(serverUrl, streamed, shortEpg, callBack)
                    } else {
                        callBack.onError()
                    }
                } else {
                    callBack.onError()
                }
            }
        }

        override fun onFailure(call: Call<SingleEPGModel>, t: Throwable) {
            t.printStackTrace()
            callBack.onError()
        }
    }
}
