package app.callbacks

import com.velbevel.devplayer.models.MultiUserDBModel

/** The actions on a saved profile row: log in with it, delete it, edit it. */
interface MultiUserCallback {
    fun loginProfile(model: MultiUserDBModel)
    fun deleteProfile(profileId: String?)
    fun editProfile(model: MultiUserDBModel)
}
