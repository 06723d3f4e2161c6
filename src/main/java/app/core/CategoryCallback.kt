/*
 * Passes a successful, non-null list of category models to the ContentCallback, together with the
 * type the callback was built with. A 301 or 302 reply that carries a Location header is followed:
 * a new client is built on the redirected base, and getCategories is issued again with the stored
 * username and password. A fresh CategoryCallback handles that reply. Every other outcome calls
 * onError(type).
 */
package app.core

import app.callbacks.ContentCallback
import app.query.AppPreferences
import com.velbevel.devplayer.models.CategoryModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Callback class for handling the response
class CategoryCallback(
    private val callback: ContentCallback?,
    private val type: String
) : Callback<java.util.ArrayList<CategoryModel>?> {

    override fun onResponse(
        call: Call<java.util.ArrayList<CategoryModel>?>,
        response: Response<java.util.ArrayList<CategoryModel>?>
    ) {
        // A success status with a null body falls through to the error branch, the same as a
        // failed status.
        if (response.isSuccessful && response.body() != null) {
            val data: java.util.ArrayList<CategoryModel> = response.body()!!
            callback?.onCategoriesLoaded(data, type)
        } else {
            val rawResponse = response.raw()
            val statusCode = rawResponse.code()

            if (statusCode == 301 || statusCode == 302) {
                val redirectUrl = rawResponse.header("Location", null)
                if (redirectUrl != null) {
                    // Keeps the text before "/player_api.php" and adds a slash, so
                    // base/player_api.php?... becomes base/. If that path is absent, the whole
                    // Location plus a slash is used.
                    val newUrl = redirectUrl.split("/player_api.php").toTypedArray()[0] + "/"
                    try {
                        val apiClient = ApiClient.createRetrofit(newUrl)
                        val api = apiClient.create(ApiService::class.java)
                        val redirectedCall = api.getCategories(
                            AppPreferences.prefs?.getString("username", "") ?: "",
                            AppPreferences.prefs?.getString("password", "") ?: "",
                            type
                        )
                        // Each hop gets a new instance, so a repeated redirect is followed again
                        // with no hop limit.
                        redirectedCall?.enqueue(CategoryCallback(callback, type))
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

    override fun onFailure(call: Call<java.util.ArrayList<CategoryModel>?>, t: Throwable) {
        callback?.onError(type)
    }
}
