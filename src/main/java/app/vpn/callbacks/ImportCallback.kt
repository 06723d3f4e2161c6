/*
 * Reports how an import ended: the imported path, or a failure message.
 */
package app.vpn.callbacks

interface ImportCallback {
    fun onImported(path: String?)

    fun onImportFailed(message: String?)
}
