// A stand-in for the notice SDK's NoticeBoardFragmentImpl, written from its callers in this project
// (board/NoticeBoardFragment): the board's page view. It shows the board page of its category (or
// one document of it) from the notice API, and the results of a help search.
package jp.quatenex.common.android.notice.board

import android.content.Intent
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.LineNoticeConsts
import jp.quatenex.common.android.notice.LineNoticeKt
import jp.quatenex.common.android.notice.R
import jp.quatenex.common.android.notice.api.ApiHelper
import jp.quatenex.common.android.notice.board.model.BoardInfo
import kotlinx.coroutines.launch

class NoticeBoardFragmentImpl(private val fragment: NoticeBoardFragment) {
    private var category: String = LineNoticeConsts.BOARD_CATEGORY_NOTICE
    private var documentId: String? = null
    private var root: LinearLayout? = null
    private var webViewClient: WebViewClient? = null
    private var loaded = false

    /** The view that shows the board's pages. */
    var webView: WebView? = null
        private set

    fun onCreate() {
        val arguments = fragment.arguments ?: return
        category = arguments.getString(NoticeBoardFragment.ARG_CATEGORY) ?: category
        documentId = arguments.getString(NoticeBoardFragment.ARG_DOCUMENT_ID)
    }

    fun initBoardInfo(): BoardInfo = BoardManager.getBoardInfo(category)

    fun setWebViewClient(webViewClient: WebViewClient) {
        this.webViewClient = webViewClient
    }

    fun makeRootView(): LinearLayout =
        LinearLayout(fragment.requireContext()).apply { orientation = LinearLayout.VERTICAL }.also { root = it }

    fun makeContentView() {
        val view = WebView(fragment.requireContext())
        view.settings.javaScriptEnabled = true
        webViewClient?.let { view.webViewClient = it }
        root?.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView = view
    }

    fun onCreateView(): View = requireNotNull(root)

    /** The board's header when no board activity gives one: its title. */
    fun addHeader(root: LinearLayout) {
        root.addView(TextView(root.context).apply { text = initBoardInfo().headerTitle })
    }

    /** The board page of the category, or the document, in the notice language. */
    fun pageUrl(): String =
        ApiHelper.getHost() + "/board/$category/${LineNoticeConfig.getLanguage()}" + (documentId?.let { "/document/$it" } ?: "")

    fun onResume() {
        if (!loaded) {
            loaded = true
            webView?.loadUrl(pageUrl())
        }
    }

    /** Back goes to the board's previous page first. */
    fun onBackPressed(): Boolean {
        val view = webView?.takeIf { it.canGoBack() } ?: return false
        view.goBack()
        return true
    }

    /** The board starts no activity for a result. */
    @Suppress("UNUSED_PARAMETER")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onDestroyView() {
        webView?.destroy()
        webView = null
    }

    /** Searches the help board and shows the hits, each linking to its help page. */
    fun searchHelp(keyword: String) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            val context = fragment.context ?: return@launch
            val page = LineNoticeKt.getSearchResultsInHelp(keyword).fold(
                onSuccess = { result ->
                    result.searchResults.joinToString("", "<ul>", "</ul>") {
                        "<li><a href=\"${Html.escapeHtml(it.url)}\">${Html.escapeHtml(it.title)}</a></li>"
                    }
                },
                onFailure = { "<p>${Html.escapeHtml(context.getString(R.string.lansdk_board_errorText_sorry))}</p>" },
            )
            webView?.loadDataWithBaseURL(ApiHelper.getHost() + "/", page, "text/html", "UTF-8", null)
        }
    }
}
