/*
 * Defines the analytics events for the sticker folder screen and its dialogs, bottom sheet,
 * package page and sticker action menu. Each nested NamedValue names a category, and its nested
 * events object passes StickerFolderScreen.screen with that category to its base class, so every
 * event in this file shares one screen and differs by group. Groups taking a StickerType go
 * through the StickerEventBase helper, which puts the sticker type first in the parameter list.
 * Groups taking StickerType2 and MediaType2 call the inherited two-argument createEvent directly
 * and put the media type first.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.MediaType2
import analytics2.NamedValue
import analytics2.StickerCountParam
import analytics2.StickerType2
import com.linecorp.caldanor.model.StickerType

object StickerFolderScreen: BaseEvent("sticker_folder") {

    /**
     * Repeats the STATIC to STATIC and ANIMATION to ANIMATED mapping from
     * StickerEventBase.createEvent in a separate when, so both places need changing together if
     * StickerType gains a constant.
     */
    fun routeFor(stickerType: StickerType) = viewEvent(listOf(
        when(stickerType) {
            StickerType.STATIC -> StickerType2.STATIC
            StickerType.ANIMATION -> StickerType2.ANIMATED
        }
    ))

    object SelectRequestDialog : NamedValue("select_request_dialog") {

        object SelectRequestDialogEvents: StickerEventBase(StickerFolderScreen.screen, SelectRequestDialog.category) {

            fun closeEvent(stickerType: StickerType) = createEvent(stickerType, "close")
            fun requestEvent(stickerType: StickerType) = createEvent(stickerType, "request")
        }
    }

    //< Sticker list screen > Delete sticker popup
    object DeleteStickerDialog : NamedValue("delete_sticker_dialog") {

        object DeleteStickerDialogEvents: StickerEventBase(StickerFolderScreen.screen, DeleteStickerDialog.category) {

            /**
             * The first argument is a String, so this resolves to the inherited createEvent rather
             * than the StickerType helper. The caller supplies an already converted StickerType2,
             * and the list order is media type, then sticker type.
             */
            fun cancelEvent(stickerType: StickerType2, mediaType: MediaType2) = createEvent(
                "cancel",
                listOf(mediaType, stickerType)
            )

            fun deleteEvent(stickerType: StickerType2, mediaType: MediaType2) = createEvent(
                "delete",
                listOf(mediaType, stickerType)
            )
        }
    }

    //< Sticker list screen > Editbottomsheet popup
    object EditBottomSheet : NamedValue("edit_bottom_sheet") {

        object EditBottomSheetEvents: StickerEventBase(StickerFolderScreen.screen, EditBottomSheet.category) {

            /**
             * Target names in this group carry a package_edit_ prefix, unlike the plain target
             * names used by the other groups on this screen.
             */
            fun changeStickerOrderEvent(stickerType: StickerType) = createEvent(stickerType, "package_edit_change_sticker_order")
            fun deletePackageEvent(stickerType: StickerType) = createEvent(stickerType, "package_edit_delete_package")
            fun selectStickerEvent(stickerType: StickerType) = createEvent(stickerType, "package_edit_select_sticker")
        }
    }

    object PackageScreen : NamedValue("package") {

        object PackageScreenEvents: StickerEventBase(StickerFolderScreen.screen, PackageScreen.category) {

            /**
             * Goes through the StickerType helper, so backEvent(StickerType.STATIC) yields target
             * back with the single parameter StickerType2.STATIC.
             */
            fun backEvent(stickerType: StickerType) = createEvent(stickerType, "back")
            fun campaignParticipationEvent(stickerType: StickerType) = createEvent(stickerType, "campaign_participation")
            fun createPackageEvent(stickerType: StickerType) = createEvent(stickerType, "create")
            fun packageDescriptionEvent(stickerType: StickerType) = createEvent(stickerType, "package_description")
            fun editEvent(stickerType: StickerType) = createEvent(stickerType, "edit")
            fun mainImageEvent(stickerType: StickerType) = createEvent(stickerType, "main_image")
            fun requestEvent(stickerType: StickerType) = createEvent(stickerType, "request")
            fun stickerImageEvent(stickerType: StickerType) = createEvent(stickerType, "sticker_image")
            fun packageTitleEvent(stickerType: StickerType) = createEvent(stickerType, "package_title")
        }
    }

    object SelectStickerCountDialog : NamedValue("select_number_of_stickers") {

        object SelectStickerCountEvents: StickerEventBase(StickerFolderScreen.screen, SelectStickerCountDialog.category) {

            /**
             * The count is passed through unchanged and not range-checked here. For example,
             * stickerCountEvent(StickerType.ANIMATION, 8) gives target package_sticker_count with
             * parameters ANIMATED, then StickerCountParam(8).
             */
            fun stickerCountEvent(stickerType: StickerType, count: Int) = createEvent(
                stickerType,
                "package_sticker_count",
                listOf(
                    StickerCountParam(count)
                )
            )
        }
    }

    object SeldaNexMenu : NamedValue("sticker_action") {

        /**
         * Every action in this menu takes the sticker and media type already converted and sends
         * them as media type, then sticker type, the same order as the delete dialog's events.
         */
        object SeldaNexEvents: StickerEventBase(StickerFolderScreen.screen, SeldaNexMenu.category) {

            fun copyEvent(stickerType: StickerType2, mediaType: MediaType2) = createEvent(
                "copy",
                listOf(mediaType, stickerType)
            )

            /**
             * Shares the target name delete with DeleteStickerDialogEvents.deleteEvent. Only the
             * category, sticker_action against delete_sticker_dialog, tells the two apart.
             */
            fun deleteEvent(stickerType: StickerType2, mediaType: MediaType2) = createEvent(
                "delete",
                listOf(mediaType, stickerType)
            )

            fun editEvent(stickerType: StickerType2, mediaType: MediaType2) = createEvent(
                "edit",
                listOf(mediaType, stickerType)
            )

            fun lineSimulatorEvent(stickerType: StickerType2, mediaType: MediaType2) = createEvent(
                "line_simulator",
                listOf(mediaType, stickerType)
            )

            fun moveEvent(stickerType: StickerType2, mediaType: MediaType2) = createEvent(
                "move",
                listOf(mediaType, stickerType)
            )

            fun saveToDeviceEvent(stickerType: StickerType2, mediaType: MediaType2) = createEvent(
                "save_to_device",
                listOf(mediaType, stickerType)
            )

            fun shareEvent(stickerType: StickerType2, mediaType: MediaType2) = createEvent(
                "share",
                listOf(mediaType, stickerType)
            )
        }
    }

}
