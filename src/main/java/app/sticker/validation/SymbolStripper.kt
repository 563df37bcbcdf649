/*
 * Supplies one shared preprocessor that deletes the ©, ® and ™ characters from text and passes
 * null through.
 */
package app.sticker.validation

internal fun getRemover() = removeSymbolsFn

private val removeSymbolsFn: (String?) -> String? = { text ->
    removeSymbols(text)
}

private fun removeSymbols(text: String?): String? {
    return listOf("©", "®", "™").fold(text) { err, symbol -> err?.replace(symbol, "") }
}
