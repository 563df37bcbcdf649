/*
 * Builds the image-import analytics event. importImage puts the image count and the package name
 * into parameters under the IMPORT_IMAGE action. The event is keyed by the outer object's screen
 * and the flow's "importing_image" category.
 */
package app.screen

import analytics2.ImageCountParam
import analytics2.NamedValue
import analytics2.NoScreenEvent
import analytics2.PackageNameParam
import analytics2.ScreenActionEvent
import analytics2.UserAction

@Suppress("UNUSED")
object ImportingImageScreen : NoScreenEvent() {
    object ImportingImageFlowScreen : NamedValue("importing_image") {
        object ImportingImageFlowActions : ScreenActionEvent(ImportingImageScreen.screen, ImportingImageFlowScreen.category) {
            fun importImage(imageCount: Int, packageName: String?) =
                createEvent(
                    action = UserAction.IMPORT_IMAGE,
                    eventParams = listOf(
                        ImageCountParam(imageCount),
                        PackageNameParam(packageName ?: ""),
                    )
                )
        }
    }
}
