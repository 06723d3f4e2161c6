/*
 * Turns the Retrofit reply to a login request into a single LoginCallback result. A body counts as
 * a login only when server info is present, auth equals 1 and the status is Active. In that case
 * the login flag, server info and user info are stored before onSuccess. A 301 or 302 reply yields
 * a new base URL from the Location header, which is stored and retried with a fresh instance of
 * this class, so each redirect hop is handled the same way.
 */
package app.core

import android.content.Context
import app.callbacks.LoginCallback
import app.query.AppPreferences
import app.query.PrefsHolder
import com.velbevel.devplayer.models.UserAuthModelClass
import com.velbevel.super4k.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiLoginCallback(
    val serverUrl: String,
    val callback: LoginCallback,
    val context: Context,
    val username: String,
    val password: String
) : Callback<UserAuthModelClass> {

    override fun onResponse(call: Call<UserAuthModelClass>, response: Response<UserAuthModelClass>) {
        // A 2xx reply with a null body goes to the else branch, where its code matches no case and
        // gives the generic error.
        if (response.isSuccessful && response.body() != null) {
            response.body()?.let { model ->
                val serverInfo = model.serverInfo
                val userInfo = model.userInfo

                // A missing serverInfo or an auth value other than 1, including a null userInfo,
                // skips both returns and ends at the credentials error below.
                if (serverInfo != null && userInfo?.auth == 1) {
                    // Status is compared ignoring case; any other status, or null, is reported as
                    // an expired account.
                    if (userInfo.status.equals("Active", true)) {
                        PrefsHolder.editor?.putBoolean("userLogin", true)
                        PrefsHolder.editor?.apply()
                        // Save preferences
                        AppPreferences.saveServerInfo(serverInfo, serverUrl)
                        AppPreferences.saveUserInfo(userInfo)
                        callback.onSuccess()
                        return
                    } else {
                        callback.onError(context.getString(R.string.account_expire))
                        return
                    }
                }
            }
            callback.onError(context.getString(R.string.validation_un_pw_error))
        } else {
            // Unsuccessful response or empty body
            val raw = response.raw()
            when (raw.code()) {
                404 -> callback.onError("Invalid Server URL")

                301, 302 -> {
                    val locationHeader = raw.header("Location", null)
                    if (locationHeader != null) {
                        val pattern = "/player_api.php".toRegex()
                        val splitArray = locationHeader.split(pattern).toTypedArray()
                        // A Location made of a base, then /player_api.php, then a query splits
                        // into the base and the query, so the new URL is the base plus a trailing
                        // slash. Without the marker, the whole header gets the slash.
                        val newBaseUrl = splitArray[0] + "/"

                        AppPreferences.editor?.putString("url", newBaseUrl)
                        AppPreferences.editor?.apply()

                        // Retry login with redirect URL
                        try {
                            ApiClient.createService(newBaseUrl)?.authenticate(
                                username,
                                password
                            )?.enqueue(
                            ApiLoginCallback(newBaseUrl, callback, context, username, password)
                        )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            callback.onError("Something went wrong, Please try again")
                        }
                    } else {
                        callback.onError("ERROR Code 301 || 302: Network error occured! Please try again")
                    }
                }

                else -> callback.onError("Something went wrong, Please try again")
            }
        }
    }

    override fun onFailure(call: Call<UserAuthModelClass>, t: Throwable) {
        t.printStackTrace()
        try {
            if (t.toString().contains("java.net.UnknownHostException")) {
                callback.onError("Invalid Server URL")
            } else {
                callback.onError("Something went wrong, Please try again")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError("Something went wrong, Please try again")
        }
    }
}
