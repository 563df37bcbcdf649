/*
 * Factory returning a new UtsTrackerImpl on each call, typed as UtsTracker.
 */
package analytics2

fun createTracker(): UtsTracker {
    return UtsTrackerImpl()
}
