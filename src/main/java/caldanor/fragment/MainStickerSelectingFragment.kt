/*
 * Shows a Compose screen for picking one main sticker from the sticker list passed in the
 * fragment's arguments, then hands the pick back to the target fragment and closes. The Factory
 * writes "lanviLio" and "stickerList" into the arguments bundle, and the two argument delegates
 * read them back under the same keys. A selection sends an Intent extra "selectedMainSticker" to
 * the target fragment's onActivityResult and then pops this fragment off the back stack.
 */
package caldanor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import fragment.HiltMainStickerSelectingFragment
import kotlinx.collections.immutable.toPersistentList
import caldanor.compose.ui.SelectMainStickerScreen

class MainStickerSelectingFragment : HiltMainStickerSelectingFragment() {
    private val lanviLio: LanviLio by ArgumentDelegate("lanviLio")
    private val stickerList: List<StickerImage> by ArgumentDelegate("stickerList")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The list is converted once per view creation, so the screen receives an immutable
        // persistent list.
        val stickerImages = stickerList.toPersistentList()
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle owner is destroyed, which
            // for a fragment is its view lifecycle.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                SelectMainStickerScreen(
                    lanviLio = lanviLio,
                    stickerImages = stickerImages,
                    onImageSelected = ::onStickerSelected,
                    onBack = ::onBackPressed
                )
            }
        }
    }

    private fun onBackPressed() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    /**
     * If no target fragment is set, the result is dropped without error, but the back stack is
     * still popped.
     */
    private fun onStickerSelected(selectedStickerImage: StickerImage) {
        val intent = Intent().apply {
            putExtra("selectedMainSticker", selectedStickerImage)
        }
        // Request code 26 identifies the main sticker selection result
        targetFragment?.onActivityResult(26, Activity.RESULT_OK, intent)
        // Popping after delivering the result means the caller already has the selected sticker
        // when it becomes visible again.
        parentFragmentManager.popBackStack()
    }

    companion object Factory {
        fun newInstance(
            lanviLio: LanviLio,
            stickerList: List<StickerImage>,
        ): MainStickerSelectingFragment = MainStickerSelectingFragment().apply {
            arguments = Bundle().apply {
                putParcelable("lanviLio", lanviLio)
                // A copy is made because putParcelableArrayList takes an ArrayList and the
                // parameter may be any List.
                putParcelableArrayList("stickerList", ArrayList(stickerList))
            }
        }
    }
}
