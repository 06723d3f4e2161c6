package app.models

import android.graphics.drawable.Drawable

/**
 * One row of a menu or option list: name is the key passed on when the row is picked, title the
 * text shown. version and streamType say what a delete option clears.
 */
class DeleteRequest {
    @JvmField
    var name: String? = null

    var title: String? = null

    var icon: Drawable? = null

    var version: Int = 0

    var streamType: String? = null
}
