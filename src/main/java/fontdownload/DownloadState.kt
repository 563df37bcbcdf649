/*
 * Models one download as idle, in progress, failed with a throwable, or completed.
 */
package fontdownload

sealed class DownloadState {
    object Idle : DownloadState()

    object Downloading : DownloadState()

    data class Error(val throwable: Throwable) : DownloadState()

    object Completed : DownloadState()
}
