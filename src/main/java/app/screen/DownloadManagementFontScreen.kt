/*
 * Declares an analytics event named "download_management_font" that has no nested actions.
 */
package app.screen

import analytics2.BaseEvent

@Suppress("UNUSED")
object DownloadManagementFontScreen : BaseEvent("download_management_font")
