/*
 * Creates Android Handlers for a looper, optionally asynchronous so their messages are not held
 * back by synchronization barriers. It also wraps an asynchronous main-looper Handler in a
 * non-immediate, unnamed HandlerContext, or leaves that dispatcher null when creating it throws.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * With async true, API 28 and later call the static Handler.createAsync(Looper) by reflection.
 * Lower levels use the (Looper, Callback, boolean) constructor, and a plain Handler is returned
 * only when that constructor is missing. Any other reflection exception propagates to the caller.
 */
internal fun createHandler(looper: Looper, async: Boolean): Handler {
    return if (async) {
        if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            val params = arrayOfNulls<Any>(1).also { it[0] = looper }
            val handler : Handler

            val obj = method.invoke(null, *params)

            handler = obj as Handler

            handler
        } else {
            try {
                val type = Handler::class.java
                val cLooper = Looper::class.java
                val type2 = Handler.Callback::class.java
                val constructor = type.getDeclaredConstructor(
                        *arrayOf(
                                cLooper,
                                type2,
                                Boolean::class.javaPrimitiveType
                        )
                )
                // The arguments are a null callback and an async flag of true.
                constructor.newInstance(*arrayOf<Any?>(looper, null, true))
            } catch (ignored: NoSuchMethodException) {
                // Fall back to a plain handler when the async constructor is not available
                Handler(looper)
            }
        }
    } else {
        Handler(looper)
    }
}

/**
 * Dispatcher for the main looper, or `null` when it could not be created.
 */
private val mainDispatcher: HandlerDispatcher? = runCatching { HandlerContext(
        createHandler(Looper.getMainLooper(), true),
        null,
        false
)}.getOrNull()
