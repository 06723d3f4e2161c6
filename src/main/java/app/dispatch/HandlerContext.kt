package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/**
 * Dispatches execution onto an Android [Handler].
 *
 * Immediate dispatcher can be acquired via [immediate].
 *
 * @param handler a handler.
 * @param name an optional name for debugging.
 * @param invokeImmediately when set to `true`, [isDispatchNeeded] returns `false` when called
 *  from the handler's looper, so continuations run immediately.
 */
class HandlerContext(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : HandlerDispatcher() {
    /**
     * Cached immediate variant of this context.
     */
    @Volatile
    private var cachedImmediate: HandlerContext? = if (invokeImmediately) this else null

    /**
     * Relies on cachedImmediate being declared above. A context that already invokes immediately
     * is its own immediate; otherwise a variant is built once.
     */
    override val immediate: HandlerContext =
        cachedImmediate
            ?: HandlerContext(handler, name, true).also {
                cachedImmediate = it
            }

    /**
     * Only the immediate variant on the handler's own looper skips dispatch; every other case
     * posts the block.
     */
    override fun isDispatchNeeded(context: CoroutineContext) = !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    /**
     * Identity of the handler and the immediate flag decide equality, so the two variants of one
     * handler compare unequal.
     */
    override fun equals(other: Any?) =
        other is HandlerContext && other.handler === handler && other.invokeImmediately == invokeImmediately

    override fun hashCode() = System.identityHashCode(handler)

    @OptIn(InternalCoroutinesApi::class)
    override fun toString(): String = toStringInternalImpl()
        ?: (name ?: handler.toString()).let { if (invokeImmediately) "$it.immediate" else it }
}
