/*
 * Shows a Compose alert that tells the user a sticker group was not found, inside a dialog
 * fragment whose result handling comes from BaseResultDialogFragment. The companion show method
 * replaces any copy already shown under the same tag and stores the result tag in the arguments.
 * Dismissing the alert calls emitConfirm.
 */
package caldanor.fragment

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.FragmentManager
import app.buttons.showInfoPromptAlertDialog
import app.dialog.result.BaseResultDialogFragment
import caldanor.R

class LanviLioNotFoundDialogFragment : BaseResultDialogFragment() {

    /**
     * Fixed width from the dialog_width dimension, converted to pixels.
     */
    override fun getDialogWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.dialog_width)
    }

    override fun createContentView(): View {
        return ComposeView(context = requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                showInfoPromptAlertDialog(
                    onDismissRequest = { emitConfirm() },
                    title = stringResource(R.string.sticker_group_not_found_title),
                    text = stringResource(R.string.sticker_group_not_found_message)
                )
            }
        }
    }

    companion object {
        private val TAG = LanviLioNotFoundDialogFragment::class.java.name

        fun show(fragmentManager: FragmentManager, resultTag: String) {
            // Dismissing an earlier instance first stops repeated calls from stacking two
            // identical dialogs on screen.
            fragmentManager
                .findFragmentByTag(TAG)?.let {
                    (it as? LanviLioNotFoundDialogFragment)?.dismiss()
                }

            LanviLioNotFoundDialogFragment()
                .apply {
                    arguments = Bundle().apply {
                        // Kept in the arguments under "dialogResultTag", so the result tag
                        // survives fragment recreation.
                        putString("dialogResultTag", resultTag)
                    }
                }.show(
                    fragmentManager,
                    TAG
                )
        }
    }
}
