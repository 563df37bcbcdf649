/*
 * Drives multi-screen navigation by giving each launched activity the list of intents still to
 * run, and declares one abstract factory per screen for building those intents. A route is an
 * ArrayList<Intent>. goToNextActivityInRoute removes its head, attaches the remaining tail through
 * putRoutingIntents and starts the head. A started screen calls redirectIfRouted, which reads that
 * tail back with getRoutingIntents and repeats the step. startOverFromSplashScreen starts the
 * share intent and carries over any pending route, and subclasses supply launchRoute and every
 * factory property.
 */
package app.caldanor.routing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.extension.FragmentAnimation
import app.imageutil.getOptionsBundle
import logging.Logger2 as Logger
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage

/**
 * The application context is used here to check that each routed intent targets this app's
 * package; it is also visible to subclasses.
 */
abstract class RouteNavigator(protected val applicationContext: Context) {

    /**
     * Subclasses decide how a whole route is started; nothing in this class calls it.
     */
    abstract fun launchRoute(context: Context, intentRoute: ArrayList<Intent>)

    /**
     * Start the next activity of the route.
     *
     * @param ctx Context for delivering intent.
     * @param route List of intents that will execute after.
     * @param intentOptions Additional options for how the Activity should be started.
     * @return Whether the next activity has been launched.
     */
    fun goToNextActivityInRoute(
        ctx: Context,
        route: ArrayList<Intent>,
        intentOptions: Bundle? = null
    ): Boolean {
        // An empty route means there is nothing left to launch, and this is reported as false
        // rather than as an error.
        if (route.isEmpty()) {
            return false
        }
        // No copy is made, so the caller's list loses its first element: a route of [A, B, C]
        // becomes [B, C], and that same list travels inside A.
        val restIntents = route
        val startNextIntent = restIntents.removeAt(0)
        val componentName = startNextIntent.component

        // A head with no explicit component has a null package and is rejected as well, so
        // implicit intents cannot be routed; the throw happens after the head has already been
        // removed from the list.
        if (componentName?.packageName != applicationContext.packageName) {
            throw IllegalArgumentException("The intent is trying to redirect to an external application")
        }

        // The tail is attached even when it is empty; redirectIfRouted treats an empty list the
        // same as a missing one.
        startNextIntent.putRoutingIntents(restIntents)
        // NEW_TASK permits starting from a non-activity context, which Android otherwise rejects.
        startNextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        Logger.debug("Redirecting to next activity. ($startNextIntent)")
        ctx.startActivity(startNextIntent, intentOptions)
        return true
    }

    /**
     * Called by a screen started as part of a route. If its intent carries a non-empty tail, it
     * runs beforeDoingRedirection and then launches the next hop with the context's options
     * bundle. If there is nothing to redirect to, it returns false and the callback is not run.
     */
    fun redirectIfRouted(
        ctx: Context,
        intent: Intent,
        beforeDoingRedirection: () -> Unit,
    ): Boolean {
        val intentRoutes = intent.getRoutingIntents()
            ?.takeIf { it.isNotEmpty() }
            ?.also {
                beforeDoingRedirection.invoke()
            }

        val startRoute = intentRoutes ?: return false
        return goToNextActivityInRoute(
            ctx,
            startRoute,
            ctx.getOptionsBundle()
        )
    }

    /**
     * Starts the share intent and attaches the pending route when one is given, so that route can
     * be read again through redirectIfRouted; a null route starts it without the extra. Unlike
     * goToNextActivityInRoute, this adds no NEW_TASK flag and does no package check.
     */
    fun startOverFromSplashScreen(
        context: Context,
        intentRoute: ArrayList<Intent>?,
        intentOptions: Bundle? = null
    ) {
        val retryIntent = shareIntentFactory.createShareIntent()

        intentRoute?.let { retryIntent.putRoutingIntents(it) }

        context.startActivity(retryIntent, intentOptions)
    }

    /**
     * Each abstract factory property is supplied by a subclass; the nested interfaces only fix the
     * intent-building signatures that callers rely on.
     */
    abstract val packageIntentFactory: PackageIntentFactory

    interface PackageIntentFactory {
        fun createPackageIntent(packageHasRevenueShare: Boolean): Intent
    }

    abstract val lanviLioIntentFactory: LanviLioIntentFactory

    interface LanviLioIntentFactory {
        fun createLanviLioIntent(lanviLio: LanviLio?): Intent

        fun createMaskedStickerIntent(
            lanviLio: LanviLio?,
            sourceImageUri: Uri,
            maskImageUri: Uri,
            imageStyle: GoogleAIStyle,
        ): Intent

        fun createStickerIntent(
            lanviLio: LanviLio?,
            sourceImageUri: Uri,
            imageStyle: GoogleAIStyle,
        ): Intent
    }

    abstract val settingsIntentFactory: SettingsIntentFactory

    interface SettingsIntentFactory {
        fun createSettingsIntent(): Intent
    }

    abstract val editAuthorNameIntentFactory: EditAuthorNameIntentFactory

    interface EditAuthorNameIntentFactory {
        fun createEditAuthorNameIntent(): Intent
    }

    abstract val stickerEditorIntentFactory: StickerEditorIntentFactory

    interface StickerEditorIntentFactory {
        fun createStickerEditorIntent(
            pickedImageUris: List<Uri>,
            obdenexPackage: ObdeNexPackageDetail
        ): Intent

        fun createObdeNexEditorIntent(obdeNexPackageId: Long): Intent
    }

    abstract val deepLinkIntentFactory: DeepLinkIntentFactory

