/*
 * Defines an int source. Default forwards each call to Platform, which is obtained once from
 * PlatformSupport when the companion initializes.
 */
package app.random

import java.io.Serializable
import platform.PlatformSupport

abstract class RandomSource {
    abstract fun nextInt2(): Int

    class DelegatingRandom : RandomSource(), Serializable {
        override fun nextInt2(): Int {
            return Platform.nextInt2()
        }
    }

    companion object {
        val Default: RandomSource = DelegatingRandom()
        val Platform: RandomSource = PlatformSupport.instance.defaultRandom()
    }
}
