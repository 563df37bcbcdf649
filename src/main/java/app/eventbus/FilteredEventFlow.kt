package app.eventbus

import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredEventFlow(
    private val source: Flow<StickerEvent>,
    private val types: List<KClass<out StickerEvent>>?
) : Flow<StickerEvent> {
    override suspend fun collect(collector: FlowCollector<StickerEvent>) {
        source.collect { event ->
            // A null list lets every event through; an empty list lets none through.
            if (types == null || event::class in types) {
                // Only an exact class match passes; a subclass of a listed type is filtered out.
                collector.emit(event)
            }
        }
    }
}
