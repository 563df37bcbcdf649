package app.dialog.result

import io.reactivex.rxjava3.core.Single

/**
 * Interface should be implemented by the listener (fragment, activity) that needs to handle the dialog's final result
 */
interface DialogResultListener {
    /**
     * Implements this method to handle different results based on the specific dialogTag
     */
    fun bindResult(resultObservable: Single<BaseResultDialogFragment.DialogResult>)
}
