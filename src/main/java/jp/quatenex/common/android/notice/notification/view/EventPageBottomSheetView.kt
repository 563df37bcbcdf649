/*
 * Shows the event page as a bottom sheet that slides up on showView and down on hideView. It
 * inflates its layout, hands the views to setupView and clips the WebView and error view to
 * rounded top corners. A tap on the root outside the container requests close. The close button is
 * enabled only once showView starts the slide-up, and is disabled again when a hide starts or on
 * reset.
 */
package jp.quatenex.common.android.notice.notification.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.ColorInt
import jp.quatenex.common.android.notice.R
import jp.quatenex.common.android.notice.notification.model.NotificationData

class EventPageBottomSheetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): EventPageBaseView(context, attrs, defStyleAttr) {

    /**
     * Resolved lazily after init has inflated the layout; throws if the layout has no container.
     */
    private val containerView: View by lazy { findViewById<View>(R.id.container)!! }

    init {
        inflate(context, R.layout.notice_event_page_bottom_sheet_view, this)

        setupView(
            findViewById(R.id.web_view)!!,
            findViewById(R.id.progress_bar)!!,
            findViewById(R.id.error_view)!!,
            findViewById(R.id.close_button)!!
        )
        findViewById<View>(R.id.root)!!.setOnClickListener { closeIfEnabled() }
        // This empty listener takes clicks inside the container, so they never reach the root's
        // close handler.
        findViewById<View>(R.id.container)!!.setOnClickListener {  }

        clipViewRoundCorner(eventWebView)
        clipViewRoundCorner(errorView)

        // Stays disabled until showView.
        closeButton.isEnabled = false
    }

    private fun clipViewRoundCorner(target: View) {
        target.clipToOutline = true
        target.outlineProvider = object: ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The rectangle runs roundSize past the bottom edge, so only the top corners show
                // rounding; with height 400 and roundSize 24, it spans 0 to 424 and the lower
                // curves fall outside the view.
                val roundSize = resources.getDimensionPixelSize(R.dimen.bottom_sheet_page_corner_round)
                outline.setRoundRect(
                    0,
                    0,
                    view.width,
                    view.height + roundSize,
                    roundSize.toFloat()
                )
            }
        }
    }

    fun hideView(onAnimationEnd: () -> Unit) {
        val animation = AnimationUtils.loadAnimation(context, R.anim.bottom_sheet_page_slide_down)
        animation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            // The view is hidden before the caller's callback runs.
            override fun onAnimationEnd(animation: Animation?) {
                visibility = GONE
                onAnimationEnd.invoke()
            }

            override fun onAnimationStart(animation: Animation?) {
                closeButton.isEnabled = false
            }
        })
        containerView.startAnimation(animation)
    }

    override fun reset() {
        super.reset()
        closeButton.isEnabled = false
        // Stops any slide animation still running on the container.
        containerView.clearAnimation()
    }

    override fun setCloseButtonColor(@ColorInt colorIntId: Int) {
        closeButton.setColorFilter(colorIntId)
    }

    override fun showView(notificationData: NotificationData, eventPageListener: EventPageListener) {
        // The parent runs first, so data is stored and loading begins before the slide-up starts.
        super.showView(notificationData, eventPageListener)

        val animation = AnimationUtils.loadAnimation(context, R.anim.bottom_sheet_page_slide_up)
        containerView.startAnimation(animation)
        closeButton.isEnabled = true
    }
}
