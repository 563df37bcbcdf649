/*
 * Lets the user reorder a list of stickers received through the fragment arguments and sends the
 * new order back. newInstance puts the list and a max count into the arguments bundle, and the
 * delegated properties read them back. The Compose screen calls one lambda on back press and
 * another with the edited list. The edited list is handed to the target fragment with RESULT_OK,
 * after which this fragment pops itself.
 */
package caldanor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.linecorp.caldanor.model.StickerImage
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import caldanor.compose.ui.EditStickerOrderScreen

/**
 * fragment for editing order
 */
class StickerOrderEditingFragment : BaseFragment() {

    /**
     * This reads the same key that newInstance writes, and returnResult sends the list back under
     * that key too.
     */
    private val stickerList by ArgumentDelegate<java.util.ArrayList<StickerImage>>(PARAM_STICKERS)

    private val maxCount: Int by ArgumentDelegate<Int>(PARAM_MAX_COUNT)

    private val onBackPressed: () -> Unit = { dismissOnBack() }
    /**
     * Holding the callback in a field gives the composable the same lambda instance on every
     * recomposition.
     */
    private val onStickersSelected: (java.util.ArrayList<StickerImage>) -> Unit = { this.returnResult(it) }

    private fun dismissOnBack() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    /**
     * compose view
     */
    @Composable
    private fun composeContent(stickersList: ImmutableList<StickerImage>) {
        EditStickerOrderScreen(stickersList, maxCount, onBackPressed, onStickersSelected)
    }

    /**
     * Send List selected and edited back to previous fragment
     * @param selectedStickerList final order of stickers
     */
    private fun returnResult(selectedStickerList: java.util.ArrayList<StickerImage>) {
        // Without a target fragment the list is dropped, but the stack is still popped.
        targetFragment?.let { targetFragment ->
            val intent = Intent()
            intent.putExtra(PARAM_STICKERS, selectedStickerList)
            // The result is delivered by calling the target directly, so it arrives before this
            // fragment is popped.
            targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        }
        parentFragmentManager.popBackStack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View {
        // The argument list is copied once per view creation, so recomposition reuses the same
        // immutable copy.
        val stickersList = stickerList.toImmutableList()
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { composeContent(stickersList) }
        }
    }

    companion object {
        private const val PARAM_STICKERS = "stickerList"
        private const val PARAM_MAX_COUNT = "maxCount"

        /**
         * @param stickerList list of stickers to edit order of
         * @return fragment instance
         */
        fun newInstance(stickerList: java.util.ArrayList<StickerImage>, maxCount: Int): StickerOrderEditingFragment {
            // Arguments are kept when the fragment is recreated, so both delegates still find
            // their values after a restore.
            return StickerOrderEditingFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(PARAM_STICKERS, stickerList)
                    putInt(PARAM_MAX_COUNT, maxCount)
                }
            }
        }
    }
}
