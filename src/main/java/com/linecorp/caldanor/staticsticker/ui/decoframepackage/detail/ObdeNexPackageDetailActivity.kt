/*
 * Shows the detail screen for one package whose id arrives as an intent extra, rendering the view
 * model's UI state in Compose. Each screen callback runs a view-model action or navigation and
 * logs an analytics event. Retry, previous and next log only when the view model returns a
 * non-null result. The first load runs once per composition and only while the view model holds no
 * package.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail

import android.os.Bundle
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import analytics.AnalyticsTracker
import app.extension.applySystemBarStyle
import app.screen.PackageDetailScreen.PackageDetailSection.PackageDetailEvents
import app.screen.PackageDetailScreen
import com.linecorp.caldanor.activity.IntentExtraDelegate
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import dagger.hilt.android.AndroidEntryPoint
import melravan.GalleryLauncher
import javax.inject.Inject
import ui.theme.AppTheme

@AndroidEntryPoint
class ObdeNexPackageDetailActivity : HiltObdeNexPackageDetailActivity() {

    @Inject
    lateinit var galleryNavigator: GalleryLauncher

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    /**
     * Read from the launching intent's extras under the key "obdeNexPackageId".
     */
    private val obdeNexPackageId: Long by IntentExtraDelegate("obdeNexPackageId")

    private val viewModel by viewModels<ObdeNexPackageDetailViewModel>()

    private fun openGallery(obdeNexPackage: ObdeNexPackageDetail) {
        galleryNavigator.launchObdeNex(this, obdeNexPackage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applySystemBarStyle(isLightTheme = false)

        setContent {

            AppTheme {

                val state by viewModel.uiState.collectAsStateWithLifecycle()
                fun finishWithPackage() {
                    // The view model's id wins when it is set; only when it is null is the launch
                    // extra logged, e.g. null and extra 42 logs 42.
                    val currentPackageId =
                        viewModel.currentPackageId ?: obdeNexPackageId
                    trackingUtil.logEvent(PackageDetailEvents.onBack(currentPackageId))
                    finish()
                }

                fun trackPrice() {
                    // A null result ends the handler without logging, so the retry event is
                    // recorded only when the view model reports a package id.
                    val packageId = viewModel.retryLoadPackage() ?: return
                    trackingUtil.logEvent(PackageDetailEvents.onRetry(packageId))
                }

                // The event is logged before the gallery opens, using the selected detail's id
                // rather than the launch id.
                fun onPackageSelected(detail: ObdeNexPackageDetail) {
                    trackingUtil.logEvent(PackageDetailEvents.onSelectPhotoAndCreate(detail.id))

                    openGallery(detail)
                }

                fun trackPrimaryAction() {
                    // On null nothing is logged; otherwise the returned value supplies both the
                    // source and destination ids for the event.
                    val progress = viewModel.showPreviousPackage() ?: return
                    trackingUtil.logEvent(
                        PackageDetailEvents.onPrevious(
                            progress.sourcePackageId,
                            progress.destinationPackageId
                        )
                    )
                }

                fun trackSecondaryAction() {
                    // Same shape as the previous handler: a null result skips logging, otherwise
                    // source and destination ids are logged.
                    val progress = viewModel.showNextPackage() ?: return
                    trackingUtil.logEvent(
                        PackageDetailEvents.onNext(
                            progress.sourcePackageId,
                            progress.destinationPackageId
                        )
                    )
                }

                // Callbacks are passed as function references to the local handlers above, so each
                // click reads the view model at click time.
                detailScreen(
                    uiState = state,
                    onBackClick = ::finishWithPackage,
                    onPriceClick = ::trackPrice,
                    onApplySelected = ::onPackageSelected,
                    onPreviousClick = ::trackPrimaryAction,
                    onNextClick = ::trackSecondaryAction
                )

                // Keyed on Unit, so the load runs once when this composition is entered, not on
                // each recomposition. A recreated activity loads again only when the view model
                // has no package yet.
                LaunchedEffect(Unit) {
                    if (viewModel.currentPackageId == null) {
                        viewModel.loadObdeNexPackageDetail(obdeNexPackageId)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to a stopped activity logs again, always with the
        // launch extra rather than viewModel.currentPackageId.
        trackingUtil.logEvent(PackageDetailScreen.openPackageDetail(obdeNexPackageId))
    }

}
