/*
 * Names a screen for analytics, with no sections or events of its own.
 */
package app.screen

import analytics2.BaseEvent

internal object DownloadManagementScreen : BaseEvent("download_management_obdenex")
