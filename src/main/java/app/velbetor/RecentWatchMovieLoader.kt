/*
 * Publishes the repository's recently watched movies into the view model's playlistStreams.
 */
package app.velbetor

class RecentWatchMovieLoader(private val viewModel: VelbeTorViewModel) {
    suspend fun load() {
        viewModel.playlistStreams.value = viewModel.repository.getRecentWatches("movie")
    }
}
