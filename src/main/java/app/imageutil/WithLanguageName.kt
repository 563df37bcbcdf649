/*
 * Pairs a value with a language name and an optional, mutable error text.
 */
package app.imageutil

data class WithLanguageName<out T>(
    val value: T,
    val languageName: String,
    var errorText: String? = null
)
