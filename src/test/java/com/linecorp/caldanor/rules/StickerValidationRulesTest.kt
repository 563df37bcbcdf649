/*
 * Tests the sticker text validators by blocking on the first ValidationResult each one emits and
 * reducing it to a list of violations, so expected lists are compared in order. Single-rule
 * validators are checked against tables of inputs. The composites (TextLengthValidator,
 * DefaultTextValidator, CompositeTextValidator) show which checks run and in what order their
 * violations come. ValidationResult.combiner is checked on its own. StickerPackageValidator runs
 * against a bad-word list seeded from a cache file, with the main looper idled so its result
 * arrives, and its per-field results are read after each run.
 */
package com.linecorp.caldanor.rules

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.sticker.validation.*
import app.sticker.validation.CompositeTextValidator.ValidationTarget
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.model.IsAIGenerated
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.SubscriptionParticipationOption
import com.linecorp.caldanor.model.UsePhotoOption
import form.StickerField
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What each sticker text validator accepts or refuses, and which violations the composites report, in order. */
@RunWith(RobolectricTestRunner::class)
class StickerValidationRulesTest {

    /** The violations of one result; empty for Valid. */
    private fun <T> Validator<T>.violations(item: T): List<ViolationType> =
        when (val r = validate(item).blockingFirst()) {
            is ValidationResult.Valid -> emptyList()
            is ValidationResult.Invalid -> r.violations
        }

    /**
     * Each input is compared with its expected list, and a failure message names the input.
     * Because the cases are map keys, each input is tried once, and null can be one of them.
     */
    private fun <T> expect(v: Validator<T>, cases: Map<T, List<ViolationType>>) =
        cases.forEach { (item, want) -> assertEquals("'$item'", want, v.violations(item)) }

    @Test
    fun singleRules() {
        val ok = emptyList<ViolationType>()
        // The character set takes space, tilde, ASCII letters, digits, "!" and null, and refuses
        // an accented letter and a tab.
        expect(CharsetValidator(), mapOf(" ~Az09!" to ok, null to ok, "é" to listOf(CharsetViolation()), "a\tb" to listOf(CharsetViolation())))
        val forbidden = listOf(ForbiddenCharViolation())
        expect(ForbiddenCharValidator(), mapOf("日本語ｱ é" to ok, "a\r\nb" to ok, null to ok,
            "😀" to forbidden, "★" to forbidden, "©" to forbidden, "a\u0007" to forbidden, "\u0085" to forbidden))
        // A lone CR and a lone LF are each a line break, and allowLineBreaks lifts the check.
        expect(LineBreakValidator(), mapOf("a b" to ok, null to ok, "a\nb" to listOf(LineBreakViolation()), "a\rb" to listOf(LineBreakViolation())))
        expect(LineBreakValidator(allowLineBreaks = true), mapOf("a\nb" to ok))

        // code points count, full-width ones twice when asked
        expect(MaxLengthValidator(2, true, false), mapOf("ab" to ok, "あ" to ok, "😀😀" to ok, "" to ok, null to ok,
            "abc" to listOf(TooLongViolation(2)), "aあ" to listOf(TooLongViolation(2)), "\uD840\uDC00a" to listOf(TooLongViolation(2))))
        // With the width flag off, each code point counts once: three kana are too long, and the
        // surrogate pair plus "a" counts 2. With the flag on, that same input counts 3, so the
        // pair is one code point widened to two.
        expect(MaxLengthValidator(2, false, false), mapOf("あいう" to listOf(TooLongViolation(2)), "あい" to ok, "\uD840\uDC00a" to ok))
        // With width on, "あ" counts 2 and meets the minimum, while the emoji counts 1 and is too
        // short. Null and "" are too short here, but with the third argument true they pass. With
        // width off, "あ" counts 1 and fails.
        expect(MinLengthValidator(2, true, false), mapOf("あ" to ok, "ab" to ok,
            "a" to listOf(TooShortViolation(2)), "😀" to listOf(TooShortViolation(2)), "" to listOf(TooShortViolation(2)), null to listOf(TooShortViolation(2))))
        expect(MinLengthValidator(2, false, true), mapOf("" to ok, null to ok, "あ" to listOf(TooShortViolation(2))))

        // lowercased before the check; null has no lowercase form and fails
        expect(EmailValidator(), mapOf("User@Example.COM" to ok, "not mail" to listOf(GeneralViolation()), null to listOf(GeneralViolation())))
        // Any non-null value satisfies RequiredValidator, even a false option. Null gives a
        // RequiredViolation naming the field.
        expect(RequiredValidator(StickerField.USE_PHOTO), mapOf(UsePhotoOption(false) to ok, null to listOf(RequiredViolation(StickerField.USE_PHOTO))))
    }

