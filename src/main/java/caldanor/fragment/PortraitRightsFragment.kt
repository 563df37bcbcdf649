/*
 * Hosts the portrait-rights agreement step of sticker packaging as Compose content and reads its
 * UI state from the activity-shared PackagingViewModel. Each callback of PortraitRightsContent is
 * turned into analytics logging, a review request or navigation. Confirming logs the submit event
 * and then calls requestReviewAsync. On success, the flow either posts StickerPackageRequested and
 * opens the tab intent, or shows ReviewCompleteFragment with revenue and animation flags. The view
 * event is logged whenever the fragment becomes visible, through onStart or onHiddenChanged.
 */
package caldanor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.AnalyticsTracker
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.extension.navigateTo
import app.extension.toRenderType
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.caldanor.routing.RouteNavigator
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.screen.StickerPackageAgreement
import app.screen.StickerPackageAgreement.AutoReleaseNotPublicDialog.AutoReleaseNotPublicEvents
import app.screen.StickerPackageAgreement.AutoReleasePublicDialog.AutoReleasePublicEvents
import app.screen.StickerPackageAgreement.StickerPackageAgreementScreen.ReviewRequestEvents
import app.screen.StickerPackageAgreement.StickerPackageAgreementScreen.StickerPackageAgreementEvents
import app.screen.StickerPackageAgreement.SelfReleaseRequestDialog.SelfReleaseRequestEvents
import caldanor.compose.ui.PortraitRightsContent
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fragment.HiltPortraitRightsFragment
import logging.Logger2

class PortraitRightsFragment : HiltPortraitRightsFragment() {

    @Inject
    internal lateinit var navigator: RouteNavigator

    @Inject
    internal lateinit var appEventBus: AppEventBus

    @Inject
    internal lateinit var trackingUtil: AnalyticsTracker

    /**
     * Scoped to the activity, so this fragment shares package state with the other screens of the
     * same activity.
     */
    private val viewModel: PackagingViewModel by activityViewModels()

    private fun openNextStep() {
        startActivity(navigator.tabIntentFactory.newIntent())
    }

    private fun showRevenueDialog(hasRevenueShare: Boolean, isAnimatedPackage: Boolean) {
        navigateTo(ReviewCompleteFragment.newInstance(hasRevenueShare, isAnimatedPackage))
    }

    private fun logCancelRequestReview() {
        // A null package or null flag counts as false. An auto-release, public package gets the
        // public event and an auto-release, non-public one gets the not-public event. Everything
        // else, including a missing package, is logged as self release.
        val isAutoRelease = (viewModel.stickerPackage.value?.isAutoRelease?.value == true)
        val isPublic = (viewModel.stickerPackage.value?.isShowcased?.value == true)

        val event = when {
            isAutoRelease && isPublic -> AutoReleasePublicEvents.cancelEvent()
            isAutoRelease && !isPublic -> AutoReleaseNotPublicEvents.cancelEvent()
            else -> SelfReleaseRequestEvents.cancelEvent()
        }
        trackingUtil.logEvent(event)
    }

    private fun logSubmitPackageEvent() {
        // Uses the same three-way split as logCancelRequestReview, but picks request events, so
        // the two must stay in step.
        val isAutoRelease = (viewModel.stickerPackage.value?.isAutoRelease?.value == true)
        val isPublic = (viewModel.stickerPackage.value?.isShowcased?.value == true)

        val event = when {
            isAutoRelease && isPublic -> AutoReleasePublicEvents.requestEvent()
            isAutoRelease && !isPublic -> AutoReleaseNotPublicEvents.requestEvent()
            else -> SelfReleaseRequestEvents.requestEvent()
        }
        trackingUtil.logEvent(event)
    }

    private fun logStickerType(stickerType: StickerType?) {
        // An unknown sticker type logs nothing.
        stickerType ?: return
        trackingUtil.logEvent(
            StickerPackageAgreementEvents.requestEvent(
                stickerType.toRenderType()
            )
        )
    }

