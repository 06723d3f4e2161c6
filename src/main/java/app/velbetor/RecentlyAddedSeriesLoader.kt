/*
 * Publishes the latest added series into the view model's favouriteStreams.
 */
package app.velbetor

class RecentlyAddedSeriesLoader(private val viewModel: VelbeTorViewModel) {
    suspend fun load() {
        viewModel.favouriteStreams.value = viewModel.repository.getLatestStreams("series")
    }
}
