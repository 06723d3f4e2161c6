/*
 * Publishes the latest added movies into the view model's recentStreams.
 */
package app.velbetor

class RecentlyAddedMovieLoader(private val viewModel: VelbeTorViewModel) {
    suspend fun load() {
        viewModel.recentStreams.value = viewModel.repository.getLatestStreams("movie")
    }
}
