/*
 * Forwards Picasso load success or failure to an ImageCallback; a null listener ignores both.
 */
package app.core

import app.callbacks.ImageCallback
import com.squareup.picasso.Callback

class PicassoCallbackAdapter(val listener: ImageCallback?) : Callback {

    override fun onSuccess() {
        listener?.onImageLoaded()
    }

    override fun onError(e: Exception) {
        listener?.onImageError()
    }
}
