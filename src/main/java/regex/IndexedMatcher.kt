package regex

import grammar.Matcher

class IndexedMatcher(private val expression: Regex, private val indexes: Map<String, List<Int>>): Matcher {
    /**
     * Returns whether expression matches for the full input string.
     */
    override fun matches(input: String): Boolean {
        return expression.matches(input)
    }
}
