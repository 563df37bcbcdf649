/*
 * Declares analytics actions for the top screen's menu and its delete-folder dialog. Every
 * function calls createEvent with a fixed string, keyed by TopScreen.name and the nested object's
 * name. Only obdeNexPackageAction adds a parameter, the package ID. @Keep stops shrinking tools
 * from removing or renaming these objects.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.PackageIdParam
import analytics2.ScreenEvent
import androidx.annotation.Keep

@Suppress("UNUSED")
@Keep
object TopScreen : BaseEvent("top") {
    object TopMenu : NamedValue("top") {
        object TopMenuActions : ScreenEvent(TopScreen.name, TopMenu.name) {
            /**
             * The function name differs from the logged string here, as it also does in
             * reloadObdeNexPackagesAction and noticeAction. Renaming a function leaves the logged
             * string unchanged.
             */
            fun createSeldaNex() = createEvent("create_sticker")
            fun createAnimatedSeldaNex() = createEvent("create_animated_sticker")
            fun topAction() = createEvent("top")
            fun stickerFolderAction() = createEvent("sticker_folder")
            fun reloadObdeNexPackagesAction() = createEvent("deco_frame_package_list_refresh")
            fun obdeNexPackageAction(packageId: Long) =
                createEvent("deco_frame_package", listOf(PackageIdParam(packageId)))

            fun packageStatusAction() = createEvent("package_status")
            fun settingsAction() = createEvent("settings")
            fun noticeAction() = createEvent("notifications")
            fun deleteFolderAction() = createEvent("delete_folder")
        }
    }

    object DeleteStickerFolderDialog : NamedValue("delete_sticker_folder_dialog") {
        object DeleteStickerFolderDialogActions : ScreenEvent(
            TopScreen.name,
            DeleteStickerFolderDialog.name
        ) {
            fun okAction() = createEvent("ok")
            fun cancelAction() = createEvent("cancel")
        }
    }
}
