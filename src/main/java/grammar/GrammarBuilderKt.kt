/*
 * Infix builders that join grammars into Alternation, Concatenation, CharacterRange and Literal
 * nodes, with string helpers that turn text into a Literal first.
 */
package grammar

fun wrapAsDelegate(grammar: Grammar): Grammar {
    return DelegatingGrammar(grammar)
}

infix fun Grammar.alternativeLiteral(value: String): Grammar {
    return alternative(Literal(value))
}

/**
 * Chaining flattens: a alternative b alternative c builds Alternation(Alternation(a, b), c), which
 * ends with the three children a, b and c.
 */
infix fun Grammar.alternative(grammar: Grammar): Grammar {
    return Alternation(listOf(this, grammar))
}

infix fun String.literalConcat(grammar: Grammar): Grammar {
    return Literal(this) followedBy(grammar)
}

infix fun Grammar.concatLiteral(value: String): Grammar {
    return this followedBy Literal(value)
}

/**
 * This works the same way for sequences: a followedBy b followedBy c gives one Concatenation of
 * three elements.
 */
infix fun Grammar.followedBy(grammar: Grammar): Grammar {
    return Concatenation(listOf(this, grammar))
}

infix fun Char.through(end: Char): Grammar {
    return CharacterRange(this, end)
}
