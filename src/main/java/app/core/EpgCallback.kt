/*
 * Sends a single EPG model to a CatchUpEpgListener when the reply succeeds with a body. A 301 or
 * 302 with a Location header leads to a repeat postShortEpg request against the redirected base,
 * using the stored credentials and the fixed action "get_simple_data_table". A new EpgCallback
 * answers that request. Any other status, a missing header, a setup exception or a transport
 * failure calls onError() with no argument.
 */
package app.core

import app.callbacks.CatchUpEpgListener
import app.query.AppPreferences
import com.velbevel.devplayer.models.SingleEPGModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Callback class for handling the response
class EpgCallback(
    private val callback: CatchUpEpgListener,
    private val type: String
) : Callback<SingleEPGModel?> {
    override fun onResponse(call: Call<SingleEPGModel?>, response: Response<SingleEPGModel?>) {
                if (response.isSuccessful && response.body() != null) {
                    callback.onSuccess(response.body()!!)
                } else {
                    val rawResponse = response.raw()
                    val statusCode = rawResponse.code()

                    if (statusCode == 301 || statusCode == 302) {
                        val redirectUrl = rawResponse.header("Location", null)
                        if (redirectUrl != null) {
                            // Base extraction: the text before "/player_api.php" plus a trailing
                            // slash; a Location without that path is used whole.
                            val newUrl = redirectUrl.split("/player_api.php").toTypedArray()[0] + "/"
                            try {
                                val apiClient = ApiClient.createRetrofit(newUrl)
                                val api = apiClient.create(ApiService::class.java)
                                api.postShortEpg(
                                    AppPreferences.prefs?.getString("username", "") ?: "",
                                    AppPreferences.prefs?.getString("password", "") ?: "",
                                    "get_simple_data_table",
                                    type
                                )?.enqueue(EpgCallback(callback , type))
                            } catch (e: Exception) {
                                // The setup exception is printed before the listener is told; the
                                // request is not retried on this base.
                                e.printStackTrace()
                                callback.onError()
                            }
                        } else callback.onError()
                    } else {
                        callback.onError()
                    }
                }
    }

    override fun onFailure(call: Call<SingleEPGModel?>, t: Throwable) {
        callback.onError()
    }
}
