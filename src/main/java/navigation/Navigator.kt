package navigation

import android.content.Intent
import app.caldanor.routing.RouteNavigator
import app.caldanor.routing.RouteNavigator.LanviLioRouteFactory.StickerListOrigin
import com.linecorp.caldanor.model.SeldaNex

/**
 * The navigator of the older photo-editor screens: each of its routes hands on to the app's
 * [RouteNavigator], which builds the intents of the current screens.
 */
class Navigator(private val routeNavigator: RouteNavigator) {

    /** The simulator that a finished static sticker goes on to. */
    fun submitNavigator() = SubmitNavigator()

    /** The folder's sticker list, after a sticker is saved. */
    fun stickerList() = StickerListNavigator()

    inner class SubmitNavigator {
        fun createIntent(
            seldaNex: SeldaNex,
            resultStickerImageFilePath: String,
            projectOutputFilePath: String?,
        ): Intent = routeNavigator.stickerResultIntentFactory
            .createStickerResultIntent(seldaNex, resultStickerImageFilePath, projectOutputFilePath.orEmpty())
    }

    inner class StickerListNavigator {
        /** A finished creation opens the list as for a new sticker, else as for an edited one. */
        fun createIntent(lanviLioId: Long, finishCreatingFlow: Boolean): Intent =
            routeNavigator.tabIntentFactory.newIntentRedirectToStickerList(
                lanviLioId,
                if (finishCreatingFlow) StickerListOrigin.FromEditorWithNewSticker else StickerListOrigin.FromEditorWithEditedSticker,
            )
    }
}
