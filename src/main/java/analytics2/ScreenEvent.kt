/*
 * Binds a screen and category once, then creates Click events targeting a given name, with
 * Firebase output left on.
 */
package analytics2

public abstract class ScreenEvent(
    private val screenName: ValueSource,
    private val category: Category2,
) {
    public fun createEvent(
        targetName: String,
        eventParams: List<EventParam> = emptyList(),
    ): AnalyticsEvent.Click {
        return AnalyticsEvent.Click(TargetParam2(targetName), category, screenName, eventParams)
    }
}
