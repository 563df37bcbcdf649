/*
 * Turns incoming deep-link URIs into ordered lists of navigation intents. At construction, every
 * DeepLinkTarget registers its custom-scheme and app-link patterns in one UriMatcher, keyed by the
 * target's ordinal. match maps a URI back to a target through that ordinal, and resolve builds
 * intents for that target from the navigator's factories.
 */
package app.imageutil

import android.content.Context
import android.content.UriMatcher
import android.net.Uri
import app.imageutil.DeepLinkResult.DeepLinkRoute
import app.caldanor.routing.RouteNavigator

open class DeepLinkRouter(
    private val context: Context,
    private val navigator: RouteNavigator
) {
    /**
     * The root code is NO_MATCH, so a URI that fits no registered pattern returns NO_MATCH instead
     * of a target.
     */
    private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    init {
        DeepLinkTarget.values().forEach {
            // Both patterns of a target share its ordinal as their code, so either URI form
            // resolves to the same target.
            it.customSchemeDeepLinkUriPattern.addToMatcher(uriMatcher, it.ordinal)
            it.appLinkUriPattern.registerUri(context, uriMatcher, it.ordinal)
        }
    }

    fun match(deepLinkUri: Uri): DeepLinkTarget? {
        val matchResult = uriMatcher.match(deepLinkUri)
        return if (matchResult == UriMatcher.NO_MATCH) {
            null
        } else {
            // This lookup works because codes were registered as ordinals of this same values()
            // array, so a code of 2 returns the third declared target.
            DeepLinkTarget.values()[matchResult]
        }
    }

    /**
     * Returns null when no target matches or the matched target has no branch here. Returns
     * ErrorResult only for an import link whose parameters are missing.
     */
    fun resolve(deepLinkUri: Uri): DeepLinkResult? {
        return when (match(deepLinkUri)) {
            DeepLinkTarget.STICKER_GROUP_LIST -> {
                val intentRoute = arrayListOf(
                    navigator.tabIntentFactory.newIntent()
                )
                DeepLinkRoute.LanviLioList(intentRoute)
            }
            DeepLinkTarget.NEW_STICKER_LIST -> {
                val intentRoute = arrayListOf(
                    navigator.tabIntentFactory.newIntent(),
                    navigator.lanviLioRouteFactory.createNewStickerIntent()
                )
                DeepLinkRoute.NewStickerList(intentRoute)
            }
            DeepLinkTarget.EXISTING_STICKER_LIST -> {
                // The id comes from the URI's last path segment. If that segment is not a decimal
                // Long, toLong throws a NumberFormatException out of resolve.
                val lanviLioId = deepLinkUri.pathSegments.last().toLong()
                val intentRoute = arrayListOf(
                    navigator.tabIntentFactory.newIntentRedirectToDefaultTab(),
                    navigator.lanviLioRouteFactory.createLanviLioIntent(
                        lanviLioId,
                        null
                    )
                )
                DeepLinkRoute.ExistingStickerList(intentRoute)
            }
            DeepLinkTarget.SUBMITTED_STICKER_PACKAGE_LIST -> {
                val intentRoute = arrayListOf(
                    navigator.tabIntentFactory.newIntentRedirectToMyPageTab()
                )
                DeepLinkRoute.SubmittedStickerPackageList(intentRoute)
            }
            DeepLinkTarget.SELECT_FILE_VIDEO -> {
                val intentRoute = arrayListOf(
                    navigator.tabIntentFactory.newIntent(),
                    navigator.lanviLioRouteFactory.createDraftIntent()
                )
                DeepLinkRoute.SelectFileVideo(intentRoute)
            }
            DeepLinkTarget.IMPORT_STICKER_LIST -> {
                // A urls value of "a, b" is split on commas and trimmed into two Uris, a and b. A
                // missing urls parameter leaves uris null.
                val uris = deepLinkUri.getQueryParameter("urls")
                    ?.split(",")
                    ?.map(String::trim)
                    ?.map(Uri::parse)

                val referrer = deepLinkUri.getQueryParameter("referrer")?.trim()
                // A route needs both a non-empty URI list and a non-blank referrer. Without them,
                // a matched link gives ErrorResult instead of a route.
                if (uris.isNullOrEmpty()
                    || referrer.isNullOrBlank()
                ) {
                    DeepLinkResult.ErrorResult(DeepLinkError.DefaultError)
                } else {
                    val intentRoute = arrayListOf(
                        navigator.tabIntentFactory.newIntentRedirectToDefaultTab(),
                        navigator.lanviLioRouteFactory.createRoutedIntent(uris, referrer)
                    )
                    DeepLinkRoute.ImportStickerList(intentRoute, uris, referrer)
                }
            }
            else -> {
                null
            }
        }
    }

    companion object {}
}
