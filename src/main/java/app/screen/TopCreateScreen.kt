/*
 * Declares the analytics click events for the top create screen and its main page tutorial. Event
 * objects pass the screen name and their section name to ScreenEvent. Most clicks send only a
 * target string, while a few attach one param: a package id, a converted sticker type or a
 * tutorial type.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.PackageIdParam
import analytics2.ScreenEvent
import analytics2.TutorialTypeParam
import app.extension.toRenderType
import com.linecorp.caldanor.model.StickerType

internal object TopCreateScreen : BaseEvent("top_create") {

    object TopCreateSection : NamedValue("top_create") {

        object TopCreateEvents : ScreenEvent(TopCreateScreen.name, TopCreateSection.name) {

            /**
             * The StickerType is converted with toRenderType before it is attached, so the logged
             * value is whatever that extension returns.
             */
            fun onContinueEditingSticker(stickerType: StickerType) = createEvent(
                targetName = "continue_editing_sticker_folder",
                eventParams = listOf(stickerType.toRenderType())
            )

            fun onObdeNexPackage(packageId: Long) = createEvent(
                targetName = "deco_frame_package",
                eventParams = listOf(PackageIdParam(packageId))
            )

            fun onCreateSticker() = createEvent("create_sticker")

            fun onCreateAnimated() = createEvent("create_animated_sticker")

            fun onMyStickersBottomBar() = createEvent("my_stickers_bottom_bar")

            fun onSeeAllDrafts() = createEvent("continue_editing_see_more")

            fun onNotice() = createEvent("notifications")

            fun onSettings() = createEvent("settings")

            fun onPackageListRefresh() = createEvent("deco_frame_package_list_refresh")

            fun onBanner() = createEvent("banner")
        }
    }

    object Tutorial : NamedValue("main_page_tutorial") {

        /**
         * All three tutorial clicks wrap the given HomeEntryPoint in TutorialTypeParam, so each
         * carries the tutorial type as its only param.
         */
        object MainPageTutorialEvents : ScreenEvent(TopCreateScreen.name, Tutorial.name) {

            fun onDone(tutorialType: HomeEntryPoint) = createEvent(
                targetName = "done",
                eventParams = listOf(TutorialTypeParam(tutorialType))
            )

            fun onNext(tutorialType: HomeEntryPoint) = createEvent(
                targetName = "next",
                eventParams = listOf(TutorialTypeParam(tutorialType))
            )

            fun onClose(tutorialType: HomeEntryPoint) = createEvent(
                targetName = "close",
                eventParams = listOf(TutorialTypeParam(tutorialType))
            )

        }
    }
}
