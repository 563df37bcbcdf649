/*
 * Analytics event and page names for a sticker package title detail screen, with no clicks.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue

object StickerPackageTitleDetail : BaseEvent("sticker_package_title_detail") {

    object StickerPackageTitleDetailPage : NamedValue("sticker_package_title_detail")

}
