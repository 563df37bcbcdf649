package timespan

/** A length of time, as the encode settings keep it. */
typealias TimeSpan = kotlin.time.Duration
