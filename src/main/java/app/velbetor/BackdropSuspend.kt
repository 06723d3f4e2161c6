/*
 * Publishes backdrop streams to filteredStreams. A non-empty list in the shared BackdropCache is
 * served first; otherwise the repository is queried, and only a non-empty result is cached. A null
 * or empty query result is still published.
 */
package app.velbetor

import app.cache.BackdropCache

suspend fun VelbeTorViewModel.getBackDrop() {
    if (BackdropCache.instance == null) {
        BackdropCache.instance = BackdropCache()
    }
    val backdrops = BackdropCache.instance?.backdrops
    if (backdrops != null && backdrops.isNotEmpty()) {
        filteredStreams.value = backdrops
        return
    }

    val bd = repository.queryStreams("0","backdrop", "all")
    if (bd != null) {
        if (bd.isNotEmpty()) {
            if (BackdropCache.instance == null) {
                BackdropCache.instance = BackdropCache()
            }
            BackdropCache.instance?.backdrops = bd
        }
    }
    filteredStreams.value = bd
}
