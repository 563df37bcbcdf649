/*
 * Turns navigation requests into explicit intents for this app's activities. Each activity is
 * named by its full class name from the companion constants and resolved against the application's
 * package. Every factory property overrides one of the base navigator's factories with an
 * anonymous object. Most factories return an Intent for the caller to start, while
 * startStickerCreation starts its activity itself. Extras travel under plain string keys, which
 * the receiving screen must read by the same name and type. launchRoute takes a list of these
 * intents and either enters it directly or sends it through the splash screen first, depending on
 * login, terms agreement and the task's state.
 */
package routing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.caldanor.routing.RouteNavigator
import app.caldanor.routing.TaskInspector
import app.extension.FragmentAnimation
import app.imageutil.getOptionsBundle
import app.prefs.AppPreferences
import app.text.source.AccountManager
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.StickerImage

/**
 * The app's navigator: each factory builds an explicit intent for one screen of this app, with the
 * extras that screen reads. Screens are named by class name, not by class reference.
 */
class RouteNavigatorImpl(
    appContext: Context,
    private val userPreferences: AppPreferences,
    private val accountManager: AccountManager,
    private val appTaskInfoProvider: TaskInspector,
) : RouteNavigator(appContext) {

    /**
     * The activity is resolved from package and class name strings, so a moved or renamed activity
     * only shows up when the intent is started, not at compile time.
     */
    private fun screenIntent(className: String): Intent =
        Intent().setClassName(applicationContext.packageName, className)

    /**
     * Goes straight to the route's first screen when the app is running with a logged-in user on a
     * screen a route may continue from; otherwise starts over from the splash screen, which checks
     * the account and then continues the route.
     */
    override fun launchRoute(context: Context, intentRoute: ArrayList<Intent>) {
        // A signed-in account is not enough on its own: a user who has not agreed to the terms is
        // treated as logged out, and their route goes through the splash screen.
        val isLoggedIn = accountManager.isLoggedIn() && userPreferences.isAgreedToTerms
        // Because && stops at the first false, isTopActivityAllowed is only asked when isLoggedIn
        // is true, so it always receives true here. A task that is not running, or a top screen
        // that refuses, also sends the route to splash.
        if (isLoggedIn && appTaskInfoProvider.isTaskRunning() && appTaskInfoProvider.isTopActivityAllowed(isLoggedIn)) {
            goToNextActivityInRoute(context, intentRoute, context.getOptionsBundle())
        } else {
            // For example, a logged-in user whose app task is no longer running lands here, as
            // does any user who has not agreed to the terms; both branches pass the same options
            // bundle from the context.
            startOverFromSplashScreen(context, intentRoute, context.getOptionsBundle())
        }
    }

    override val packageIntentFactory = object : PackageIntentFactory {
        override fun createPackageIntent(packageHasRevenueShare: Boolean): Intent =
            screenIntent(AFTER_SALE_SETTING_DONE).putExtra("packageHasRevenueShare", packageHasRevenueShare)
    }

    override val lanviLioIntentFactory = object : LanviLioIntentFactory {
        override fun createLanviLioIntent(lanviLio: LanviLio?): Intent =
            screenIntent(AI_STICKER_GENERATION_ENTRY).putExtra("lanviLio", lanviLio)

        // The source and mask go in as Uri objects, whereas createStickerIntent below puts its
        // source under the same key as a String. Each receiving screen must read the type that its
        // factory writes.
        override fun createMaskedStickerIntent(
            lanviLio: LanviLio?,
            sourceImageUri: Uri,
            maskImageUri: Uri,
            imageStyle: GoogleAIStyle,
        ): Intent = screenIntent(ZENRE_TIA)
            .putExtra("lanviLio", lanviLio)
            .putExtra("edge_ai_source_image_uri", sourceImageUri)
            .putExtra("edge_ai_mask_image_uri", maskImageUri)
            .putExtra("edge_ai_image_style", imageStyle)

        // Sends only the source image, with no mask, and opens the object selection screen instead
        // of ZENRE_TIA.
        override fun createStickerIntent(
            lanviLio: LanviLio?,
            sourceImageUri: Uri,
            imageStyle: GoogleAIStyle,
        ): Intent = screenIntent(OBJECT_SELECTION)
            .putExtra("lanviLio", lanviLio)
            .putExtra("edge_ai_source_image_uri", sourceImageUri.toString())
            .putExtra("edge_ai_image_style", imageStyle)
    }

    override val settingsIntentFactory = object : SettingsIntentFactory {
        override fun createSettingsIntent(): Intent = screenIntent(SETTINGS)
    }

    override val editAuthorNameIntentFactory = object : EditAuthorNameIntentFactory {
        override fun createEditAuthorNameIntent(): Intent = screenIntent(EDIT_AUTHOR_NAME)
    }

    override val stickerEditorIntentFactory = object : StickerEditorIntentFactory {
        // The picked URIs are copied into an ArrayList because putParcelableArrayListExtra accepts
        // only that type; the package detail goes under obdenexPackage.
        override fun createStickerEditorIntent(
            pickedImageUris: List<Uri>,
            obdenexPackage: ObdeNexPackageDetail,
        ): Intent = screenIntent(OBDE_NEX_PACKAGE_PREVIEW)
            .putParcelableArrayListExtra("pickedImageUris", ArrayList(pickedImageUris))
            .putExtra("obdenexPackage", obdenexPackage)

        // Carries only the package id, not the package detail that createStickerEditorIntent
        // sends.
        override fun createObdeNexEditorIntent(obdeNexPackageId: Long): Intent =
            screenIntent(OBDE_NEX_PACKAGE_DETAIL).putExtra("obdeNexPackageId", obdeNexPackageId)
    }

    override val deepLinkIntentFactory = object : DeepLinkIntentFactory {
        // The link goes in the intent's data with ACTION_VIEW, the way an opened link arrives,
        // rather than in an extra.
        override fun createDeepLinkIntent(deepLinkUri: Uri): Intent =
            screenIntent(DEEP_LINK_LOADER).setAction(Intent.ACTION_VIEW).setData(deepLinkUri)
    }

    override val withdrawalIntentFactory = object : WithdrawalIntentFactory {
        override fun createWithdrawalIntent(): Intent = screenIntent(WITHDRAWAL)
    }

    override val stickerCreationIntentFactory = object : StickerCreationIntentFactory {
        // Unlike the other factories, this one returns nothing: it starts the activity itself from
        // the given activity, using that activity's options bundle.
        override fun startStickerCreation(
            activity: Activity,
            lanviLio: LanviLio,
            from: SeldaNex.Creating.From,
            sourceImageUri: Uri,
            creationSource: StickerCreationSource?,
        ) {
            // The creating state bundles the project, origin, source image and optional creation
            // source into one seldaNex extra. createStickerImageIntent puts an editing state under
            // the same key for the same screen.
            val intent = screenIntent(EDIT_IMAGE)
                .putExtra("seldaNex", SeldaNex.Creating(lanviLio, from, sourceImageUri, creationSource))
            activity.startActivity(intent, activity.getOptionsBundle())
        }

        /** The image editor, told to edit [stickerImage] of [lanviLio]. */
        override fun createStickerImageIntent(lanviLio: LanviLio, stickerImage: StickerImage): Intent =
            screenIntent(EDIT_IMAGE).putExtra("seldaNex", SeldaNex.Editing(lanviLio, stickerImage))
    }

    override val webIntentFactory = object : WebIntentFactory {
        // The URI goes under the key Uri with a capital U, and the header flag is passed on as
        // given for the browser screen to act on.
        override fun createWebIntent(
            uri: Uri,
            titleText: String,
            shouldAddLcmAccessTokenToHttpHeader: Boolean,
        ): Intent = screenIntent(IN_APP_BROWSER)
            .putExtra("Uri", uri)
            .putExtra("titleText", titleText)
            .putExtra("shouldAddLcmAccessTokenToHttpHeader", shouldAddLcmAccessTokenToHttpHeader)
    }

    override val loginIntentFactory = object : LoginIntentFactory {
        override fun createLoginIntent(isWebLogin: Boolean): Intent =
            screenIntent(LOGIN).putExtra("isWebLogin", isWebLogin)
    }

    override val tabIntentFactory = object : TabIntentFactory {
        // Every main page intent carries both auto-scroll flags; the tab and redirect variants add
        // their own extras on top.
        private fun mainPageIntent(tutorialAutoScroll: Boolean, bannerAutoScroll: Boolean): Intent =
            screenIntent(MAIN_PAGE)
                .putExtra("isTutorialAutoScroll", tutorialAutoScroll)
                .putExtra("isBannerAutoScroll", bannerAutoScroll)

        // navigationTarget holds the tab's value, not the tab object.
        private fun tabIntent(tab: TabIntentFactory.MyPageTab, tutorialAutoScroll: Boolean, bannerAutoScroll: Boolean) =
            mainPageIntent(tutorialAutoScroll, bannerAutoScroll).putExtra("navigationTarget", tab.value)

        // Has no navigationTarget extra, unlike the tab redirects below.
        override fun newIntent(tutorialAutoScroll: Boolean, bannerAutoScroll: Boolean): Intent =
            mainPageIntent(tutorialAutoScroll, bannerAutoScroll)

        override fun newIntentRedirectToDefaultTab(tutorialAutoScroll: Boolean, bannerAutoScroll: Boolean): Intent =
            tabIntent(TabIntentFactory.MyPageTab.Default, tutorialAutoScroll, bannerAutoScroll)

        // Opens the main page with the project id and an optional origin for a sticker list
        // redirect, again without navigationTarget.
        override fun newIntentRedirectToStickerList(
            lanviLioId: Long,
            origin: LanviLioRouteFactory.StickerListOrigin?,
            tutorialAutoScroll: Boolean,
            bannerAutoScroll: Boolean,
        ): Intent = mainPageIntent(tutorialAutoScroll, bannerAutoScroll)
            .putExtra("redirectingLanviLioId", lanviLioId)
            .putExtra("redirectingStickerListOrigin", origin)

        // The my-page redirect selects the Submitted tab, while the LanviLio list redirect below
        // selects Drafts.
        override fun newIntentRedirectToMyPageTab(tutorialAutoScroll: Boolean, bannerAutoScroll: Boolean): Intent =
            tabIntent(TabIntentFactory.MyPageTab.Submitted, tutorialAutoScroll, bannerAutoScroll)

        override fun newIntentRedirectToLanviLioListTab(tutorialAutoScroll: Boolean, bannerAutoScroll: Boolean): Intent =
            tabIntent(TabIntentFactory.MyPageTab.Drafts, tutorialAutoScroll, bannerAutoScroll)
    }

    override val myInformationIntentFactory = object : MyInformationIntentFactory {
        override fun createMyInformationIntent(shouldAutomaticallyEnterEditMode: Boolean): Intent =
            screenIntent(MY_INFORMATION).putExtra("shouldAutomaticallyEnterEditMode", shouldAutomaticallyEnterEditMode)
    }

    override val profileIntentFactory = object : ProfileIntentFactory {
        // The id goes under stickerPackageId, not under the parameter's name.
        override fun createProfileIntent(packageId: Long): Intent =
            screenIntent(PACKAGE_END).putExtra("stickerPackageId", packageId)
    }

    override val stickerListIntentFactory = object : StickerListIntentFactory {
        // Opens the packaging screen with the project, its stickers and the limit maxCount; the
        // list is already an ArrayList, so it is passed as given.
        override fun createStickerListIntent(
            lanviLio: LanviLio,
            stickerList: ArrayList<StickerImage>,
            maxCount: Int,
        ): Intent = screenIntent(PACKAGING)
            .putExtra("lanviLio", lanviLio)
            .putParcelableArrayListExtra("stickerList", stickerList)
            .putExtra("maxCount", maxCount)
    }

    override val homeIntentFactory = object : HomeIntentFactory {
        // CLEAR_TOP with SINGLE_TOP finishes anything above an existing main page in the task and
        // hands this intent to that instance instead of creating a second one.
        override fun createHomeIntent(): Intent =
            screenIntent(MAIN_PAGE).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }

    /**
     * Both intents open the splash screen in a new task, which lets them be started from a context
     * that is not an activity. They differ only in which boolean extra the splash screen receives.
     */
    override val shareIntentFactory = object : ShareIntentFactory {
        /** The splash screen, told to check the account and navigate again. */
        override fun createShareIntent(): Intent =
            screenIntent(SPLASH).putExtra("isForStartOver", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        /** The splash screen, told only to bring the app's task to the front. */
        override fun createShareFallbackIntent(): Intent =
            screenIntent(SPLASH).putExtra("isForBringTaskToFront", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    override val stickerResultIntentFactory = object : StickerResultIntentFactory {
        // The project output path goes under staticStickerProjectOutputFilePath, a key that
        // differs from the parameter name.
        override fun createStickerResultIntent(
            seldaNex: SeldaNex,
            resultStickerImageFilePath: String,
            projectOutputFilePath: String,
        ): Intent = screenIntent(STATIC_STICKER_SIMULATOR)
            .putExtra("seldaNex", seldaNex)
            .putExtra("resultStickerImageFilePath", resultStickerImageFilePath)
            .putExtra("staticStickerProjectOutputFilePath", projectOutputFilePath)
    }

    /**
     * Apart from createDraftIntent, every intent here opens the sticker list screen; they differ
     * only in extras and flags.
     */
    override val lanviLioRouteFactory = object : LanviLioRouteFactory {
        override fun createLanviLioIntent(lanviLioId: Long, origin: LanviLioRouteFactory.StickerListOrigin?): Intent =
            screenIntent(STICKER_LIST)
                .putExtra("lanviLioId", lanviLioId)
                .putExtra("origin", origin)

        // Carries no extras, unlike the other sticker list intents.
        override fun createNewStickerIntent(): Intent = screenIntent(STICKER_LIST)

        // Builds a two-intent list of the shape launchRoute takes: first the main page, then the
        // sticker list with the images and an empty referrer. The main page intent is called with
        // no arguments, so it uses the defaults that newIntent declares.
        override fun createRoutingIntents(imageUris: List<Uri>): ArrayList<Intent> =
            arrayListOf(tabIntentFactory.newIntent(), createRoutedIntent(imageUris, ""))

        // The URIs are copied into an ArrayList for putParcelableArrayListExtra.
        override fun createRoutedIntent(uriList: List<Uri>, referrer: String): Intent =
            screenIntent(STICKER_LIST)
                .putParcelableArrayListExtra("uriList", ArrayList(uriList))
                .putExtra("referrer", referrer)

        // Uses the same flag pair as the home intent, so an existing sticker list in the task
        // receives the new project and transition instead of a new instance being created.
        override fun createReinitIntent(lanviLio: LanviLio, reinitTransitionAnimation: FragmentAnimation): Intent =
            screenIntent(STICKER_LIST)
                .putExtra("lanviLio", lanviLio)
                .putExtra("reinitTransitionAnimation", reinitTransitionAnimation)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        override fun createEditIntent(lanviLio: LanviLio): Intent =
            screenIntent(STICKER_LIST).putExtra("lanviLio", lanviLio)

        /** The deep link selectfile/video: the video time-range screen. */
        override fun createDraftIntent(): Intent = screenIntent(VIDEO_TIME_RANGE_SELECTION)
    }

    override val startIntentFactory = object : StartIntentFactory {
        /** The splash screen, as the launcher starts it. */
        override fun createStartIntent(): Intent =
            screenIntent(SPLASH).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    }

    private companion object {
        /**
         * This is the prefix for the main activity package. The zenretia, static sticker and
         * editor screens below live in other packages, so their names are spelled out in full.
         */
        const val ACTIVITY = "com.linecorp.caldanor.activity."
        const val SPLASH = ACTIVITY + "SplashActivity"
        const val LOGIN = ACTIVITY + "LoginActivity"
        const val MAIN_PAGE = ACTIVITY + "MainPageActivity"
        const val STICKER_LIST = ACTIVITY + "StickerListActivity"
        const val SETTINGS = ACTIVITY + "SettingsActivity"
        const val EDIT_AUTHOR_NAME = ACTIVITY + "EditAuthorNameActivity"
        const val WITHDRAWAL = ACTIVITY + "WithdrawalActivity"
        const val EDIT_IMAGE = ACTIVITY + "EditImageActivity"
        const val IN_APP_BROWSER = ACTIVITY + "InAppBrowserActivity"
        const val MY_INFORMATION = ACTIVITY + "MyInformationActivity"
        const val PACKAGE_END = ACTIVITY + "PackageEndActivity"
        const val PACKAGING = ACTIVITY + "PackagingActivity"
        const val DEEP_LINK_LOADER = ACTIVITY + "DeepLinkLoaderActivity"
        const val AFTER_SALE_SETTING_DONE = ACTIVITY + "AfterSaleSettingDoneActivity"
        const val STATIC_STICKER_SIMULATOR = ACTIVITY + "StaticStickerSimulatorActivity"
        const val AI_STICKER_GENERATION_ENTRY = "com.linecorp.caldanor.zenretia.activity.AIStickerGenerationEntryActivity"
        const val ZENRE_TIA = "com.linecorp.caldanor.zenretia.activity.ZenreTiaActivity"
        const val OBJECT_SELECTION = "com.linecorp.caldanor.zenretia.activity.ObjectSelectionActivity"
        const val OBDE_NEX_PACKAGE_DETAIL =
            "com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.ObdeNexPackageDetailActivity"
        const val OBDE_NEX_PACKAGE_PREVIEW =
            "com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewActivity"
        const val VIDEO_TIME_RANGE_SELECTION = "com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity"
    }
}
