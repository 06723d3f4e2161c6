package app.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * A [MainCoroutineDispatcher] that schedules coroutines on an Android [android.os.Handler].
 */
abstract class HandlerDispatcher : MainCoroutineDispatcher()
