package analytics2

/**
 * Each subclass supplies its event name once and reuses it for every view event.
 */
abstract class BaseEvent(name: String) {
    val name = StringValue(name)

    /** The same name, for callers that read it as the screen. */
    val screen: StringValue get() = name

    /**
     * With no arguments, the view event carries no parameters.
     */
    internal fun viewEvent(eventParams: List<EventParam> = emptyList()): AnalyticsEvent.View =
        AnalyticsEvent.View(name, eventParams)
}
