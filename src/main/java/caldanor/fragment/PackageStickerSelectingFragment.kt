/*
 * Shows a Compose screen for choosing several stickers, capped by maxCount, from the list given in
 * the arguments. While the activity-scoped PackagingViewModel reports loading, a full loading
 * dialog replaces the screen. Pressing next stores the chosen stickers in that shared view model
 * and then navigates to the main-sticker step. A view event is logged whenever the fragment
 * becomes visible, either on start or when it is shown after being hidden.
 */
package caldanor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import analytics.AnalyticsTracker
import app.extension.navigateTo
import app.screen.StickerPackageOrder
import app.ui.component.FullLoadingDialog
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import fragment.HiltPackageStickerSelectingFragment
import kotlinx.collections.immutable.toPersistentList
import caldanor.compose.ui.SelectPackageStickerScreen

class PackageStickerSelectingFragment : HiltPackageStickerSelectingFragment() {
    private val stickerList: ArrayList<StickerImage> by ArgumentDelegate("stickerList")
    private val maxCount: Int by ArgumentDelegate("maxCount")
    /**
     * This is scoped to the activity, so fragments opened later in the same activity see the same
     * instance and the stored selection.
     */
    private val viewModel: PackagingViewModel by activityViewModels()
    /**
     * This must be assigned before onStart or before the composition runs, otherwise reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var trackingUtil: AnalyticsTracker

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val stickers = stickerList.toPersistentList()
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Collection pauses while the lifecycle is below STARTED, and the first frame
                // shows the selection screen because the initial value is false.
                val isLoading by viewModel.isLoading.collectAsStateWithLifecycle(initialValue = false)
                if (isLoading) {
                    FullLoadingDialog()
                } else {
                    SelectPackageStickerScreen(
                        stickers = stickers,
                        maxCount = maxCount,
                        onNext = ::onStickersSelected,
                        onBack = ::onBackPressed,
                        logEvent = trackingUtil::logEvent
                    )
                }
            }
        }
    }

    private fun onStickersSelected(selectedStickerImages: List<StickerImage>) {
        // The selection is stored before navigating, so it is already in the view model when the
        // next fragment reads it.
        viewModel.updateStickerImages(selectedStickerImages)
        this@PackageStickerSelectingFragment.navigateTo(PackageMainStickerSelectingFragment.create())
    }

    private fun onBackPressed() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Showing or hiding through a fragment transaction does not run onStart again, so this branch
     * logs on each reshow.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            trackingUtil.logEvent(StickerPackageOrder.viewEvent())
        }
    }

    override fun onStart() {
        super.onStart()
        // The isHidden check skips logging when the fragment starts while hidden; that case is
        // logged later by onHiddenChanged.
        if (!isHidden) {
            trackingUtil.logEvent(StickerPackageOrder.viewEvent())
        }
    }

    companion object Factory {
        /**
         * The keys must match the ArgumentDelegate keys declared above, or reading the arguments
         * fails.
         */
        private fun createArguments(
            stickerList: ArrayList<StickerImage>, maxCount: Int
        ): Bundle = Bundle().apply {
            putParcelableArrayList("stickerList", stickerList)
            putInt("maxCount", maxCount)
        }

        fun newInstance(
            stickerList: ArrayList<StickerImage>,
            maxCount: Int
        ): PackageStickerSelectingFragment = PackageStickerSelectingFragment().apply {
            arguments = createArguments(stickerList, maxCount)
        }
    }
}
