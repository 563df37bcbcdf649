// A stand-in for the notice SDK's LanLinkUtil, written from its callers in this project: how a
// notice's links are opened.
package jp.quatenex.common.android.notice.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.quatenex.common.android.notice.LineNotice
import jp.quatenex.common.android.notice.LineNoticeBoardCategory
import jp.quatenex.common.android.notice.LineNoticeConfig

object LanLinkUtil {
    private fun view(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens a store link ("market://...") in the store app; false for any other link. */
    @JvmStatic
    fun checkAndExecutePlayStore(context: Context, marketUrl: String?): Boolean {
        if (marketUrl.isNullOrEmpty() || Uri.parse(marketUrl).scheme != "market") return false
        view(context, marketUrl)
        return true
    }

    /** Opens the link in the browser; nothing for an empty link. */
    @JvmStatic
    fun sendToBrowser(context: Context, url: String?) {
        if (!url.isNullOrEmpty()) view(context, url)
    }

    /** Opens a web link (http, https) in the browser; false for any other link. */
    @JvmStatic
    fun checkAndExecuteWebLink(context: Context, url: String?): Boolean {
        val scheme = url?.let { Uri.parse(it).scheme } ?: return false
        if (scheme != "http" && scheme != "https") return false
        view(context, url)
        return true
    }

    /** Opens a notice board link ("lan://board/CATEGORY"); false for any other link. */
    @JvmStatic
    fun checkAndExecuteLanLink(context: Context, url: String?): Boolean {
        val uri = url?.let { Uri.parse(it) } ?: return false
        if (uri.scheme != "lan" || uri.host != "board") return false
        val category = LineNoticeBoardCategory.entries.firstOrNull { it.text == uri.lastPathSegment }
            ?: LineNoticeBoardCategory.NOTICE
        LineNotice.openBoard(context, category.text)
        return true
    }

    /** Hands the link to the app itself (its deep links). */
    @JvmStatic
    fun sendLinkToApp(url: String?) {
        val context = LineNoticeConfig.getContext() ?: return
        if (url.isNullOrEmpty()) return
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
