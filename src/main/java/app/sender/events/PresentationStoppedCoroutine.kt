/*
 * Suspend function object that, when invoked, emits its stored stopped flag into the event
 * source's disconnecting flow.
 */
package app.sender.events

import kotlinx.coroutines.CoroutineScope

internal class PresentationStoppedCoroutine(
        private val eventSource: EventSourceImpl,
        private val stopped: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        eventSource.disconnectingFlow.emit(stopped)
    }
}
