/*
 * Shows the status screen for one submitted sticker package, identified by the "stickerPackageId"
 * intent extra, and routes the screen's callbacks to the view model, to browser intents or to a
 * web page. onCreate reads the id, builds the Compose content and asks the view model to load the
 * package info. After that, the view model drives the UI through uiState and one-off effects. When
 * it reports a finished sale setting, the activity requests an in-app review handle and opens the
 * package form for a result. When that form returns, the review flow launches if a review is due,
 * using the reviewManager and reviewInfo fields shared between those two steps.
 */
package com.linecorp.caldanor.activity

import analytics.AnalyticsTracker
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.net.toUri
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.extension.applySystemBarStyle
import app.extension.handleError as showError
import app.extension.startActivitySafely
import app.intent.createStoreIntent
import app.prefs.AppPreferences
import app.screen.PackageStatusScreen
import app.caldanor.routing.RouteNavigator
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import caldanor.R
import com.linecorp.caldanor.model.viewmodel.SubmittedPackageStatusViewModel
import dagger.hilt.android.AndroidEntryPoint
import logging.Logger2
import effect.FlowCollectEffect
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.CompositeLogger
import logging.LogTag
import caldanor.compose.ui.SubmittedPackageStatusScreen

@AndroidEntryPoint
class PackageEndActivity : PackageEndHiltActivity() {

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    @Inject
    lateinit var userPreferences: AppPreferences

    /**
     * reviewManager is set whenever requestReviewInfo finds a review due, while reviewInfo is set
     * only after the request succeeds; launchReviewFlow does nothing unless both are non-null.
     */
    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null

    @Inject
    lateinit var navigator: RouteNavigator

    /**
     * -1 marks a missing extra and is passed to the screen and the view model unchanged.
     */
    private var stickerPackageId: Long = -1L
    private val viewModel by viewModels<SubmittedPackageStatusViewModel>()

    /**
     * Adds _from=lcm only when the link has no _from value or an empty one. For example, a link
     * ending in ?id=1 becomes ?id=1&_from=lcm, while a link that already has _from=web is returned
     * untouched. A link with an empty _from keeps it and gains a second _from parameter.
     */
    private fun appendFromParameter(originalLink: String): String {
        val uri = Uri.parse(originalLink)
        val fromParam = uri.getQueryParameter("_from")
        if (fromParam.isNullOrEmpty()) {
            return uri.buildUpon().appendQueryParameter("_from", "lcm").build().toString()
        }
        return originalLink
    }

    /**
     * Opens the tutorial URL from resources through startActivitySafely, unlike viewStoreLink and
     * the share callback, which call startActivity directly.
     */
    private fun goToRejectedTutorial() {
        startActivitySafely(
            Intent(
                Intent.ACTION_VIEW,
                getString(R.string.rejected_tutorial_url).toUri(),
            ),
        )
    }

    /**
     * Builds the URI from resource strings: the base URL, then the store path appended without
     * encoding, then the package id as a query parameter.
     */
    private fun openPackageDetail(packageId: Long) {
        val uri = getString(R.string.store_base_url).toUri().buildUpon()
            .appendEncodedPath(getString(R.string.store_path))
            .appendQueryParameter(getString(R.string.store_package_id_param), packageId.toString())
            .build()

        val webIntent = navigator.webIntentFactory.createWebIntent(
            uri = uri,
            titleText = getString(R.string.web_title),
            shouldAddLcmAccessTokenToHttpHeader = true,
        )
        startActivity(webIntent)
    }

