package com.velbevel.devplayer.models

/**
 * An external player app: the label shown to the user and the package that is started.
 */
class ExternalPlayerModelClass {
    @JvmField
    var name: String = ""

    @JvmField
    var packageName: String = ""
}
