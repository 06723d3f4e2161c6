package com.velbevel.devplayer.firebase.models

import com.google.gson.annotations.SerializedName

/**
 * A client document as the document store returns it: the values sit under "fields", each
 * wrapped in its typed value object.
 */
class User {
    @SerializedName("fields")
    var fields: Fields? = null
}
