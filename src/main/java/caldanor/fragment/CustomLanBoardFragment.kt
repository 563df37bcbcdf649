/*
 * Swaps in a notice-board web view client with two extra behaviours. When a page that csFormUtil
 * reports as a contact URL finishes loading, embedLineInfo runs on it in a coroutine. A request
 * for the withdrawal path opens the native withdrawal screen, and the page itself is not loaded.
 */
package caldanor.fragment

import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import app.imageutil.CsFormUtil
import app.caldanor.routing.RouteNavigator
import javax.inject.Inject
import jp.quatenex.common.android.notice.board.NoticeBoardWebViewClient
import kotlinx.coroutines.launch
import caldanor.R

class CustomLanBoardFragment : NoticeBoardBaseFragment() {

    @Inject
    lateinit var csFormUtil: CsFormUtil

    @Inject
    internal lateinit var navigator: RouteNavigator

    override fun createWebViewClient() = object : NoticeBoardWebViewClient(nbi) {

        override fun onPageFinished(webView: WebView, url: String) {
            super.onPageFinished(webView, url)

            if (csFormUtil.isContactUrl(url)) {
                // Runs in the view lifecycle scope, so the embedding is cancelled if the
                // fragment's view is destroyed first.
                this@CustomLanBoardFragment.viewLifecycleOwner.lifecycleScope.launch {
                    csFormUtil.embedLineInfo(webView)
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Both checks must pass: the host contains the configured string and the path exactly
            // equals the prefix plus "withdrawal". A null host gives false.
            val isWithdrawalUrl = request.url
                .let { it.host?.contains(getString(R.string.caldanor_sesacInitialUrl)) == true &&
                    it.path == getString(R.string.cs_parentCodeByLan) + "withdrawal" }

            if (!isWithdrawalUrl) {
                return super.shouldOverrideUrlLoading(view, request)
            }

            val accountWithdrawalIntent = navigator.withdrawalIntentFactory.createWithdrawalIntent()
            startActivity(accountWithdrawalIntent)

            // Returning true tells the WebView the request is handled, so the URL is not loaded.
            return true
        }
    }

}
