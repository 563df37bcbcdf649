/*
 * Tests the text and size helpers in app.extension and the contact-URL check of CsFormUtil. Most
 * cases go through check, which runs a predicate over a map of inputs to expected booleans and
 * names each failing input. Language cases compare Locale values and tags, and size cases compare
 * Size and RectF values exactly.
 */
package com.linecorp.caldanor.rules

import android.graphics.RectF
import android.util.Size
import androidx.test.core.app.ApplicationProvider
import app.extension.ScaleType
import app.extension.computeEastAsianWidth
import app.extension.computeScale
import app.extension.containsHalfWidthKana
import app.extension.containsLineBreak
import app.extension.containsLink
import app.extension.containsSurrogates
import app.extension.containsWideText
import app.extension.fitWithin
import app.extension.fromCountryCode
import app.extension.hasDoubleWidthChars
import app.extension.mapSizeToRect
import app.extension.normalizeLanguage
import app.extension.toAppLanguageTag
import app.imageutil.CsFormUtil
import com.linecorp.caldanor.TestCaldaNorApp
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Foundation text rules: width and character checks, links, languages, the contact-form URL, sizes. */
@RunWith(RobolectricTestRunner::class)
class TextRulesTest {

    private fun check(rule: (String) -> Boolean, expected: Map<String, Boolean>) =
        expected.forEach { (text, want) -> assertEquals("'$text'", want, rule(text)) }

    @Test
    fun eastAsianWidthCountsWideAndFullwidthAsTwoPerUtf16Unit() {
        // "aあ" counts 1 + 2 = 3, and two full-width letters count 2 + 2 = 4.
        assertEquals(3, "aあ".computeEastAsianWidth())
        assertEquals(4, "ＡＢ".computeEastAsianWidth())
        assertEquals(1, "ｱ".computeEastAsianWidth())   // halfwidth
        assertEquals(1, "①".computeEastAsianWidth())   // ambiguous counts 1
        assertEquals(2, "😀".computeEastAsianWidth())  // one per surrogate
        // True when any character counts 2, which includes the emoji through its surrogates.
        // Half-width kana and the ambiguous circled digit are false.
        check(String::hasDoubleWidthChars, mapOf("abc" to false, "ｱｲ" to false, "①" to false,
            "aあ" to true, "Ａ" to true, "😀" to true))
        // A lone high surrogate is enough to count as wide text, while an accented Latin letter is
        // not.
        check(String::containsWideText, mapOf("abc é" to false, "漢" to true, "😀" to true, "\uD83D" to true))
    }

    @Test
    fun characterClassChecks() {
        // The half-width kana range includes U+FF61 and U+FF9F but not U+FFA0, and full-width
        // katakana is outside it.
        check(String::containsHalfWidthKana, mapOf("ｱ" to true, "\uFF61" to true, "\uFF9F" to true,
            "ア" to false, "Ａ" to false, "\uFFA0" to false, "abc" to false))
        // A CR or an LF on its own counts as a line break, but a tab does not.
        check(String::containsLineBreak, mapOf("a\rb" to true, "a\nb" to true, "a\r\nb" to true, "a b\t" to false))
        // Either half of a surrogate pair counts on its own.
        check(String::containsSurrogates, mapOf("\uD83D" to true, "x\uDE00" to true, "😀" to true, "漢字" to false))
    }

    @Test
    fun linkNeedsSchemeWithSlashesOrTelAndAtLeastOneCharacter() {
        check(String::containsLink, mapOf(
            "see https://example.test/a?b=1" to true,
            "abc://x" to true,
            "call TEL:0312345678" to true,
            "tel:+81-3" to true,
            "tel:" to false,
            "tel: 123" to false,
            "x://" to false,
            "://x" to false,
            "http:/x" to false,
            "plain text" to false,
        ))
    }

