/*
 * Turns a series-info response into EpisodeSeasonModel objects and adds them to the list it was
 * given. It then optionally stores that list in EpisodeCache and passes it to the listener. The
 * JsonObject body is written back to text with Gson and read with org.json. Two shapes of
 * "episodes" are accepted: an object keyed by season whose values are arrays, or, if parsing that
 * shape throws, an array of arrays. A 301 or 302 status sends a new request to the base URL taken
 * from the Location header, handled by a new instance of this class. Every other failure reaches
 * the listener as an error string.
 */
package app.core

import app.query.AppPreferences
import cache.EpisodeCache
import callbacks.EpisodeListener
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.super4k.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

class EpisodeSeasonCallback(
    private val categoryId: String,
    private val seriesId: String,
    private val episodes: ArrayList<EpisodeSeasonModel>,
    private val cacheResult: Boolean,
    private val listener: EpisodeListener?
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            // A null body leaves this null, which leads to the no_data_found error in the outer
            // else.
            val serialized = response.body()?.let { Gson().toJson(it) }

            if (serialized != null) {
                try {
                    val result = JSONObject(serialized)

                    // A body without an "episodes" key reports no_data_found directly and does not
                    // try the array shape.
                    if (result.has("episodes")) {
                        // getJSONObject throws when "episodes" is an array, which moves control to
                        // the catch block and its array-of-arrays parse.
                        result.getJSONObject("episodes")?.let { array ->
                            val season = array.keys()
                            while (season.hasNext()) {
                                val key = season.next()
                                // Season values that are not arrays are skipped, e.g.
                                // {"1":[...],"note":"x"} yields only season 1's episodes.
                                if (array[key] is JSONArray) {
                                    JSONArray(array[key].toString()).let {
                                        for (i in 0 until it.length()) {
                                            val item = it.getJSONObject(i)
                                            // Each field is set only when its key is present, so
                                            // absent keys keep the model's defaults. getInt
                                            // accepts numeric strings such as "5" but throws on
                                            // values like "abc", and that sends the whole parse to
                                            // the catch block.
                                            val nextEpisode = EpisodeSeasonModel().apply {
                                                this.categoryId = this@EpisodeSeasonCallback.categoryId
                                                if (item.has("added")) {
                                                    added = item.getString("added")
                                                }
                                                if (item.has("id")) {
                                                    id = item.getInt("id")
                                                }

                                                if (item.has("title")) {
                                                    title = item.getString("title")
                                                }

                                                if (item.has("container_extension")) {
                                                    containerExtension = item.getString("container_extension")
                                                }

                                                if (item.has("season")) {
                                                    this.seasonNumber = item.getInt("season")
                                                }

                                                if (item.has("info")) {
                                                    // optJSONObject gives null when "info" is not an
                                                    // object, for example an empty array, and the detail
                                                    // fields then stay unset.
                                                    val nextObj = item.optJSONObject("info")
                                                    if (nextObj != null) {

                                                        if (nextObj.has("movie_image")) {
                                                            this.movieImage = nextObj.getString("movie_image")
                                                        }

                                                        if (nextObj.has("plot")) {
                                                            this.plot = nextObj.getString("plot")
                                                        }

                                                        if (nextObj.has("releasedate")) {
                                                            this.releaseDate = nextObj.getString("releasedate")
                                                        }

                                                        if (nextObj.has("rating")) {
                                                            this.rating = nextObj.getString("rating")
                                                        }

                                                        if (nextObj.has("name")) {
                                                            this.name = nextObj.getString("name")
                                                        }

                                                        if (nextObj.has("duration")) {
                                                            this.duration = nextObj.getString("duration")
                                                        }
                                                    }
                                                }
                                            }
                                            episodes.add(nextEpisode)
                                        }
                                    }
                                }
                            }

                            // The cache receives the same list object as the listener, not a copy.
                            if (cacheResult)
                                EpisodeCache.episodes = episodes

                            // Success is reported even when nothing was parsed; "episodes":{}
                            // produces an empty list.
                            listener?.onSuccess(episodes)
                        }
                    } else {
                        listener?.onError(
                            AppActivity.getAppContext().getString(R.string.no_data_found)
                        )
                    }
                } catch (e: Exception) {
                    // Fallback shape: "episodes" holds one inner array per season, e.g. [[ep, ep],
                    // [ep]], which yields three models.
                    try {
                        JSONObject(serialized).getJSONArray("episodes")?.let { array ->
                            val season = array.length()
                            for (i in 0 until season) {
                                // Each element is re-parsed from its text; an element that is not
                                // an array throws and ends in the no_data_found error below.
                                JSONArray(array.get(i).toString()).let {
                                    for (j in 0 until it.length()) {
                                        val newEpisode = EpisodeSeasonModel().apply {
                                            this.categoryId = this@EpisodeSeasonCallback.categoryId
                                            // Maps the same keys with the same presence checks as
                                            // the object-shaped branch, so both shapes give
                                            // identical models for identical items.
                                            it.getJSONObject(j).let { item ->
                                                if (item.has("id")) {
                                                    this.id = item.getInt("id")
                                                }

                                                if (item.has("title")) {
                                                    this.title = item.getString("title")
                                                }

                                                if (item.has("container_extension")) {
                                                    this.containerExtension = item.getString("container_extension")
                                                }

                                                if (item.has("added")) {
                                                    this.added = item.getString("added")
                                                }

                                                if (item.has("season")) {
                                                    this.seasonNumber = item.getInt("season")
                                                }

                                                if (item.has("info")) {
                                                    val obj: JSONObject? =
                                                        item.optJSONObject("info")

                                                    if (obj != null) {

                                                        if (obj.has("movie_image")) {
                                                            this.movieImage = obj.getString("movie_image")
                                                        }

                                                        if (obj.has("plot")) {
                                                            this.plot = obj.getString("plot")
                                                        }

                                                        if (obj.has("releasedate")) {
                                                            this.releaseDate = obj.getString("releasedate")
                                                        }

                                                        if (obj.has("rating")) {
                                                            this.rating = obj.getString("rating")
                                                        }

                                                        if (obj.has("name")) {
                                                            this.name = obj.getString("name")
                                                        }

                                                        if (obj.has("duration")) {
                                                            this.duration = obj.getString("duration")
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        episodes.add(newEpisode)
                                    }
                                }
                            }
                            // As in the first branch, the cache and the listener share one list.
                            if (cacheResult) EpisodeCache.episodes = episodes
                            listener?.onSuccess(episodes)
                        }
                    } catch (e2: Exception) {
                        // Reached when neither shape can be parsed.
                        listener?.onError(
                            AppActivity.getAppContext().getString(R.string.no_data_found)
                        )
                    }
                }
            } else {
                listener?.onError(
                    AppActivity.getAppContext().getString(R.string.no_data_found)
                )
            }
        } else when (response.raw().code()) {
            HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP -> {
                // A missing Location header leaves nothing to retry, and the generic error below
                // is reported.
                val location = response.raw().header("Location", null)
                if (location != null) {
                    // Retry against the redirected server's base URL with a fresh list
                    (location.split("/player_api.php").toTypedArray()[0] + "/").let {
                        try {
                            val newEpisodes = ArrayList<EpisodeSeasonModel>()
                            val retrofit =
                                ApiClient.createRetrofit(it)
                            val api = retrofit.create(ApiService::class.java)
                            val sharedPref = AppPreferences.prefs
                            // Credentials come from stored preferences; an absent preferences
                            // object or missing key gives an empty string.
                            val username = sharedPref?.getString("username", "") ?: ""
                            val password = sharedPref?.getString("password", "") ?: ""

                            // The new callback gets the same category, series, caching flag and
                            // listener, so the outcome still reaches the original listener; a
                            // further redirect is handled the same way.
                            api.getSeriesInfo(
                                username,
                                password,
                                "get_series_info",
                                seriesId
                            )?.enqueue(
                                EpisodeSeasonCallback(
                                    categoryId,
                                    seriesId,
                                    newEpisodes,
                                    cacheResult,
                                    listener
                                )
                            )
                        } catch (e: Exception) {
                            // Failures while building the client or request, such as a malformed
                            // base URL, are reported with a generic message.
                            e.printStackTrace()
                            listener?.onError("Something went wrong, Please try again")
                        }
                    }
                } else {
                    listener?.onError("Something went wrong, Please try again")
                }
            }

            else -> {
                // Every non-redirect error status, for example 404 or 500, gives the same network
                // error message.
                listener?.onError("Network error occured! Please try again")
            }
        }
    }

    /**
     * Called for transport failures such as timeouts or no connection; the throwable itself is not
     * passed to the listener.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        listener?.onError("Something went wrong, Please try again")
    }
}
