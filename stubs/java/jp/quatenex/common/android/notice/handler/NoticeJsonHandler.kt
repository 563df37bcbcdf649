// A stand-in for the notice SDK's NoticeJsonHandler, written from its callers in this project.
package jp.quatenex.common.android.notice.handler

/** Decodes an answer of the notice API with its parser. */
class NoticeJsonHandler<T>(private val parser: NoticeJsonParser<T>) {
    fun parse(json: String): T? = parser.parseToModel(json)
}