    /**
     * Opens the tagged link with whatever handles ACTION_VIEW for it.
     */
    private fun viewStoreLink(storeLink: String) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                appendFromParameter(storeLink).toUri(),
            ),
        )
    }

    /**
     * The request is asynchronous, so reviewInfo can still be null if launchReviewFlow runs before
     * this listener fires. A failure is only logged and leaves reviewInfo as it was.
     */
    private fun requestReviewInfo() {
        val lastReviewDialogShownTimestamp = userPreferences.reviewDialogLastShownTimestamp
        if (isReviewDue(lastReviewDialogShownTimestamp)) {
            val manager = ReviewManagerFactory.create(this).also { reviewManager = it }
            manager.requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    reviewInfo = task.result
                } else {
                    Logger2.warn("Failed to obtain app reviewInfo ${task.exception}}")
                    CompositeLogger.error(task.exception, LogTag.PACKAGE_END_ACTIVITY, "Failed to obtain app reviewInfo")
                }
            }
        }
    }

    // The review dialog is offered at most once every 90 days.
    private fun isReviewDue(lastReviewDialogShownTimestamp: Long): Boolean {
        val now = System.currentTimeMillis()
        // toDays truncates, so a gap of 90 days and 23 hours gives 90 and is not due, while a gap
        // of 91 days is due.
        return TimeUnit.MILLISECONDS.toDays(now - lastReviewDialogShownTimestamp) > 90
    }

    private fun launchReviewFlow(
        onDisplaySuccess: () -> Unit,
    ) {
        // Copies the fields to locals so the null checks smart-cast them.
        val manager = reviewManager
        val info = reviewInfo
        if (manager != null && info != null) {
            // The shown timestamp is saved when the launch task completes, whether or not it
            // succeeded. onDisplaySuccess runs right after the launch call and before that
            // completion, so it does not confirm that the dialog appeared.
            manager.launchReviewFlow(this, info).addOnCompleteListener { _ ->
                markReviewShown()
            }
            onDisplaySuccess()
            Logger2.info("App review dialog should be displayed")
        }
    }

    private fun markReviewShown() {
        userPreferences.reviewDialogLastShownTimestamp = System.currentTimeMillis()
    }

    @Suppress("LongMethod")
    private fun setComposeView(packageId: Long) {
        setContent {
            // The default UiState renders until the view model emits.
            val uiState by viewModel.uiState.collectAsStateWithLifecycle(initialValue = SubmittedPackageStatusViewModel.UiState())
            val scaffoldState = rememberScaffoldState()
            val scope = rememberCoroutineScope()

            // The form's result data is ignored; its return only triggers the review check. The
            // check is repeated here because the timestamp may have changed since
            // requestReviewInfo ran.
            val afterSaleFormLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartActivityForResult(),
            ) {
                if (isReviewDue(userPreferences.reviewDialogLastShownTimestamp)) {
                    launchReviewFlow {
                        // The debug snackbar shows only when this preference is set. It is
                        // launched on the composition scope because showSnackbar suspends.
                        if (userPreferences.displayAppReviewDebugNotification) {
                            scope.launch {
                                scaffoldState.snackbarHostState.showSnackbar(
                                    message = "Debug indicator for user app review dialog",
                                    duration = SnackbarDuration.Long,
                                )
                            }
                        }
                    }
                }
            }

            // Every callback that reloads or changes the package uses the packageId captured when
            // setContent ran.
            SubmittedPackageStatusScreen(
                uiState = uiState,
                onBackClick = {
                    onBackPressedDispatcher.onBackPressed()
                },
                onReloadClick = {
                    viewModel.loadStickerPackageInfo(packageId)
                },
                onStoreClick = { storeLink ->
                    viewStoreLink(storeLink)
                },
                confirmRelease = {
                    viewModel.handleUiEvent(uiEvent = SubmittedPackageStatusViewModel.UiEvent.RequestRelease, packageId = packageId)
                },
                onShareClick = { storeLink ->
                    startActivity(createStoreIntent(appendFromParameter(storeLink)))
                },
                onResubmitFaqClick = { goToRejectedTutorial() },
                onOpenRejectionMessageThreadPageClick = {
                    openPackageDetail(packageId)
                },
                onScheduleSaleClick = {
                    viewModel.handleUiEvent(uiEvent = SubmittedPackageStatusViewModel.UiEvent.ScheduleSale, packageId = packageId)
                },
                onCancelScheduledSaleClick = {
                    viewModel.handleUiEvent(uiEvent = SubmittedPackageStatusViewModel.UiEvent.CancelScheduledSale, packageId = packageId)
                },
                logEvent = { event -> trackingUtil.logEvent(event) },
                modifier = Modifier.fillMaxWidth(),
                scaffoldState = scaffoldState,
            )

            val context = LocalContext.current

            // Effects are handled one at a time, as the view model emits them.
            FlowCollectEffect(viewModel.effect) {
                when (it) {
                    is SubmittedPackageStatusViewModel.Effect.HandleApiError -> {
                        showError(it.throwable, context)
                    }

                    is SubmittedPackageStatusViewModel.Effect.AfterSaleSettingDone -> {
                        // The review request starts before the form opens, so the ReviewInfo can
                        // arrive while the user is still in the form.
                        requestReviewInfo()
                        afterSaleFormLauncher.launch(
                            navigator.packageIntentFactory.createPackageIntent(it.hasRevenueShare),
                        )
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(true)
        super.onCreate(savedInstanceState)

        stickerPackageId = intent.getLongExtra("stickerPackageId", -1)
        // Content is set before loading starts, so the screen shows the default state until the
        // package info arrives.
        setComposeView(stickerPackageId)

        viewModel.loadStickerPackageInfo(stickerPackageId)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from the store, the web page or the form logs the view
        // event again.
        trackingUtil.logEvent(PackageStatusScreen.viewEvent())
    }
}
