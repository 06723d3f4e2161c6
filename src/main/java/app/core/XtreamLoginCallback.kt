/*
 * Turns the Retrofit reply for a stored account record into a single LoginCallback result. An
 * Active, authenticated reply runs a URL check through AppUtils.splitValues and transformValue,
 * and may then make the record the current account. That means writing the login flag, clearing
 * data on a user change, recording the multi-user database id and saving the account data. A 301
 * or 302 reply rewrites p3 on the shared record from the Location header and retries with a new
 * instance holding the same record and callback.
 */
package app.core

import app.callbacks.LoginCallback
import app.query.AppPreferences
import app.query.DatabaseHelper2
import app.query.MultiUserDatabase
import app.query.PrefsHolder
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.UserAuthModelClass
import com.velbevel.super4k.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class XtreamLoginCallback(
    val saveCredentials: Boolean,
    val model: MultiUserDBModel,
    val callback: LoginCallback
) : Callback<UserAuthModelClass> {

    override fun onResponse(call: Call<UserAuthModelClass>, response: Response<UserAuthModelClass>) {
        if (response.isSuccessful && response.body() != null) {
            // Inside this let, model is the response body; the account record is reached as
            // this.model.
            response.body()?.let { model ->
                val serverInfo = model.serverInfo
                val userInfo = model.userInfo

                if (serverInfo != null && userInfo?.auth == 1) {
                    if (userInfo.status.equals("Active", true)) {
                        val validUrls = AppUtils.splitValues(this.model.p3)
                        // isValid is true only if some value from splitValues(p3), after
                        // transformValue, equals p3. An empty result list makes it false and ends
                        // in the invalid URL error.
                        val isValid = validUrls.any { this.model.p3.equals(AppUtils.transformValue(it)) }
                        // Account state is written only when saveCredentials is false and the URL
                        // passed the check. With true, only the epg_url reset and URL check run.
                        if (!saveCredentials && isValid) {
                            PrefsHolder.editor?.putBoolean("userLogin", true)
                            PrefsHolder.editor?.apply()

                            // The stored username is compared ignoring case. For a different user,
                            // cached user data, the second database and the stored user info are
                            // cleared before the new account is saved.
                            if (!userInfo.username.equals(AppPreferences.getUsername(), true)) {
                                // Different user than the stored one
                                AppUtils.clearUserData()
                                DatabaseHelper2.getInstance().clearData()
                                AppPreferences.clearUserInfo()
                            }

                            // Multi-user DB handling
                            val db = MultiUserDatabase.getInstance()
                            // The user id is read from the existing row, or after addUser if the
                            // row then exists; if adding leaves no row, no userId is written.
                            if (db.userExists(this.model)) {
                                val userId = db.getUserId(this.model)
                                PrefsHolder.editor?.putString("userId", userId)
                                PrefsHolder.editor?.apply()
                            } else {
                                db.addUser(this.model)
                                if (db.userExists(this.model)) {
                                    val userId = db.getUserId(this.model)
                                    PrefsHolder.editor?.putString("userId", userId)
                                    PrefsHolder.editor?.apply()
                                }
                            }

                            // Save preferences
                            AppPreferences.saveUserInfo(userInfo)
                            AppPreferences.saveServerInfo(serverInfo, this.model.p3)
                            AppPreferences.setUsername(userInfo.username ?: "")
                            AppPreferences.setPassword(userInfo.password ?: "")
                            AppPreferences.setAccountName(this.model.name)
                            AppUtils.updateLoginState()
                            PrefsHolder.editor?.putString("login_type", "xtream code api")
                            PrefsHolder.editor?.apply()
                        }

                        // epg_url is cleared on every Active login, whatever saveCredentials and
                        // isValid are.
                        PrefsHolder.editor?.putString("epg_url", "")
                        PrefsHolder.editor?.apply()

                        if (isValid) {
                            callback.onSuccess()
                        } else {
                            callback.onError("Invalid Server URL")
                        }
                        return
                    } else {
                        callback.onError(AppUtils.getString(R.string.account_expire))
                        return
                    }
                }
            }
            callback.onError(AppUtils.getString(R.string.validation_un_pw_error))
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
                        // This is the same Location split as in a single login: the part before
                        // /player_api.php plus a trailing slash, or the whole header plus a slash
                        // when the marker is absent.
                        val newBaseUrl = splitArray[0] + "/"

                        // model.p3 (and, for the current account, the saved URL) change before the
                        // retry, so the new callback and later logins use the redirect target.
                        if (!saveCredentials) AppPreferences.editor?.putString("url", newBaseUrl)
                        AppPreferences.editor?.apply()
                        model.p3 = newBaseUrl

                        // Retry login with redirect URL
                        try {
                            ApiClient.createService(model.p3)?.authenticate(
                                model.p1,
                                model.p2
                            )?.enqueue(XtreamLoginCallback(saveCredentials, model, callback))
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
            // The throwable's text is matched, so only an UnknownHostException, where a host name
            // cannot be resolved, maps to the invalid URL message; timeouts and other errors get
            // the generic one.
            if (t.toString().contains("java.net.UnknownHostException")) {
                callback.onError("Invalid Server URL")
            } else {
                callback.onError("Something went wrong, Please try again")
            }
        } catch (e: Exception) {
            // If the callback itself throws, it is called once more with the generic message.
            e.printStackTrace()
            callback.onError("Something went wrong, Please try again")
        }
    }
}
