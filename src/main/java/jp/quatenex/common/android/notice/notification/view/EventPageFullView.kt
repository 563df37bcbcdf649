/*
 * Full-screen event page: it inflates its own layout and passes the four views to setupView.
 * Unlike the bottom sheet, it never disables the close button, and it applies the close color as a
 * color filter.
 */
package jp.quatenex.common.android.notice.notification.view

import android.content.Context
import android.util.AttributeSet
import jp.quatenex.common.android.notice.R

class EventPageFullView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): EventPageBaseView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.notice_event_page_full_view, this)
        setupView(
            findViewById(R.id.web_view)!!,
            findViewById(R.id.progress_bar)!!,
            findViewById(R.id.error_view)!!,
            findViewById(R.id.close_button)!!
        )
    }

    override fun setCloseButtonColor(colorIntId: Int) {
        closeButton.setColorFilter(colorIntId)
    }
}
