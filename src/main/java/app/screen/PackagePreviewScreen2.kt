/*
 * Declares the package preview screen's analytics actions. Back, next and close each call
 * createEvent with a fixed string, and both constructor names come from the outer objects named
 * "package_preview".
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

@Suppress("UNUSED")
object PackagePreviewScreen2 : BaseEvent("package_preview") {
    object PackagePreviewDetailScreen : NamedValue("package_preview") {
        object PackagePreviewActions : ScreenEvent(PackagePreviewScreen2.name, PackagePreviewDetailScreen.name) {
            fun previousAction() = createEvent("back")
            fun nextAction() = createEvent("next")
            fun closeAction() = createEvent("close")
        }
    }
}
