/*
 * Ready-made digit grammars: a raw \\d pattern, that pattern behind a delegate, and a hexadecimal
 * alternation with three flat alternatives.
 */
package grammar

fun digit(): RawPattern {
    return RawPattern("\\d")
}

fun wrappedDigit(): Grammar {
    return wrapAsDelegate(digit())
}

fun hexDigit(): Grammar {
    return digit() alternative ('A' through 'F') alternative ('a' through 'f')
}
