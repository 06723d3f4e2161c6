package app.callbacks

/** Told which row of the player settings menu was picked: 1 audio, 2 video, 3 subtitles (the track types). */
interface SelectionCallback {
    fun onSelected(trackType: Int)
}
