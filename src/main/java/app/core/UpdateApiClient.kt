/*
 * Builds an OkHttp client through ApiClient and requests the update_url string resource, then
 * returns the trimmed body. A single shared instance is exposed to Java as a static field.
 */
package app.core

import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.super4k.R
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.Callable

/**
 * The app-update check: fetches the latest version name, a plain text, from the update_url setting.
 */
class UpdateApiClient : Callable<String> {

    /**
     * execute() blocks, so this must run off the Android main thread. A non-2xx reply throws
     * IOException, and a missing body gives the empty string.
     */
    override fun call(): String {
        val url = AppActivity.getAppContext().getString(R.string.update_url)
        ApiClient.createHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Update check failed: HTTP " + response.code())
            return response.body()?.string()?.trim() ?: ""
        }
    }

    companion object {
        @JvmField
        val instance = UpdateApiClient()
    }
}