    @Test
    fun resultsCombineInOrderWithoutRepeats() {
        // Two Invalid results are joined in order, keeping the first copy of each violation:
        // [Title] with [Title, General] gives [Title, General]. Valid leaves the other result
        // unchanged on either side, and two Valids stay Valid.
        val combine = ValidationResult.combiner
        val title = ValidationResult.Invalid(listOf(TitleViolation()))
        val merged = combine(title, ValidationResult.Invalid(listOf(TitleViolation(), GeneralViolation())))
        assertEquals(listOf(TitleViolation(), GeneralViolation()), (merged as ValidationResult.Invalid).violations)
        assertEquals(title, combine(ValidationResult.Valid(), title))
        assertEquals(title, combine(title, ValidationResult.Valid()))
        assertTrue(combine(ValidationResult.Valid(), ValidationResult.Valid()) is ValidationResult.Valid)
        // A composite with no validators reports no violations, whatever the input.
        val none = object : CompositeValidator<String?> { override val validators = emptyList<Validator<String?>>() }
        assertEquals(emptyList<ViolationType>(), none.violations("x"))
    }

    @Test
    fun textLengthValidatorSkipsOnlyTheMinimumWhenEmptyIsAllowed() {
        // Third argument false: "" and "a" fail the minimum of 2. "あいう" counts 6 against the
        // maximum of 5. When both a length and a line-break problem occur, the length violation is
        // listed first.
        expect(TextLengthValidator(2, 5, false, true, false), mapOf(
            "abc" to emptyList(), "" to listOf(TooShortViolation(2)), "a" to listOf(TooShortViolation(2)),
            "あいう" to listOf(TooLongViolation(5)), "ab\n" to listOf(LineBreakViolation()),
            "abcdef\n" to listOf(TooLongViolation(5), LineBreakViolation())))
        // Third argument true: "" and "a" pass, but the maximum still applies.
        expect(TextLengthValidator(2, 5, true, true, false), mapOf(
            "" to emptyList(), "a" to emptyList(), "abcdef" to listOf(TooLongViolation(5))))
        // e-mail: format first, then the blocked domains (exact domain, any case)
        expect(TextLengthValidator(1, 100, false, false, true), mapOf(
            "User@Example.com" to emptyList(), "a@mail.icloud.com" to emptyList(),
            "a@ICLOUD.com" to listOf(ValidationMessage()), "b@me.com" to listOf(ValidationMessage()),
            "c@mail-one.example" to listOf(ValidationMessage()),
            "not mail" to listOf(GeneralViolation())))
    }

    @Test
    fun defaultTextValidatorIgnoresCopyrightSymbolsAfterTheLengthChecks() {
        // The ™, © and ® signs are removed before the character checks, so they pass here even
        // though © alone is refused by the forbidden-character check. "© ®" leaves only a space
        // and is blank, while "" fails the length check of 1 and is not also reported as blank.
        // Forbidden or line-break problems come before the charset one, and a listed bad word
        // gives TitleViolation.
        expect(DefaultTextValidator(listOf("ng")), mapOf(
            "Foo™ ©2024 ®" to emptyList(),
            "" to listOf(TooShortViolation(1)),
            "© ®" to listOf(BlankTextViolation()),
            "a".repeat(51) to listOf(TooLongViolation(50)),
            "Café" to listOf(CharsetViolation()),
            "a😀" to listOf(ForbiddenCharViolation(), CharsetViolation()),
            "a\nb" to listOf(LineBreakViolation(), CharsetViolation()),
            "an ng word" to listOf(TitleViolation())))
    }

    @Test
    fun compositeTextValidatorTakesBoundsFromTheTargetAndForbiddenCharsOnlyForEnglish() {
        // For "en", the bounds are 2 to 40 with wide characters counted twice, so 21 kana count
        // 42. A line break is reported before a forbidden character, and whitespace alone is
        // blank.
        expect(CompositeTextValidator(ValidationTarget.ShortLanguageTarget("en"), listOf("ng")), mapOf(
            "ok" to emptyList(), "a" to listOf(TooShortViolation(2)), "" to listOf(TooShortViolation(2)),
            "a".repeat(41) to listOf(TooLongViolation(40)), "あ".repeat(21) to listOf(TooLongViolation(40)),
            "★\n" to listOf(LineBreakViolation(), ForbiddenCharViolation()),
            "ng here" to listOf(TitleViolation()), "   " to listOf(BlankTextViolation())))
        // For "ja", "" is accepted and the star is not refused, but "a" still fails the minimum of
        // 2 and a line break is still reported.
        expect(CompositeTextValidator(ValidationTarget.ShortLanguageTarget("ja"), null), mapOf(
            "" to emptyList(), "★★" to emptyList(), "a" to listOf(TooShortViolation(2)),
            "a\nb" to listOf(LineBreakViolation())))
        val meta = StickerMeta("en", description = "", title = "")
        // A long meta target has bounds 10 to 160. "ten chars★" is exactly 10 characters, so only
        // its star fails.
        expect(CompositeTextValidator(ValidationTarget.LongStickerMetaTarget(meta), null), mapOf(
            "short" to listOf(TooShortViolation(10)), "a".repeat(160) to emptyList(),
            "a".repeat(161) to listOf(TooLongViolation(160)), "ten chars★" to listOf(ForbiddenCharViolation())))
        // A short "th" meta target accepts "", while a single star is only too short.
        expect(CompositeTextValidator(ValidationTarget.ShortStickerMetaTarget(StickerMeta("th")), null), mapOf(
            "" to emptyList(), "★" to listOf(TooShortViolation(2))))
    }

