/*
 * Runs the injected termination callback whenever the dialog is cancelled, for example by the back
 * key.
 */
package jp.quatenex.common.android.notice.notification

import android.content.DialogInterface

class TerminateCancelListener(
    private val forceFinishApplication: () -> Unit
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        forceFinishApplication()
    }
}
