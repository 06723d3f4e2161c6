/*
 * Draws each int from whatever Random storage.get() yields at that call.
 */
package app.random

import java.util.Random

class ThreadLocalRandom : RandomBase() {
    val storage = RandomStorage()

    override fun getRandom(): Random {
        return storage.get()
    }
}
