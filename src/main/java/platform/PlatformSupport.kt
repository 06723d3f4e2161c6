package platform

import app.random.RandomSource
import app.random.ThreadLocalRandom

/** What this platform provides to the random sources of app.random. */
class PlatformSupport {
    /** A thread-confined java.util.Random for each thread. */
    fun defaultRandom(): RandomSource = ThreadLocalRandom()

    companion object {
        val instance = PlatformSupport()
    }
}
