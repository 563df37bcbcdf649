/*
 * Passes each filtered event to the subscriber's callback after switching to the subscriber
 * scope's context, so elements such as its dispatcher replace the bus's handling dispatcher.
 */
package app.eventbus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class SubscriberCollector(
    private val scope: CoroutineScope,
    private val onEventReceived: suspend (StickerEvent) -> Unit
) : FlowCollector<StickerEvent> {
    override suspend fun emit(value: StickerEvent) {
        handleEvent(value)
    }

    private suspend fun handleEvent(value: StickerEvent) = withContext(scope.coroutineContext) {
        onEventReceived(value)
    }
}
