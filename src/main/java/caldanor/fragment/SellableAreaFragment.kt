/*
 * Shows the sellable-area selection screen, backed by the activity-scoped PackagingViewModel, so
 * its state is shared with other fragments of the same activity. newInstance can pass an initial
 * error list. onCreateView needs the view model's stickerPackage to be loaded already, triggers
 * loadSellableAreaData and collects sellableAreaUiState. Completing the screen sends the all-area
 * flag and the area codes to the target fragment. Going back resets the view model's sellable
 * area.
 */
package caldanor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import app.extension.intToBoolean
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import logging.Logger2
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fragment.HiltSellableAreaFragment
import kotlinx.collections.immutable.toPersistentList
import caldanor.compose.ui.SelectSellableAreaScreen

class SellableAreaFragment() : HiltSellableAreaFragment() {
    companion object {
        /**
         * A null errorList leaves the bundle empty, so onCreateView reads the error list as null.
         */
        fun newInstance(errorList: List<String>?): SellableAreaFragment {
            val fragment = SellableAreaFragment()
            fragment.arguments = Bundle().apply {
                errorList?.let {
                    putStringArrayList("initialErrorList", ArrayList(it))
                }
            }
            return fragment
        }
    }

    private val viewModel: PackagingViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val initialErrorPersistentList = arguments?.getStringArrayList("initialErrorList")?.let { it.toPersistentList() }
        // requireNotNull throws IllegalArgumentException if stickerPackage has no value, so the
        // package must be set before this view is created.
        val sp = requireNotNull(viewModel.stickerPackage.value)

        // Runs every time the view is created, including when the fragment comes back from the
        // back stack.
        viewModel.loadSellableAreaData()

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(androidx.compose.ui.platform.ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Until the flow emits, the screen shows an initial state taken from sp: allArea
                // converted by intToBoolean, plus its area codes.
                val sellableArea by viewModel.sellableAreaUiState.collectAsStateWithLifecycle(
                    PackagingViewModel.UiState.SelectSellableArea(
                        isCurrentAllAreaSellable = sp.allArea.intToBoolean(),
                        currentSellableCountryCodeList = sp.areaCodes
                    )
                )

                SelectSellableAreaScreen(
                    uiState = sellableArea,
                    composeAction = initialErrorPersistentList,
                    onBack = ::resetAndClose,
                    onCompleteClick = ::onAreaSelected
                )
            }
        }
    }

    private fun resetAndClose() {
        // Only the back path resets the view model's sellable area. The completion path leaves it
        // unchanged.
        viewModel.resetSellableArea()
        parentFragmentManager.popBackStack()
    }

    private fun onAreaSelected(isAll: Boolean, areaCodeList: List<String>) {
        setResultAndClose(isAll, areaCodeList)
        parentFragmentManager.popBackStack()
    }

    /**
     * Only delivers the result, and logs when no target fragment is set. The pop happens in
     * onAreaSelected.
     */
    private fun setResultAndClose(isAll: Boolean, areaCodeList: List<String>) {
        targetFragment?.run {
            val intent = Intent().also {
                it.putExtra("resultAllArea", isAll)
                // The list is copied into an ArrayList so the extra has a concrete Serializable
                // type.
                it.putExtra("resultAreaCodeList", ArrayList(areaCodeList))
            }
            onActivityResult(
                this@SellableAreaFragment.targetRequestCode,
                Activity.RESULT_OK,
                intent
            )
        } ?: Logger2.i("If you want to get data, you should set targetFragment.")
    }
}
