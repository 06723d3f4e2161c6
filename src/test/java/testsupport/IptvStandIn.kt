package testsupport

import android.content.Context
import android.os.Looper
import app.core.ApiClient
import app.core.ApiService
import app.query.AppPreferences
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import org.robolectric.Shadows.shadowOf
import java.io.Closeable

/**
 * Runs the IPTV stand-in (stubs/iptv-server) as a subprocess on a free port; close() stops it.
 * baseUrl is the URL a user would type, ending in "/".
 */
class IptvStandIn : Closeable {
    private val process = ProcessBuilder(
        System.getProperty("java.home") + "/bin/java",
        "stubs/iptv-server/IptvServer.java", "0", "stubs/iptv-server/data"
    ).redirectErrorStream(true).start()

    val baseUrl: String

    init {
        val output = process.inputStream.bufferedReader()
        val first = output.readLine() ?: error("the IPTV stand-in did not start")
        baseUrl = Regex("http://\\S+/").find(first)?.value ?: error("unexpected first line: $first")
        // Its request log is drained so that the server never blocks on a full pipe.
        Thread { output.lineSequence().forEach { } }.apply { isDaemon = true }.start()
    }

    /**
     * Logs in as test/test123 (the prefs as the login writes them) and stores the live and movie
     * catalogue as ImportActivity does (insertCategories/insertStreams per type).
     */
    fun logInAndStoreCatalogue(context: Context) {
        AppPreferences.editor!!.putString("username", "test").putString("password", "test123")
            .putString("url", baseUrl).commit()
        PrefsHolder.editor!!.putString("userId", "1").putBoolean("userLogin", true).commit()
        val api = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)
        val db = DatabaseHelper2(context)
        for ((type, actions) in mapOf("live" to "live", "movie" to "vod")) {
            db.insertCategories(api.getCategories("test", "test123", "get_${actions}_categories")!!.execute().body(), type, false)
            db.insertStreams(api.getStreams("test", "test123", "get_${actions}_streams")!!.execute().body(), type)
        }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        /** Runs the main looper (where Retrofit posts its callbacks) until done() or 15 s. */
        fun awaitMain(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "no answer within 15 s" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
