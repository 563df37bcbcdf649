/*
 * Checks how the grammar combinators build their trees, and two regex helpers. describe prints a
 * grammar compactly: quotes for literals, slashes for raw patterns, a dash for ranges, parentheses
 * with bars for alternations, brackets for concatenations and angle brackets for delegates. Each
 * expected string therefore shows the whole shape of the tree.
 */
package com.linecorp.caldanor.rules

import grammar.Alternation
import grammar.CharacterRange
import grammar.Concatenation
import grammar.DelegatingGrammar
import grammar.Grammar
import grammar.Literal
import grammar.RawPattern
import grammar.alternative
import grammar.alternativeLiteral
import grammar.concatLiteral
import grammar.digit
import grammar.followedBy
import grammar.hexDigit
import grammar.literalConcat
import grammar.through
import grammar.wrapAsDelegate
import grammar.wrappedDigit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import regex.IndexedMatcher
import regex.PatternGroup

/** Grammar building (flattening of alternations and sequences) and the regex helpers. */
class GrammarRulesTest {

    /**
     * Any other Grammar prints as its class name, so an unexpected node shows up in the failing
     * string.
     */
    private fun describe(g: Grammar): String = when (g) {
        is Literal -> "'${g.value}'"
        is RawPattern -> "/${g.value}/"
        is CharacterRange -> "${g.from}-${g.to}"
        is Alternation -> g.children.joinToString("|", "(", ")") { describe(it) }
        is Concatenation -> g.children.joinToString(" ", "[", "]") { describe(it) }
        is DelegatingGrammar -> "<${describe(g.grammar)}>"
        else -> g.javaClass.simpleName
    }

    @Test
    fun sameKindChainsFlattenOtherKindsAndDelegatesStayNested() {
        // hexDigit is one alternation of a digit pattern and the two letter ranges.
        assertEquals("(/\\d/|A-F|a-f)", describe(hexDigit()))
        assertEquals("(/\\d/|a-c|'x')", describe(digit() alternative ('a' through 'c') alternativeLiteral "x"))
        // Each step appends to one flat sequence instead of nesting, giving a, digit, x-z, b.
        assertEquals("['a' /\\d/ x-z 'b']", describe(("a" literalConcat digit()) followedBy ('x' through 'z') concatLiteral "b"))
        // left and right nesting both flatten
        assertEquals("['a' 'b' 'c' 'd']",
            describe(Concatenation(listOf(Literal("a") followedBy Literal("b"), Literal("c") followedBy Literal("d")))))
        // an alternation inside a sequence (and the reverse) is one child
        assertEquals("[(/\\d/|'x') 'y']", describe((digit() alternativeLiteral "x") concatLiteral "y"))
        // Here the sequence is a child of the alternation and stays whole.
        assertEquals("(['x' 'y']|/\\d/)", describe(("x" literalConcat Literal("y")) alternative digit()))
        // a delegate is never opened up
        val hex = hexDigit()
        val wrapped = wrapAsDelegate(hex) alternative digit()
        assertEquals("(<(/\\d/|A-F|a-f)>|/\\d/)", describe(wrapped))
        // The delegate holds the very same grammar object, not a copy.
        assertSame(hex, ((wrapped as Alternation).children[0] as DelegatingGrammar).grammar)
        assertEquals("</\\d/>", describe(wrappedDigit()))
        assertEquals("z-a", describe('z' through 'a'))  // bounds kept as given
    }

    @Test
    fun matcherNeedsTheWholeInputAndGroupsAddOneCapture() {
        // matches needs the whole input: the digits in "12a" or "a12" are not enough, and empty
        // input fails against \d+.
        val m = IndexedMatcher(Regex("\\d+"), emptyMap())
        assertTrue(m.matches("123"))
        assertFalse(m.matches("12a"))
        assertFalse(m.matches("a12"))
        assertFalse(m.matches(""))

        // group = true wraps the pattern in one more pair of parentheses and adds one to the given
        // count of 2, giving 3; the compiled regex confirms this.
        val grouped = PatternGroup("(a)(b)", 2, group = true)
        assertEquals("((a)(b))", grouped.pattern)
        assertEquals(3, grouped.groupCount)
        assertEquals(3, Regex(grouped.pattern).find("ab")!!.groups.size - 1)
        val plain = PatternGroup("(a)b", 1)
        assertEquals("(a)b", plain.pattern)
        assertEquals(1, plain.groupCount)
    }
}
