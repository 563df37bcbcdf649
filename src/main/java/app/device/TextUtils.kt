package app.device

/** Trims [value] and lowercases it. */
fun normalizeKey(value: String): String = value.normalize()

/**
 * Kotlin's lowercase() ignores the device locale, so matching does not change with system
 * language.
 */
private fun String.normalize() = trim().lowercase()
