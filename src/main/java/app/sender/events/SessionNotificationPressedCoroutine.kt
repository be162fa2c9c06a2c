/*
 * Suspend function object whose invocation emits Unit on the event source's session flow.
 */
package app.sender.events

import kotlinx.coroutines.CoroutineScope

internal class SessionNotificationPressedCoroutine(
        private val eventSource: EventSourceImpl,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        eventSource.sessionFlow.emit(Unit)
    }
}
