/*
 * Download states of a single item; Error carries the throwable that caused it.
 */
package lanmetec

sealed class ObdeNexState {
    object NotDownloaded : ObdeNexState()
    object Downloading : ObdeNexState()
    object Downloaded : ObdeNexState()
    class Error(val throwable: Throwable) : ObdeNexState()
}
