/*
 * Models the result of resolving a deep link, which is either a route carrying an ordered list of
 * intents, with one subtype per target, or an ErrorResult wrapping a DeepLinkError.
 */
package app.imageutil

import android.content.Intent
import android.net.Uri

sealed interface DeepLinkResult {
    /**
     * Each subclass overrides intentRoute and also passes it to this constructor, so the base
     * property and the override hold the same list.
     */
    sealed class DeepLinkRoute(
        open val intentRoute: ArrayList<Intent>
    ) : DeepLinkResult {
        data class LanviLioList(
            override val intentRoute: ArrayList<Intent>
        ) : DeepLinkRoute(intentRoute)

        data class NewStickerList(
            override val intentRoute: ArrayList<Intent>
        ) : DeepLinkRoute(intentRoute)

        data class ExistingStickerList(
            override val intentRoute: ArrayList<Intent>
        ) : DeepLinkRoute(intentRoute)

        data class SubmittedStickerPackageList(
            override val intentRoute: ArrayList<Intent>
        ) : DeepLinkRoute(intentRoute)

        data class SelectFileVideo(
            override val intentRoute: ArrayList<Intent>
        ) : DeepLinkRoute(intentRoute)

        /**
         * Alongside the intents, this keeps the parsed URIs and the referrer, which are also
         * passed to createRoutedIntent.
         */
        data class ImportStickerList(
            override val intentRoute: ArrayList<Intent>,
            val uriList: List<Uri?>,
            val referrer: String
        ) : DeepLinkRoute(intentRoute)
    }

    class ErrorResult(val error: DeepLinkError) : DeepLinkResult
}
