/*
 * Declares the sticker package description detail screen and its category, without any event
 * functions.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue

object StickerPackageDescriptionDetail: BaseEvent("sticker_package_description_detail") {

    object StickerPackageDescriptionDetailPage : NamedValue("sticker_package_description_detail")
}
