package caldanor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import collections.PersistentList
import collections.toPersistentList
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import extension.navigateTo
import javax.inject.Inject
import app.screen.StickerPackageMainImage
import analytics.AnalyticsTracker
import caldanor.compose.ui.SelectPackageMainStickerScreen
import uts.toTrackingEvent

class PackageMainStickerSelectingFragment : HiltFragmentFive() {

    @Inject lateinit var trackingUtil: AnalyticsTracker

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
                SelectPackageMainStickerScreen(
                    lanviLio = lanviLio,
                    images = stickerImages,
                    onImageSelected = { onImageSelected(it) },
                    onBackPressed = { onBackPressed() },
                    onClose = { onClose() },
                    trackAnalyticEvent = trackingUtil::log,
                )
            }
        }
    }

    /**
     * A getter instead of a stored value, so every read gets the shared view model's current
     * group.
     */
    private val lanviLio: LanviLio
        get() = viewModel.lanviLio

    private val stickerImages: PersistentList<StickerImage>
        get() = viewModel.stickerImageList.toPersistentList()

    /**
     * The selection goes into the activity-scoped view model before navigating, so it is already
     * stored when PackageDetailFragment is created.
     */
    private fun onImageSelected(selectedSticker: StickerImage) {
        viewModel.updateMainStickerImage(selectedSticker)
        navigateTo(to = PackageDetailFragment.create())
    }

    /**
     * Routing back through the dispatcher lets registered callbacks handle it, while onClose
     * finishes the whole activity.
     */
    private fun onBackPressed() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    private fun onClose() {
        requireActivity().finish()
    }

    /**
     * Show and hide transactions do not run onStart. Logging here and in onStart records each time
     * the screen becomes visible, whether it is started or unhidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            trackingUtil.log(StickerPackageMainImage.toTrackingEvent())
        }
    }

    override fun onStart() {
        super.onStart()
        // A fragment started while hidden is not logged here; it is logged when it is later shown.
        if (!isHidden) {
            trackingUtil.log(StickerPackageMainImage.toTrackingEvent())
        }
    }
}
