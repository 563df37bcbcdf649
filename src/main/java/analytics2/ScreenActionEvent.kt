/*
 * Binds a screen and category once, then creates Custom events for any action, with Firebase
 * output left on.
 */
package analytics2

public abstract class ScreenActionEvent(
    private val screenName: ValueSource,
    private val category: Category2,
) {
    public fun createEvent(
        action: UserAction,
        eventParams: List<EventParam> = emptyList(),
    ): AnalyticsEvent.Custom {
        return AnalyticsEvent.Custom(screenName, action, category, eventParams)
    }
}
