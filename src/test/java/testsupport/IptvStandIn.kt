package testsupport

import android.os.Looper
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
