/*
 * Shows a Compose screen where the user picks the main image of a sticker package, using the
 * LanviLio and images held by the activity-shared PackagingViewModel. Picking an image stores it
 * in that view model and then navigates to PackageDetailFragment. Back goes through the activity's
 * back dispatcher, and confirming a discard finishes the activity. A view event is logged whenever
 * the fragment becomes visible, either on start or when it is un-hidden.
 */
package caldanor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import app.extension.navigateTo
import fragment.HiltPackageMainStickerSelectingFragment
import javax.inject.Inject
import app.screen.StickerPackageMainImage
import analytics.AnalyticsTracker
import caldanor.compose.ui.SelectPackageMainStickerScreen

class PackageMainStickerSelectingFragment : HiltPackageMainStickerSelectingFragment() {

    /**
     * Used for the screen-view event here and passed to the screen as its logEvent callback.
     */
    @Inject lateinit var trackingUtil: AnalyticsTracker

    /**
     * Shared with the activity, so the package data filled in by earlier steps is visible here.
     */
    private val viewModel by activityViewModels<PackagingViewModel>()

    companion object {
        fun create(): PackageMainStickerSelectingFragment {
            return PackageMainStickerSelectingFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
            )

            setContent {
                // The lanviLio and stickers getters read the view model each time this content
                // lambda runs.
                SelectPackageMainStickerScreen(
                    lanviLio = lanviLio,
                    stickers = stickerImages,
                    onNext = { onImageSelected(it) },
                    onBack = { onBackPressed() },
                    onConfirmDiscard = { onClose() },
                    logEvent = trackingUtil::logEvent,
                )
            }
        }
    }

    private val lanviLio: LanviLio
        get() = viewModel.lanviLio

    /**
     * Copies the view model's list into a new persistent list on every access.
     */
    private val stickerImages: PersistentList<StickerImage>
        get() = viewModel.stickerImageList.toPersistentList()

    private fun onImageSelected(selectedSticker: StickerImage) {
        // Stored before navigating so PackageDetailFragment, sharing the same view model, finds
        // the chosen main image.
        viewModel.updateMainStickerImage(selectedSticker)
        navigateTo(PackageDetailFragment.newInstance())
    }

    private fun onBackPressed() {
        // Going through the dispatcher lets registered back callbacks handle the press before the
        // default behaviour.
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    private fun onClose() {
        requireActivity().finish()
    }

    /**
     * Covers show and hide transactions, which do not call onStart.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            trackingUtil.logEvent(StickerPackageMainImage.viewEvent())
        }
    }

    override fun onStart() {
        super.onStart()
        // Skips logging while hidden; onHiddenChanged logs the event later, once the fragment is
        // shown.
        if (!isHidden) {
            trackingUtil.logEvent(StickerPackageMainImage.viewEvent())
        }
    }
}
