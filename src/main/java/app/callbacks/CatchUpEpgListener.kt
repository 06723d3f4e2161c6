package app.callbacks

import com.velbevel.devplayer.models.SingleEPGModel

/** The reply of a short EPG or catch-up table request. */
interface CatchUpEpgListener {
    fun onSuccess(model: SingleEPGModel?)

    fun onError()
}
