/*
 * Delivers a successful, non-null list of stream models to ContentCallback.onStreamsLoaded along
 * with the request type. On a 301 or 302 with a Location header, it rebuilds the API client on the
 * redirected base and calls getStreams again with the stored credentials. Another StreamCallback
 * handles that reply. A missing header, any other status, a setup exception or a network failure
 * goes to onError(type).
 */
package app.core

import app.callbacks.ContentCallback
import app.query.AppPreferences
import com.velbevel.devplayer.models.StreamDataModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Callback class for handling the response
class StreamCallback(
    private val callback: ContentCallback?,
    private val type: String
) : Callback<java.util.ArrayList<StreamDataModel>?> {

    override fun onResponse(
        call: Call<java.util.ArrayList<StreamDataModel>?>,
        response: Response<java.util.ArrayList<StreamDataModel>?>
    ) {
        // A successful status with a null body is handled as an error.
        if (response.isSuccessful && response.body() != null) {
            val data: java.util.ArrayList<StreamDataModel> = response.body()!!
            callback?.onStreamsLoaded(data, type)
        } else {
            val rawResponse = response.raw()
            val statusCode = rawResponse.code()

            if (statusCode == 301 || statusCode == 302) {
                val redirectUrl = rawResponse.header("Location", null)
                if (redirectUrl != null) {
                    // The text before "/player_api.php" plus "/" becomes the new base; without
                    // that path, the full Location is kept.
                    val newUrl = redirectUrl.split("/player_api.php").toTypedArray()[0] + "/"
                    try {
                        val apiClient = ApiClient.createRetrofit(newUrl)
                        val api = apiClient.create(ApiService::class.java)
                        val redirectedCall = api.getStreams(
                            AppPreferences.prefs?.getString("username", "") ?: "",
                            AppPreferences.prefs?.getString("password", "") ?: "",
                            type
                        )
                        // A redirect of the redirected call is followed the same way, with no
                        // count kept.
                        redirectedCall?.enqueue(StreamCallback(callback, type))
                    } catch (_: Exception) {
                        callback?.onError(type)
                    }
                } else {
                    callback?.onError(type)
                }
            } else {
                callback?.onError(type)
            }
        }
    }

    /**
     * Transport failures such as timeouts give the same onError(type) as a bad status.
     */
    override fun onFailure(
        call: Call<java.util.ArrayList<StreamDataModel>?>,
        t: Throwable
    ) {
        callback?.onError(type)
    }
}
