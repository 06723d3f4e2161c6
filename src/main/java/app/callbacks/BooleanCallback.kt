package app.callbacks

/** Hands on a yes/no outcome (favourite added or removed, a check passed). */
interface BooleanCallback {
    fun onResult(result: Boolean)
}
