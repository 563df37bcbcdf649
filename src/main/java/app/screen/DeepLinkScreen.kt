/*
 * Builds the analytics event for images imported through a deep link, under the screen object and
 * its deep_link section.
 */
package app.screen

import analytics2.ImageCountParam
import analytics2.NamedValue
import analytics2.NoScreenEvent
import analytics2.ScreenActionEvent
import analytics2.ServiceReferrerParam
import analytics2.UserAction

internal object DeepLinkScreen : NoScreenEvent() {

    object DeepLinkSection : NamedValue("deep_link") {

        object DeepLinkImportEvents : ScreenActionEvent(DeepLinkScreen.name, DeepLinkSection.name) {

            /**
             * Params go in a fixed order, image count then service referrer, each wrapped from the
             * raw argument.
             */
            fun onImportImage(imageCount: Int, serviceReferrer: String) = createEvent(
                action = UserAction.IMPORT_IMAGE,
                eventParams = listOf(ImageCountParam(imageCount), ServiceReferrerParam(serviceReferrer))
            )
        }
    }
}
