/*
 * Publishes recently watched series into the view model's unCategorizedStreams field.
 */
package app.velbetor

class RecentWatchSeriesLoader(private val viewModel: VelbeTorViewModel) {
    suspend fun load() {
        viewModel.unCategorizedStreams.value = viewModel.repository.getRecentWatches("series")
    }
}
