/*
 * Tests the bad-word validator on its own, then the list it is built from in the app's data
 * manager. The first test fixes the matching rules with a two-entry list. The second writes the
 * cache file, ages it with setLastModified and runs the update to see when the backend's list
 * replaces it. Backend state is reset after each test.
 */
package com.linecorp.caldanor.rules

import androidx.test.core.app.ApplicationProvider
import app.sticker.validation.BadWordValidator
import app.sticker.validation.TitleViolation
import app.sticker.validation.ValidationResult
import com.linecorp.caldanor.TestCaldaNorApp
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bad-word rule (whole words, any case) and the list that feeds it (cache file, daily download). */
@RunWith(RobolectricTestRunner::class)
class BadWordRulesTest {
    private val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()

    @After
    fun resetBackend() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun badWordsMatchOnlyAsWholeWordsIgnoringCase() {
        val validator = BadWordValidator(listOf("foo", "bar baz"))
        // Entries match in any case and with spaces, tabs or newlines around them; the two-word
        // entry matches only as that exact sequence.
        listOf("foo", "FOO", "say Foo now", "a\tfoo", "foo\nnext", "x bar baz y").forEach {
            assertFalse("'$it'", validator.isValid(it))
        }
        // Parts of words, "foo." with trailing punctuation, one half of "bar baz", empty text and
        // null all pass.
        listOf("foobar", "xfoo", "food fight", "foo.", "bar", "baz bar", "", null).forEach {
            assertTrue("'$it'", validator.isValid(it))
        }
        // A null or empty list accepts everything.
        assertTrue(BadWordValidator(null).isValid("foo"))
        assertTrue(BadWordValidator(emptyList()).isValid("foo"))
        // validate wraps the same check in a stream; a failure carries exactly one TitleViolation.
        val invalid = validator.validate("foo").blockingFirst() as ValidationResult.Invalid
        assertEquals(listOf(TitleViolation()), invalid.violations)
        assertTrue(validator.validate("fine").blockingFirst() is ValidationResult.Valid)
    }

    @Test
    fun listComesFromTheCacheAndIsDownloadedAgainOnlyWhenADayOld() {
        val manager = app.component.generalDataManager
        // The startup download is awaited before the cache file is written.
        app.awaitBadWordDownload()
        val cache = File(app.cacheDir, "bad_words_list_cache.txt")
        cache.writeText("alpha\nbeta gamma\n")
        manager.loadBadWords()
        assertEquals(listOf("alpha", "beta gamma"), manager.getBadWords())

        TestCaldaNorApp.backend.state.badWords += listOf("delta", "eps")
        // At 23 hours old the cache is under a day old, so the update leaves both the cache and
        // the list as they were.
        cache.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23))
        runBlocking { manager.updateBadWordsListCache() }
        assertEquals(listOf("alpha", "beta gamma"), manager.getBadWords())

        // At 25 hours old the cache is past a day: the backend's list replaces the words and is
        // written back to the cache file.
        cache.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25))
        runBlocking { manager.updateBadWordsListCache() }
        assertEquals(listOf("delta", "eps"), manager.getBadWords())
        assertEquals(listOf("delta", "eps"), cache.readLines())

        // The factory reads the manager's current list, so "alpha" from the old cache is no longer
        // refused.
        val validator = BadWordValidator.BadWordValidatorFactory(manager).create()
        assertFalse(validator.isValid("a DELTA b"))
        assertTrue(validator.isValid("alpha"))
    }
}
