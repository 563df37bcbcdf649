// A stand-in for the notice SDK's SystemDialogBuilder, written from its callers in this project: the
// platform's alert dialog.
package jp.quatenex.common.android.notice.notification.view

import android.app.AlertDialog
import android.content.Context

class SystemDialogBuilder(context: Context) : AlertDialog.Builder(context)