    @Test
    fun targetsBuildTheServerMetaAndJudgeEmptinessOnACopy() {
        // Short targets put the text in the title with a null description, and long targets put it
        // in the description with a null title. Meta targets keep their language and set the other
        // field to null.
        val short = ValidationTarget.ShortLanguageTarget("en").toStickerMeta("T")
        assertEquals(StickerMeta("en", description = null, title = "T"), short)
        assertEquals(StickerMeta("ja", description = "D", title = null), ValidationTarget.LongLanguageTarget("ja").toStickerMeta("D"))
        val meta = StickerMeta("th", description = "desc", title = "")
        assertEquals(StickerMeta("th", description = null, title = "x"), ValidationTarget.ShortStickerMetaTarget(meta).toStickerMeta("x"))
        assertEquals(StickerMeta("th", description = "x", title = null), ValidationTarget.LongStickerMetaTarget(meta).toStickerMeta("x"))

        // Emptiness is judged on the meta with the text put into the target's field. Here the
        // description "desc" remains, so the meta is not empty.
        assertFalse(ValidationTarget.ShortStickerMetaTarget(meta).isEmptyWithText(""))   // description still set
        assertTrue(ValidationTarget.LongStickerMetaTarget(meta).isEmptyWithText(null))    // title empty too
        assertFalse(ValidationTarget.LongStickerMetaTarget(meta).isEmptyWithText("y"))
        // The meta is unchanged after these checks, so the substitution was made on a copy.
        assertEquals(StickerMeta("th", description = "desc", title = ""), meta)           // not changed
        assertTrue(ValidationTarget.ShortLanguageTarget("en").isEmptyWithText(""))
        assertFalse(ValidationTarget.LongLanguageTarget("en").isEmptyWithText("z"))
    }

    @Test
    fun packageValidatorKeysTheFailingFieldsAndForgetsThemOnTheNextRun() {
        val app = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
        app.awaitBadWordDownload()
        // Seeds the bad-word cache with the single word "ng". loadBadWords reads it into
        // generalDataManager, which the factory then draws from.
        File(app.cacheDir, "bad_words_list_cache.txt").writeText("ng\n")
        app.component.generalDataManager.loadBadWords()
        val badWords = BadWordValidator.BadWordValidatorFactory(app.component.generalDataManager)
        val validator = StickerPackageValidator(
            CompositeTextValidator.CompositeTextValidatorFactory(badWords), DefaultTextValidator(badWords.badWords))
        // Idling the main looper lets the subscription receive its result. The function returns
        // the last result received, or null if none came.
        fun run(p: StickerPackage): ValidationResult? {
            var result: ValidationResult? = null
            validator.validate(StickerPackageValidator.Params(p, 8)).subscribe { result = it }
            shadowOf(Looper.getMainLooper()).idle()
            return result
        }

        val pkg = StickerPackage(
            stickerMetaList = listOf(StickerMeta("en", description = "A long enough description", title = "T")),
            allArea = 0, copyright = "", stickerType = StickerType.STATIC, isAIGenerated = IsAIGenerated(true))
        val first = run(pkg) as ValidationResult.Invalid
        assertEquals(mapOf(
            "title" to listOf(TooShortViolation(2)),
            "copyright" to listOf(TooShortViolation(1)),
            "use_photo" to listOf(RequiredViolation(StickerField.USE_PHOTO)),
            "subscription" to listOf(RequiredViolation(StickerField.SUBSCRIPTION)),
        ), validator.getResults().toMap())
        // The combined violations follow the same field order as the map.
        assertEquals(listOf(TooShortViolation(2), TooShortViolation(1),
            RequiredViolation(StickerField.USE_PHOTO), RequiredViolation(StickerField.SUBSCRIPTION)), first.violations)

        // Fixes every field and adds a "ja" meta with both texts empty, which is accepted. The
        // result is Valid and the previous keys are gone, so each run replaces the results.
        val second = run(pkg.copy(
            stickerMetaList = listOf(StickerMeta("en", "A long enough description", "Title"), StickerMeta("ja", "", "")),
            copyright = "© Me", usePhoto = UsePhotoOption(false),
            subscriptionParticipation = SubscriptionParticipationOption(true)))
        assertTrue(second is ValidationResult.Valid)
        assertEquals(emptyMap<String, List<ViolationType>>(), validator.getResults().toMap())

        // Only the title fails, on the bad word, and the description key stays absent.
        val badTitle = run(pkg.copy(stickerMetaList = listOf(StickerMeta("en", "A long enough description", "so ng"))))
        assertEquals(listOf(TitleViolation()), validator.getResults()["title"])
        assertNull(validator.getResults()["description"])
        assertTrue(badTitle is ValidationResult.Invalid)
    }
}
