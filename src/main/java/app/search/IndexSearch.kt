package app.search

import collection.SparseIntMap

/**
 * Binary-searches the keys for `key + 1` and returns the matching index,
 * or the insertion point when there is no match.
 *
 * @param key The key to search for
 */
fun SparseIntMap.findKeyIndex(key: Int): Int = with(keys) {
    val search = key + 1
    var low = 0
    var high = values.size - 1

    while (low <= high) {
        // ushr keeps the midpoint non-negative even if low + high overflows Int.
        val guess = (low + high) ushr 1
        val guessValue = this[guess]

        when {
            guessValue < search -> low = guess + 1
            guessValue > search -> high = guess - 1
            else -> return guess
        }
    }

    return low
}
