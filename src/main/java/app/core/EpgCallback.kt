package app.core

import app.callbacks.CatchUpEpgListener
import app.query.AppPreferences
import com.velbevel.devplayer.models.SingleEPGModel
import dd.b_2
import dd.d_2
import dd.z_2

// Callback class for handling the response
class EpgCallback(
    private val callback: CatchUpEpgListener,
    private val type: String
) : d_2<SingleEPGModel?> {
    override fun a(call: b_2<SingleEPGModel?>, response: z_2<SingleEPGModel?>) {
                if (response.a() && response.b != null) {
                    callback.onSuccess(response.b!!)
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
                                api.postShortEpg(
                                    AppPreferences.prefs?.getString("username", "") ?: "",
                                    AppPreferences.prefs?.getString("password", "") ?: "",
                                    "get_simple_data_table",
                                    type
                                )?.p(EpgCallback(callback , type))
                            } catch (e: Exception) {
                                e.printStackTrace()
                                callback.onError()
                            }
                        }
                    } else {
                        callback.onError()
                    }
                }
    }

    override fun b(call: b_2<SingleEPGModel?>, t: Throwable) {
        callback.onError()
    }
}