    @Test
    fun countryCodesAndLanguageTags() {
        // Country codes match in any case. Only the five shown give a Locale, and any other code,
        // including "", gives null.
        assertEquals(Locale.JAPAN, fromCountryCode("jp"))
        assertEquals(Locale.TRADITIONAL_CHINESE, fromCountryCode("Tw"))
        assertEquals(Locale.SIMPLIFIED_CHINESE, fromCountryCode("cn"))
        assertEquals(Locale("th", "TH"), fromCountryCode("TH"))
        assertEquals(Locale("id", "ID"), fromCountryCode("id"))
        // The code is passed as the failure message, so a failure names it.
        listOf("hk", "us", "kr", "").forEach { assertNull(it, fromCountryCode(it)) }

        // The legacy codes "in", "iw" and "ji" become "id", "he" and "yi"; other languages are
        // unchanged.
        assertEquals("id", Locale("in", "ID").normalizeLanguage())
        assertEquals("he", Locale("iw").normalizeLanguage())
        assertEquals("yi", Locale("ji").normalizeLanguage())
        assertEquals("fr", Locale.FRANCE.normalizeLanguage())

        // "en", "ja", "th" and "id" are kept. Chinese for Taiwan, Hong Kong or Macau becomes
        // "zh-tw". Simplified or bare Chinese, Korean and "iw" fall back to "en".
        mapOf(
            Locale.US to "en", Locale.JAPAN to "ja", Locale("th", "TH") to "th", Locale("in", "ID") to "id",
            Locale.TAIWAN to "zh-tw", Locale("zh", "HK") to "zh-tw", Locale("zh", "MO") to "zh-tw",
            Locale.SIMPLIFIED_CHINESE to "en", Locale("zh") to "en", Locale.KOREA to "en", Locale("iw") to "en",
        ).forEach { (locale, tag) -> assertEquals("$locale", tag, locale.toAppLanguageTag()) }
    }

    @Test
    fun contactUrlIsAnchoredToTheSupportHosts() {
        val app = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
        val util = CsFormUtil(app, app.component.lineApiClient)
        // Only https URLs whose host is exactly one of the accepted support hosts pass. A longer
        // host, a host in the path, and a userinfo prefix before another host are all refused.
        check(util::isContactUrl, mapOf(
            "https://contact.support.example" to true,
            "https://contact-cc.support.example/form?x=1" to true,
            "https://contact.support-beta.example/" to true,
            "http://contact.support.example" to false,
            "https://contact.support.example.evil.test" to false,
            "https://contact.support.examplex/" to false,
            "https://contact-jp.support.example" to false,
            "https://evil.test/https://contact.support.example" to false,
            "https://contact.support.example@evil.test" to false,
        ))
    }

    @Test
    fun sizesScaleDownOnlyAndMapCentred() {
        val box = Size(1000, 1000)
        // The scale is the smaller ratio. 4000x3000 scales by 1000/4000 = 0.25 to 1000x750, and
        // 500x2000 scales by 0.5 to 250x1000. 333x1000 scales by 0.1 to 33.3, which truncates to
        // 33.
        assertEquals(Size(1000, 750), Size(4000, 3000).fitWithin(box))
        assertEquals(Size(250, 1000), Size(500, 2000).fitWithin(box))
        assertEquals(Size(33, 100), Size(333, 1000).fitWithin(Size(100, 100)))  // truncated
        val fits = Size(1000, 500)
        // A size that already fits is returned as the same instance.
        assertSame(fits, fits.fitWithin(box))

        // Fit takes the smaller ratio, min(100/400, 100/200) = 0.25, and Fill takes the larger,
        // 0.5. An all-zero target gives 0.
        assertEquals(0.25f, Size(400, 200).computeScale(Size(100, 100), ScaleType.Fit))
        assertEquals(0.5f, Size(400, 200).computeScale(Size(100, 100), ScaleType.Fill))
        assertEquals(0f, Size(400, 200).computeScale(Size(0, 0), ScaleType.Fit))

        val target = RectF(10f, 20f, 110f, 120f)
        // Fit scales 200x100 by 0.5 to 100x50 and centres it in the 100x100 target: top 20 + 25 =
        // 45, bottom 95. Fill scales by 1 and centres: left 10 + 50 - 100 = -40, right 160.
        assertEquals(RectF(10f, 45f, 110f, 95f), Size(200, 100).mapSizeToRect(target, ScaleType.Fit))
        assertEquals(RectF(-40f, 20f, 160f, 120f), Size(200, 100).mapSizeToRect(target, ScaleType.Fill))

        // A zero or negative source side, or a target rect of zero width, throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Size(0, 10).computeScale(box, ScaleType.Fit) }
        assertThrows(IllegalArgumentException::class.java) { Size(10, -1).mapSizeToRect(target, ScaleType.Fit) }
        assertThrows(IllegalArgumentException::class.java) { Size(10, 10).mapSizeToRect(RectF(5f, 5f, 5f, 50f), ScaleType.Fill) }
    }
}