    /**
     * Launched in the fragment's lifecycleScope and returns the Job. The total comes from
     * stickerImageList.size, while the brush, adjustment and filter counts come from
     * getStickerCounts.
     */
    private fun logRequestReviewSuccess() = lifecycleScope.launch {
        val stickerImageCounts = viewModel.getStickerCounts()

        trackingUtil.logEvent(
            ReviewRequestEvents.requestPackageReviewEvent(
                stickerType = viewModel.lanviLio.stickerType,
                stickerCount = viewModel.stickerImageList.size,
                stickerWithBrushCount = stickerImageCounts.brushCount,
                stickerWithAdjustmentCount = stickerImageCounts.adjustmentCount,
                stickerWithFilterCount = stickerImageCounts.filterCount
            )
        )
    }

    private fun logStickerTypeOnStart() {
        // No view event is logged when the package or its sticker type is still null.
        val renderType = viewModel.stickerPackage.value?.stickerType?.toRenderType() ?: return
        trackingUtil.logEvent(StickerPackageAgreement.viewEvent(listOf(renderType)))
    }

    private fun onBackClicked() {
        trackingUtil.logEvent(StickerPackageAgreementEvents.backEvent())
        // Goes through the dispatcher so any registered back callbacks handle the press before the
        // default behaviour.
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    private fun finishCurrentActivity() {
        requireActivity().finish()
    }

    private fun startCreatePackage() {
        Logger2.log("start create package.")
        viewModel.requestReviewAsync()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the view tree's lifecycle, so Compose content does not
            // outlive the fragment view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Starts from an empty PortraitRights state until the flow emits, and stops
                // collecting while the lifecycle is below STARTED.
                val stickerPackagingUiState =
                    viewModel.portraitRightsUiState.collectAsStateWithLifecycle(PackagingViewModel.UiState.PortraitRights())

                // The lambdas read stickerPackagingUiState.value when invoked, so they see the
                // latest package. The animated flag is true only for StickerType.ANIMATION, and a
                // missing revenue-share value is passed as false.
                PortraitRightsContent(
                    uiState = stickerPackagingUiState.value,
                    effectFlow = viewModel.portraitRightsEffect,
                    onBackClick = { onBackClicked() },
                    onCloseConfirm = { finishCurrentActivity() },
                    onRequestReviewStart = {
                        val stickerPackage = stickerPackagingUiState.value.stickerPackage
                        logStickerType(stickerPackage?.stickerType)
                    },
                    onRequestReviewCancel = { logCancelRequestReview() },
                    onRequestReviewSuccess = { logRequestReviewSuccess() },
                    onRequestReviewConfirm = {
                        logSubmitPackageEvent()
                        startCreatePackage()
                    },
                    onRequestReviewSuccessConfirm = {
                        appEventBus.send(
                            StickerEvent.StickerPackageRequested(
                                isAnimatedPackageSubmitted = stickerPackagingUiState.value.stickerPackage?.stickerType == StickerType.ANIMATION
                            )
                        )
                        openNextStep()
                    },
                    onAutoReleaseRequestReviewSuccess = {
                        val enabledRevenue =
                            stickerPackagingUiState.value.stickerPackage?.hasRevenueShare?.value ?: false
                        val isAnimation =
                            stickerPackagingUiState.value.stickerPackage?.stickerType == StickerType.ANIMATION
                        showRevenueDialog(hasRevenueShare = enabledRevenue, isAnimatedPackage = isAnimation)
                    }
                )
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden fragment does not re-run onStart, so this covers show transitions.
        // Together with onStart, the view event is logged each time the screen becomes visible.
        if (!hidden) logStickerTypeOnStart()
    }

    override fun onStart() {
        super.onStart()
        // Skipped while hidden, so a fragment that starts hidden logs nothing until it is shown.
        if (!isHidden) logStickerTypeOnStart()
    }

    companion object {
        fun newInstance() = PortraitRightsFragment()
    }
}
