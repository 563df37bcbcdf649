/*
 * Shows a Compose preview screen for a packaging flow, backed by a PackagingViewModel scoped to
 * the host activity. onCreateView starts loading preview data, then renders PackagePreviewScreen
 * from previewUiState, starting at Loading. The screen's callbacks are wired to navigation,
 * closing, back and reload. API errors arriving on previewEffect go to handleError. newInstance
 * supplies the price tier argument that the delegate reads.
 */
package caldanor.fragment

import analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.extension.handleError
import app.extension.navigateTo
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import dagger.hilt.android.AndroidEntryPoint
import fragment.HiltPackagePreviewFragment
import effect.FlowCollectEffect
import javax.inject.Inject
import caldanor.compose.ui.PackagePreviewScreen

@AndroidEntryPoint
class PackagePreviewFragment : HiltPackagePreviewFragment() {

    companion object {
        /**
         * Stores the tier under "priceTier", the key the priceTier delegate reads, so fragments
         * built without this factory lack that argument.
         */
        fun newInstance(priceTier: PriceTier): PackagePreviewFragment {
            val fragment = PackagePreviewFragment()
            val bundle = Bundle()
            bundle.putParcelable("priceTier", priceTier)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val priceTier: PriceTier by ArgumentDelegate("priceTier")

    /**
     * activityViewModels shares one view model instance with other fragments of the same activity.
     */
    private val viewModel: PackagingViewModel by activityViewModels()

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs on every view creation, including a return from the back stack, before composition
        // begins collecting.
        viewModel.loadPackagePreviewData()
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view tree's lifecycle owner being destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Collection runs only while the lifecycle is at least STARTED; Loading shows
                // until the first emission.
                val preview by viewModel.previewUiState.collectAsStateWithLifecycle(
                    initialValue = PackagingViewModel.UiState.Preview.Loading,
                )

                PackagePreviewScreen(
                    uiState = preview,
                    priceTier = priceTier,
                    onNext = ::navigateToShop,
                    onConfirmDiscard = ::closeActivity,
                    onBack = ::onBackPressed,
                    onReloadClick = ::reloadPreviewData,
                    logEvent = trackingUtil::logEvent,
                )

                // Effects come through a flow separate from UI state; each HandleApiError is
                // passed with the context to handleError.
                FlowCollectEffect(viewModel.previewEffect) { effect ->
                    when (effect) {
                        is PackagingViewModel.PreviewEffect.HandleApiError -> handleError(
                            error = effect.error,
                            context = requireContext(),
                        )
                    }
                }
            }
        }
    }

    private fun navigateToShop() = navigateTo(PortraitRightsFragment.newInstance())

    private fun closeActivity() = requireActivity().finish()

    private fun onBackPressed() = requireActivity().onBackPressedDispatcher.onBackPressed()

    /**
     * Repeats the same load call made in onCreateView.
     */
    private fun reloadPreviewData() = viewModel.loadPackagePreviewData()
}
