package analytics2

/**
 * Each subclass supplies its event name once and reuses it for every view event.
 */
abstract class BaseEvent(name: String) {
    val name = StringValue(name)

    /**
     * With no arguments, the view event carries no parameters.
     */
    internal fun viewEvent(eventParams: List<EventParam> = emptyList()): AnalyticsEvent.ViewEvent =
        AnalyticsEvent.ViewEvent(name, eventParams)
}
