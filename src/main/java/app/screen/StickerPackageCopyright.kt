package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue

object StickerPackageCopyright : BaseEvent("sticker_package_copyright") {

    /**
     * Only the page name is declared, and this screen defines no click events.
     */
    object StickerPackageCopyrightPage : NamedValue("sticker_package_copyright")
}
