package regex

import i10.m_2
import grammar.Matcher

class IndexedMatcher(private val expression: m_2, private val indexes: Map<String, List<Int>>): Matcher {
    /**
     * Returns whatever expression.e gives for the full input string.
     */
    override fun matches(input: String): Boolean {
        return expression.e(input)
    }
}
