// A stand-in for the notice SDK's NoticeConfig, written from its callers in this project.
package jp.quatenex.common.android.notice

/** Endpoints the notice SDK talks to; the app sets them before its requests. */
object NoticeConfig {
    @JvmStatic
    @Volatile
    var NOTICE_API_BASE_URL: String = ""

    @JvmStatic
    @Volatile
    var GRAPHQL_BASE_URL: String = ""
}
