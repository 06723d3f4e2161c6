package app.core

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that runs [block] in the scope it is launched in.
 */
internal fun MainCoroutine(
    block: suspend () -> Unit
): suspend CoroutineScope.() -> Unit = {
    block()
}
