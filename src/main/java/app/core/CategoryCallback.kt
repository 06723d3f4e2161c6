package app.core

import app.callbacks.ContentCallback
import app.query.AppPreferences
import com.velbevel.devplayer.models.CategoryModel
import dd.b_2
import dd.d_2
import dd.z_2

// Callback class for handling the response
class CategoryCallback(
    private val callback: ContentCallback?,
    private val type: String
) : d_2<java.util.ArrayList<CategoryModel>?> {

    override fun a(
        call: b_2<java.util.ArrayList<CategoryModel>?>,
        response: z_2<java.util.ArrayList<CategoryModel>?>
    ) {
        if (response.a() && response.b != null) {
            val data: java.util.ArrayList<CategoryModel> = response.b!!
            callback?.onCategoriesLoaded(data, type)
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
                        val redirectedCall = api.getCategories(
                            AppPreferences.prefs?.getString("username", "") ?: "",
                            AppPreferences.prefs?.getString("password", "") ?: "",
                            type
                        )
                        redirectedCall?.p(CategoryCallback(callback, type))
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
    }

    override fun b(call: b_2<java.util.ArrayList<CategoryModel>?>, t: Throwable) {
        callback?.onError(type)
    }
}
