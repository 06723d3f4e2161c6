package app.velbetor

class RecentWatchMovieLoader(private val viewModel: VelbeTorViewModel) {
    suspend fun load() {
        // Recently watched movies are delivered through playlistStreams.
        viewModel.playlistStreams.j(viewModel.repository.getRecentWatches("movie"))
    }
}
