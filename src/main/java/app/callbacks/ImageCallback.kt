package app.callbacks

/** The outcome of loading one image into a view. */
interface ImageCallback {
    fun onImageLoaded()
    fun onImageError()
}
