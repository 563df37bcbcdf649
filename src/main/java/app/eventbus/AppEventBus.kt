/*
 * Broadcasts StickerEvent values to coroutine subscribers through one shared flow. send emits from
 * a coroutine in the app-wide scope, so callers never suspend; subscribe collects in the caller's
 * scope, filters by exact class through FilteredEventFlow, logs upstream errors, and passes each
 * event to SubscriberCollector.
 */
package app.eventbus

import app.lifecycle.SchedulerProvider
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import logging.Logger2
import logging.CompositeLogger
import logging.LogTag

class AppEventBus(
    private val appWideScope: CoroutineScope,
    private val eventHandlingDispatcher: CoroutineDispatcher = SchedulerProvider.io(),
) {
    /**
     * No replay: events sent while nobody collects are dropped, and emit suspends only once a
     * subscriber falls 64 events behind.
     */
    private val eventFlow = MutableSharedFlow<StickerEvent>(extraBufferCapacity = 64)

    fun send(event: StickerEvent) {
        appWideScope.launch(eventHandlingDispatcher) {
            eventFlow.emit(event)
        }
    }

    fun subscribe(
        scope: CoroutineScope,
        types: List<KClass<out StickerEvent>>?,
        onEventReceivedAction: suspend (StickerEvent) -> Unit,
    ): Job {
        return scope.launch(eventHandlingDispatcher) {
            FilteredEventFlow(eventFlow, types)
                .catch { t ->
                    Logger2.info(t, "Error occurred while handling AppEvent.")
                    CompositeLogger.error(t, LogTag.APP_EVENT_BUS, "Error occurred while handling AppEvent.")
                }
                .collect(SubscriberCollector(scope, onEventReceivedAction))
        }
    }
}
