/*
 * Turns a get_series reply into StreamDataModel objects for a ContentCallback, keyed by type. On
 * success each array element has its backdrop_path array flattened and is then parsed with Gson.
 * Any parse failure calls onError and delivers nothing. A 301 or 302 reply is retried on the
 * Location's server with the stored username and password and a fresh SeriesCallback. Other
 * failures end in onError.
 */
package app.core

import app.callbacks.ContentCallback
import app.query.AppPreferences
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.velbevel.devplayer.models.StreamDataModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Callback for the get_series reply: each series becomes a StreamDataModel
class SeriesCallback(
    private val callback: ContentCallback?,
    private val type: String
) : Callback<JsonArray> {

    override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            val gson = Gson()
            val data = ArrayList<StreamDataModel>()
            try {
                // An element that is not an object throws in asJsonObject and lands in the catch,
                // dropping the whole list.
                for (element in body) {
                    val item = element.asJsonObject
                    // backdrop_path comes as an array of URLs; the model keeps them comma-separated
                    val backdrops = item.get("backdrop_path")
                    if (backdrops != null && backdrops.isJsonArray) {
                        item.addProperty("backdrop_path", backdrops.asJsonArray.joinToString(",") { it.asString })
                    }
                    data.add(gson.fromJson(item, StreamDataModel::class.java))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onError(type)
                // The return keeps onStreamsLoaded from also running after onError.
                return
            }
            callback?.onStreamsLoaded(data, type)
        } else if (response.code() == 301 || response.code() == 302) {
            val redirectUrl = response.raw().header("Location", null)
            if (redirectUrl != null) {
                try {
                    ApiClient.createRetrofit(redirectUrl.split("/player_api.php")[0] + "/")
                        .create(ApiService::class.java)
                        .getActionData(
                            AppPreferences.prefs?.getString("username", "") ?: "",
                            AppPreferences.prefs?.getString("password", "") ?: "",
                            type
                        )?.enqueue(SeriesCallback(callback, type))
                } catch (e: Exception) {
                    callback?.onError(type)
                }
            } else {
                callback?.onError(type)
            }
        } else {
            callback?.onError(type)
        }
    }

    override fun onFailure(call: Call<JsonArray>, t: Throwable) {
        callback?.onError(type)
    }
}
