/*
 * Shows a notification's content page in a WebView, with a progress bar, an error view and a close
 * button that subclasses supply. Subclasses inflate their layout and pass those views to
 * setupView, which configures the WebView and wires the close and reload clicks. showView then
 * stores the notification and listener, applies an optional user agent and loads the content URL.
 * The WebViewClient shows the progress bar while a page loads and shows the error view only on
 * main-frame failures. It routes every link to a listener and then to onWebViewLink. reset clears
 * the page and the stored state.
 */
package jp.quatenex.common.android.notice.notification.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.commons.LogObject
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationType
import jp.quatenex.common.android.notice.util.LanLinkUtil

abstract class EventPageBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Used only for debug-build logging of main-frame load errors.
     */
    private val log: LogObject = LogObject("LAN-EventPage")

    // UI
    protected lateinit var eventWebView: WebView
    /**
     * These views, like eventWebView above, are assigned only in setupView; reading them earlier
     * throws, which is why reset checks isInitialized first.
     */
    protected lateinit var progressBarView: ProgressBar
    protected lateinit var errorView: WebViewErrorView
    protected lateinit var closeButton: ImageButton

    // etc
    private var eventPageListener: EventPageListener? = null
    /**
     * Set by showView and cleared by reset; while null, link clicks go to the stat listener
     * instead of the page listener.
     */
    private var notificationData: NotificationData? = null

    /**
     * Bound to the error view's reload button; if the reload fails again, onReceivedError makes
     * the error view visible again.
     */
    private fun onReload() {
        eventWebView.reload()
        errorView.visibility = GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupWebView() {
        eventWebView.requestFocus()
        eventWebView.settings.javaScriptEnabled = true
        eventWebView.settings.domStorageEnabled = true
        // Lets page media start without a tap.
        eventWebView.settings.mediaPlaybackRequiresUserGesture = false
        eventWebView.webChromeClient = WebChromeClient()

        // Returns false so the WebView still handles every touch itself; each finger lift
        // refocuses the view and reports a read through onReadEvent.
        eventWebView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (!v.hasFocus()) {
                    v.requestFocus()
                }
                eventPageListener?.onReadEvent()
            }
            false
        }

        eventWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBarView.visibility = GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBarView.visibility = VISIBLE
                progressBarView.isIndeterminate = true
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                // Failures of sub-resources such as images or scripts are ignored; only a failed
                // main document replaces the page with the error view.
                if (request != null && request.isForMainFrame) {
                    if (LineNoticeConfig.isDebug()) {
                        log.error("onReceivedError: code = ${error?.errorCode}, description = ${error?.description}, requestUrl = ${request.url}")
                    }

                    errorView.visibility = VISIBLE
                }
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Always returns true, so the WebView never navigates by itself; each link is
                // reported and then handed to onWebViewLink.
                super.shouldOverrideUrlLoading(view, url)
                val listener = LineNoticeConfig.lineNoticePageListener

                // With both a stored notification and a page listener, the listener gets the
                // notification and the URL, with null becoming an empty string; otherwise the stat
                // listener gets 0, the raw URL and NotificationType.undefined.
                if (notificationData != null && listener != null) {
                    listener.onClickPageNotice(notificationData!!, url.orEmpty())
                } else {
                    LineNoticeConfig.lineNoticeStatListener?.onClickPopup(0, url, NotificationType.undefined)
                }

                view?.let {
                    onWebViewLink(view, url)
                }

                return true
            }
        }
    }

    /**
     * Only forwards to the listener, so it does nothing before showView or after reset.
     */
    fun closeIfEnabled() {
        eventPageListener?.onClickClose()
    }

    /**
     * Hides this view before dispatching. A web-link handler is tried first, and the LAN-link
     * handler only if that returns false; if neither claims the URL it is sent to the app.
     */
    fun onWebViewLink(view: WebView, url: String?) {
        visibility = GONE
        if (LanLinkUtil.checkAndExecuteWebLink(view.context, url) || LanLinkUtil.checkAndExecuteLanLink(view.context, url)) {
            return
        }

        LanLinkUtil.sendLinkToApp(url)
    }

    /**
     * Can be called before setupView, since each view is checked for initialization; leaves the
     * view hidden with no listener or notification.
     */
    open fun reset() {
        if (this::eventWebView.isInitialized) {
            eventWebView.loadUrl("about:blank")
            eventWebView.clearHistory()
        }

        if (this::errorView.isInitialized) {
            errorView.visibility = GONE
        }

        if (this::progressBarView.isInitialized) {
            progressBarView.visibility = GONE
        }

        eventPageListener = null
        notificationData = null
        visibility = GONE
    }

    /**
     * Must run once before showView; the subclasses call it from their init blocks.
     */
    fun setupView(eventWebView: WebView, progressBarView: ProgressBar, errorView: WebViewErrorView, closeButton: ImageButton) {
        this.eventWebView = eventWebView
        this.progressBarView = progressBarView
        this.errorView = errorView
        this.closeButton = closeButton

        setupWebView()

        closeButton.setOnClickListener { closeIfEnabled() }
        errorView.setReloadOnClickListener { onReload() }
    }

    abstract fun setCloseButtonColor(@ColorInt colorIntId: Int)

    /**
     * Show Event Page WebView
     *
     * @param notificationData Notification 객체
     * @param eventPageListener 페이지 관련 이벤트 리스너
     */
    open fun showView(notificationData : NotificationData, eventPageListener : EventPageListener) {
        // Throws IllegalArgumentException if setupView has not run.
        require(this::eventWebView.isInitialized)
        visibility = VISIBLE
        this@EventPageBaseView.eventPageListener = eventPageListener
        this@EventPageBaseView.notificationData = notificationData

        // Without a contentUrl the view becomes visible but nothing is loaded.
        notificationData.contentUrl?.let {
            val notificationSettingHandler = LineNoticeConfig.notificationSettingHandler

            notificationSettingHandler?.let {
                // A null user agent leaves the WebView's current user agent string in place.
                val userAgent = it.getUserAgent(notificationData)
                userAgent?.let {
                    eventWebView.settings.userAgentString = it
                }
            }

            eventWebView.loadUrl(it)
        }
    }

    interface EventPageListener {
        fun onClickClose()
        fun onReadEvent()
    }
}
