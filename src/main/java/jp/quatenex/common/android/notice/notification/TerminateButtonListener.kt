/*
 * Dialog click handler that closes the dialog and then runs the injected termination callback,
 * whichever button was pressed.
 */
package jp.quatenex.common.android.notice.notification

import android.content.DialogInterface

/**
 * ダイアログのボタン押下時、
 * ダイアログを閉じてアプリの終了処理を行うクラス
 *
 */
class TerminateButtonListener(
    private val forceFinishApplication: () -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        forceFinishApplication()
    }

}
