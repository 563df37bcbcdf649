// A stand-in for the notice SDK's LineNoticeGetter, written from its callers in this project: one
// blocking GET of the notice API, its JSON answer decoded by the handler that was set.
package jp.quatenex.common.android.notice.api

import java.net.HttpURLConnection
import java.net.URL
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler
import jp.quatenex.common.android.notice.model.NoticeApiResultPack
import jp.quatenex.common.android.notice.model.NoticeException

class LineNoticeGetter<T> {
    private var jsonHandler: NoticeJsonHandler<T>? = null

    fun setJsonHandler(jsonHandler: NoticeJsonHandler<T>) {
        this.jsonHandler = jsonHandler
    }

    /** Null when no handler was set; an error pack when the request or the decoding fails. */
    fun getData(url: String): NoticeApiResultPack<T>? {
        val handler = jsonHandler ?: return null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                val status = connection.responseCode
                if (status != HttpURLConnection.HTTP_OK) {
                    return NoticeApiResultPack(NoticeException(NoticeException.Type.UNKNOWN_ERROR, "HTTP $status"))
                }
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                NoticeApiResultPack(handler.parse(body))
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            NoticeApiResultPack(NoticeException(NoticeException.Type.UNKNOWN_ERROR, e.toString()))
        }
    }
}
