/*
 * Suspend function object whose invocation emits Unit on the event source's state flow.
 */
package app.sender.events

import kotlinx.coroutines.CoroutineScope

internal class UnloadedCoroutine(
        private val eventSource: EventSourceImpl,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        eventSource.stateFlow.emit(Unit)
    }
}
