package interfaces

/** Told by the IJK player view when playback of its source has completed. */
interface HomeFragment {
    fun onComplete()
}
