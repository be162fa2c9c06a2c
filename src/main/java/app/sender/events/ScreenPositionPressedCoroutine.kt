/*
 * Suspend function object whose invocation emits Unit on the event source's
 * screen-position-pressed flow.
 */
package app.sender.events

import kotlinx.coroutines.CoroutineScope

internal class ScreenPositionPressedCoroutine(
        private val eventSource: EventSourceImpl,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        eventSource.screenPositionPressedFlow.emit(Unit)
    }
}
