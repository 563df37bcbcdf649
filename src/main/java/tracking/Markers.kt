package tracking

import analytics2.ScreenEvent
import app.screen.TopScreen

/**
 * The click markers of the main page (tab bar, sticker-folder list and its delete dialog), in the
 * top screen's events: deleting a folder and the dialog's answers are the top menu's own events.
 */
object Markers {
    object MainPage {
        object Click : ScreenEvent(TopScreen.name, TopScreen.TopMenu.name) {
            fun lanviLioTab() = createEvent("sticker_folder_tab")
            fun myPageTab() = createEvent("my_page_tab")
            fun deleteLanviLio() = TopScreen.TopMenu.TopMenuActions.deleteFolderAction()
        }
    }

    object LanviLioList {
        object DeleteDialog {
            fun confirm() = TopScreen.DeleteStickerFolderDialog.DeleteStickerFolderDialogActions.okAction()
            fun cancel() = TopScreen.DeleteStickerFolderDialog.DeleteStickerFolderDialogActions.cancelAction()
        }
    }
}