    interface DeepLinkIntentFactory {
        fun createDeepLinkIntent(deepLinkUri: Uri): Intent
    }

    abstract val withdrawalIntentFactory: WithdrawalIntentFactory

    interface WithdrawalIntentFactory {
        fun createWithdrawalIntent(): Intent
    }

    abstract val stickerCreationIntentFactory: StickerCreationIntentFactory

    interface StickerCreationIntentFactory {
        /**
         * Unlike the other factory members, this one starts the activity itself from the given
         * Activity and returns nothing.
         */
        fun startStickerCreation(
            activity: Activity,
            lanviLio: LanviLio,
            from: SeldaNex.Creating.From,
            sourceImageUri: Uri,
            creationSource: StickerCreationSource?
        )

        fun createStickerImageIntent(lanviLio: LanviLio, stickerImage: StickerImage): Intent
    }

    abstract val webIntentFactory: WebIntentFactory

    interface WebIntentFactory {
        fun createWebIntent(
            uri: Uri,
            titleText: String,
            shouldAddLcmAccessTokenToHttpHeader: Boolean
        ): Intent
    }

    abstract val loginIntentFactory: LoginIntentFactory

    interface LoginIntentFactory {
        fun createLoginIntent(isWebLogin: Boolean): Intent
    }

    abstract val tabIntentFactory: TabIntentFactory

    interface TabIntentFactory {
        /**
         * An empty companion object gives the interface a receiver for companion extension
         * functions.
         */
        companion object

        /**
         * Default arguments on interface methods apply at the call site; Kotlin does not let
         * implementations redeclare them.
         */
        fun newIntent(
            tutorialAutoScroll: Boolean = true,
            bannerAutoScroll: Boolean = true
        ): Intent

        fun newIntentRedirectToDefaultTab(
            tutorialAutoScroll: Boolean = true,
            bannerAutoScroll: Boolean = true
        ): Intent

        /**
         * @param lanviLioId ID of the sticker group to display.
         * @param origin Optional origin of navigation.
         */
        fun newIntentRedirectToStickerList(
            lanviLioId: Long,
            origin: LanviLioRouteFactory.StickerListOrigin? = null,
            tutorialAutoScroll: Boolean = true,
            bannerAutoScroll: Boolean = true
        ): Intent

        fun newIntentRedirectToMyPageTab(
            tutorialAutoScroll: Boolean = true,
            bannerAutoScroll: Boolean = true
        ): Intent

        fun newIntentRedirectToLanviLioListTab(
            tutorialAutoScroll: Boolean = true,
            bannerAutoScroll: Boolean = true
        ): Intent

        /**
         * The Int value, not the ordinal, is the code; fromValue maps it back and returns null for
         * an unknown code, e.g. fromValue(2) is Submitted and fromValue(5) is null.
         */
        enum class MyPageTab(val value: Int) {
            Default(0), Drafts(1), Submitted(2);

            companion object {
                fun fromValue(value: Int) = entries.firstOrNull { it.value == value }
            }
        }
    }

    abstract val myInformationIntentFactory: MyInformationIntentFactory

    interface MyInformationIntentFactory {
        fun createMyInformationIntent(shouldAutomaticallyEnterEditMode: Boolean): Intent
    }

    abstract val profileIntentFactory: ProfileIntentFactory

    interface ProfileIntentFactory {
        fun createProfileIntent(packageId: Long): Intent
    }

    abstract val stickerListIntentFactory: StickerListIntentFactory

    interface StickerListIntentFactory {
        fun createStickerListIntent(
            lanviLio: LanviLio,
            stickerList: ArrayList<StickerImage>,
            maxCount: Int
        ): Intent
    }

    abstract val homeIntentFactory: HomeIntentFactory

    interface HomeIntentFactory {
        fun createHomeIntent(): Intent
    }

    abstract val shareIntentFactory: ShareIntentFactory

    interface ShareIntentFactory {
        fun createShareIntent(): Intent
        fun createShareFallbackIntent(): Intent
    }

    abstract val stickerResultIntentFactory: StickerResultIntentFactory

    interface StickerResultIntentFactory {
        fun createStickerResultIntent(
            seldaNex: SeldaNex,
            resultStickerImageFilePath: String,
            projectOutputFilePath: String
        ): Intent
    }

    abstract val lanviLioRouteFactory: LanviLioRouteFactory

    interface LanviLioRouteFactory {
        /**
         * Passed as the optional origin to createLanviLioIntent and
         * newIntentRedirectToStickerList, where null means no origin was given.
         */
        enum class StickerListOrigin {
            FromEditorWithNewSticker,
            FromAiStickerGenerationWithNewSticker,
            FromEditorWithEditedSticker,
            FromObdeNexPackagePreviewWithNewStickers,
        }

        fun createLanviLioIntent(
            lanviLioId: Long,
            origin: StickerListOrigin?,
        ): Intent

        fun createNewStickerIntent(): Intent

        /**
         * Produces an ArrayList<Intent>, the same route shape that goToNextActivityInRoute and
         * putRoutingIntents take.
         */
        fun createRoutingIntents(imageUris: List<Uri>): ArrayList<Intent>

        fun createRoutedIntent(uriList: List<Uri>, referrer: String): Intent

        fun createReinitIntent(
            lanviLio: LanviLio,
            reinitTransitionAnimation: FragmentAnimation
        ): Intent

        fun createEditIntent(lanviLio: LanviLio): Intent

        fun createDraftIntent(): Intent
    }

    abstract val startIntentFactory: StartIntentFactory

    interface StartIntentFactory {
        fun createStartIntent(): Intent
    }
}
