// A stand-in for the notice SDK's LineNoticeConfig, written from its callers in this project.
package jp.quatenex.common.android.notice

/** Settings of the notice SDK: the language notices and board pages are asked for in. */
object LineNoticeConfig {
    @Volatile
    private var language: String = "en"

    @JvmStatic
    fun getLanguage(): String = language

    @JvmStatic
    fun setLanguage(language: String) {
        this.language = language
    }
}
