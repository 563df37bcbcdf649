/*
 * Shows a themed dialog and reports its outcome, confirmed or canceled, once to a listener as an
 * RxJava Single. onAttach finds the listener. onCreateDialog hands that listener a Single drawn
 * from a private PublishSubject, then builds the Dialog from the subclass's content view and
 * width. A cancel, or a subclass calling emitConfirm, pushes the result, completes the subject and
 * dismisses. The listener must be found in onAttach before onCreateDialog runs, or no Single is
 * bound.
 */
package app.dialog.result

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import io.reactivex.rxjava3.subjects.PublishSubject
import theme.R.style as Styles

abstract class BaseResultDialogFragment : DialogFragment() {
    private val resultSubject = PublishSubject.create<DialogResult>()
    private var resultListener: DialogResultListener? = null

    /**
     * Copied into every result so that one listener can tell several dialogs apart; it falls back
     * to "defaultDialog" when the tag is unset or there are no arguments.
     */
    private val resultTag: String
        get() = arguments?.getString(ARG_RESULT_TAG, "defaultDialog") ?: "defaultDialog"

    private val isDialogCancelable
        get() = arguments?.getBoolean(ARG_IS_CANCELABLE) ?: true

    /**
     * Indicates whether the listener handles the dialog result
     */
    val shouldDealResultWithListener: Boolean
        get() = arguments?.getBoolean(ARG_IS_LISTENER_HANDLE_RESULT, true) ?: true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (shouldDealResultWithListener) {
            // The lookup order is targetFragment, then parentFragment, then the host context; if
            // none of them implements the interface, the listener kept from an earlier attach
            // stays in place.
            resultListener = if (targetFragment is DialogResultListener) {
                targetFragment as DialogResultListener
            } else if (parentFragment is DialogResultListener) {
                parentFragment as DialogResultListener
            } else if (context is DialogResultListener) {
                context
            } else {
                resultListener
            }
        }
    }

    /**
     * A back press or an outside touch reports Canceled through the same emit-and-dismiss path
     * that confirm uses.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        emitCancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Binding here, before any result can exist, lets the listener subscribe in time, because
        // a PublishSubject does not replay values to late subscribers.
        resultListener?.let {
            val resultObservable = resultSubject.singleOrError()
            it.bindResult(resultObservable)
        }

        // One flag governs both back-press cancel and outside-touch cancel; with no arguments
        // bundle at all, both are allowed.
        setCancelable(isDialogCancelable)

        return Dialog(requireContext(), Styles.dialogTheme).apply {
            createContentView()?.let { setContentView(it) }
            setCanceledOnTouchOutside(isDialogCancelable)
            window?.attributes?.width = getDialogWidth()
        }
    }

    private fun emitCancel() {
        emitResult(DialogResult.Canceled(resultTag))
    }

    protected fun emitConfirm() {
        emitResult(DialogResult.Confirmed(resultTag))
    }

    /**
     * Completes right after the first value, so the listener's Single gets exactly that result.
     * This happens before dismiss() runs.
     */
    private fun emitResult(result: DialogResult) {
        resultSubject.onNext(result)
        resultSubject.onComplete()
        dismiss()
    }

    abstract fun getDialogWidth(): Int

    /**
     * Implement this if there is custom content view dialog
     */
    abstract fun createContentView(): View?

    /**
     * All possible dialog results to interact with the user
     */
    sealed class DialogResult(val tag: String) {
        class Canceled(tag: String) : DialogResult(tag)
        class Confirmed(tag: String) : DialogResult(tag)
    }

    companion object {
        protected const val ARG_RESULT_TAG = "dialogResultTag"
        protected const val ARG_IS_CANCELABLE = "isCancelable"
        protected const val ARG_IS_LISTENER_HANDLE_RESULT = "shouldDealResultWithListener"
    }
}
