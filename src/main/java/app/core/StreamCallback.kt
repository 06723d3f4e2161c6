package app.core

import app.callbacks.ContentCallback
import app.query.AppPreferences
import com.velbevel.devplayer.models.StreamDataModel
import dd.b_2
import dd.d_2
import dd.z_2

// Callback class for handling the response
class StreamCallback(
    private val callback: ContentCallback?,
    private val type: String
) : d_2<java.util.ArrayList<StreamDataModel>?> {

    override fun a(
        call: b_2<java.util.ArrayList<StreamDataModel>?>,
        response: z_2<java.util.ArrayList<StreamDataModel>?>
    ) {
        if (response.a() && response.b != null) {
            val data: java.util.ArrayList<StreamDataModel> = response.b!!
            callback?.onStreamsLoaded(data, type)
        } else {
            val rawResponse = response.a
            val statusCode = rawResponse.e

            if (statusCode == 301 || statusCode == 302) {
                val redirectUrl = rawResponse.d("Location", null)
                if (redirectUrl != null) {
                    val newUrl = redirectUrl.split("/player_api.php").toTypedArray()[0]
                    try {
                        val apiClient = ApiClient.createRetrofit(newUrl)
                        val api = apiClient.b(ApiService::class.java)
                        val redirectedCall = api.getStreams(
                            AppPreferences.prefs?.getString("username", "") ?: "",
                            AppPreferences.prefs?.getString("password", "") ?: "",
                            type
                        )
                        redirectedCall?.p(StreamCallback(callback, type))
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

    override fun b(
        call: b_2<java.util.ArrayList<StreamDataModel>?>,
        t: Throwable
    ) {
        callback?.onError(type)
    }
}
