package event

import analytics2.AnalyticsEvent
import analytics2.ValueSource

/** An event of the app's analytics. */
typealias TrackingEvent = AnalyticsEvent

/** The view of the screen this names. */
fun ValueSource.screenViewEvent(): TrackingEvent = AnalyticsEvent.View(this)
