/*
 * Fills one StreamDataModel in place from a get_vod_info reply. On success the fields of "info"
 * are written onto the passed model, and that same object goes to onStreamsLoaded in a one-element
 * list. A 301 or 302 reply rebuilds the client on the server part of Location and asks again for
 * the model's streamId, with a new VodInfoCallback holding the same model. Other failures call
 * onError.
 */
package app.core

import app.callbacks.ContentCallback
import app.query.AppPreferences
import com.google.gson.JsonObject
import com.velbevel.devplayer.models.StreamDataModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Callback for the get_vod_info reply: the movie's "info" fills the model, which is handed on alone
class VodInfoCallback(
    private val model: StreamDataModel,
    private val callback: ContentCallback?,
    private val type: String
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Error replies have a null body, so info is null and the branch falls through to the
        // status checks.
        val info = response.body()?.get("info")
        if (response.isSuccessful && info != null && info.isJsonObject) {
            val obj = info.asJsonObject
            // Arrays (backdrop_path) are kept comma-separated
            fun text(key: String): String? = obj.get(key)?.takeUnless { it.isJsonNull }?.let {
                if (it.isJsonArray) it.asJsonArray.joinToString(",") { e -> e.asString } else it.asString
            }
            // Every field is assigned, so a key missing from info clears whatever the model held
            // before.
            model.backdropPath = text("backdrop_path")
            model.movieImage = text("movie_image")
            model.coverBig = text("cover_big")
            model.youtubeTrailer = text("youtube_trailer")
            model.plot = text("plot")
            model.description = text("description")
            model.cast = text("cast")
            model.director = text("director")
            model.genre = text("genre")
            model.releaseDate = text("releasedate")
            model.rating = text("rating")
            model.duration = text("duration")
            callback?.onStreamsLoaded(arrayListOf(model), type)
        } else if (response.code() == 301 || response.code() == 302) {
            val redirectUrl = response.raw().header("Location", null)
            if (redirectUrl != null) {
                try {
                    // The retry passes the fixed action get_vod_info, and the new callback keeps
                    // this model, so the fill still lands on the object the caller holds.
                    ApiClient.createRetrofit(redirectUrl.split("/player_api.php")[0] + "/")
                        .create(ApiService::class.java)
                        .getVodInfo(
                            AppPreferences.prefs?.getString("username", "") ?: "",
                            AppPreferences.prefs?.getString("password", "") ?: "",
                            "get_vod_info",
                            model.streamId
                        )?.enqueue(VodInfoCallback(model, callback, type))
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

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        callback?.onError(type)
    }
}
