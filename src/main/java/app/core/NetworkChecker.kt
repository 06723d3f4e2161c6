/*
 * Provides a pass-through OkHttp interceptor and a connectivity check that uses the application
 * context from AppActivity.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.velbevel.devplayer.activities.AppActivity
import okhttp3.Interceptor
import okhttp3.Response

object NetworkChecker : Interceptor {
    /**
     * Forwards each request unchanged and returns the response as it comes.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = AppActivity.getAppContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // On API 23 and above the active network's capabilities are read; older versions fall back
        // to NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)

            // True if any one capability or transport matches, so a Wi-Fi network counts even
            // without the internet capability. No active network gives null capabilities and
            // therefore false.
            return capabilities?.let {
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                        it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
                        it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
            } ?: false
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            // Requires an active network that reports itself connected.
            return networkInfo != null && networkInfo.isConnected
        }
    }
}
