/*
 * Supplies nextInt2 from the Random that a subclass returns from getRandom.
 */
package app.random

import java.util.Random

abstract class RandomBase : RandomSource() {
    override fun nextInt2(): Int {
        return getRandom().nextInt()
    }

    abstract fun getRandom(): Random
}
