/*
 * Builds a Context whose locale follows the configured language, and picks a board header title.
 * When the board asks for a default title, known categories get a localized string. getLocale maps
 * a few region tags to fixed locales and uses any other code as a plain language.
 */
package jp.quatenex.common.android.notice.notification.util

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.LineNoticeConsts
import jp.quatenex.common.android.notice.R
import jp.quatenex.common.android.notice.board.model.BoardInfo
import jp.quatenex.common.android.notice.commons.LogObject

fun Context.createLocalizedContext(log: LogObject? = null): Context {
    val language = LineNoticeConfig.getLanguage()
    log?.debug("called createLocalizedContext with language=$language")
    // Copying the current configuration keeps every other setting; only the locale is replaced
    // before the new context is created.
    val config = Configuration(resources.configuration)
    config.setLocale(getLocale(language))
    return createConfigurationContext(config)
}

fun Context.getBoardDefaultHeaderTitle(boardInfo: BoardInfo): String {
    return if (boardInfo.shouldShowDefaultHeaderTitle) {
        when (boardInfo.category) {
            LineNoticeConsts.BOARD_CATEGORY_NOTICE -> this.getString(R.string.lansdk_board_title_notices)
            LineNoticeConsts.BOARD_CATEGORY_HELP -> this.getString(R.string.lansdk_board_title_help)
            LineNoticeConsts.BOARD_CATEGORY_TERMS -> this.getString(R.string.lansdk_board_title_terms)
            else -> boardInfo.headerTitle
        }
    } else {
        boardInfo.headerTitle
    }
}

// 다국어 처리
private fun getLocale(language: String): Locale {
    // Matching ignores case, so "ZH-TW" maps to TRADITIONAL_CHINESE, and any other value, such as
    // "ja", becomes a locale with that string as its language.
    return when (language.lowercase()) {
        // 간체
        "zh-hans", "zh-cn" -> Locale.SIMPLIFIED_CHINESE
        // 번체
        "zh-hant", "zh-tw" -> Locale.TRADITIONAL_CHINESE
        // 스페인어
        "es-es" -> Locale("es", "ES")
        // 포르투갈어
        "pt-pt" -> Locale("pt", "PT")
        // defaults
        else -> Locale(language)
    }
}
