// A stand-in for the notice SDK's WebViewErrorView, written from its callers in this project: the
// message shown over a page that failed to load, with a reload button.
package jp.quatenex.common.android.notice.notification.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import jp.quatenex.common.android.notice.R

class WebViewErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val reloadButton = Button(context).apply { setText(R.string.lansdk_board_errorButton_reload) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(TextView(context).apply { setText(R.string.lansdk_board_errorText_sorry) })
        addView(TextView(context).apply { setText(R.string.lansdk_board_errorText_reason) })
        addView(reloadButton)
    }

    fun setReloadOnClickListener(listener: OnClickListener) {
        reloadButton.setOnClickListener(listener)
    }
}
