/*
 * Drives the creator-name feature two ways against the stub backend held in Account.state. The
 * first test goes through the real settings screens: a Thai name is added and both names are saved
 * in one PUT. The second test calls EditAuthorNameViewModel directly and checks that hundreds of
 * rapid edits leave the last value for each language. The StandardTestDispatcher in the rule lets
 * Account.runUntil step the compose clock and the main looper together. resetBackend clears the
 * stub after each test, so sellers, languages and names never carry into the next one.
 */
package com.linecorp.caldanor.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.linecorp.caldanor.account.Account.enterText
import com.linecorp.caldanor.account.Account.runUntil
import com.linecorp.caldanor.account.Account.state
import com.linecorp.caldanor.account.Account.tap
import com.linecorp.caldanor.account.Account.text
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.model.EditAuthorNameUiState
import com.linecorp.caldanor.model.Language
import com.linecorp.caldanor.model.viewmodel.EditAuthorNameViewModel
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.sticker.R.string as S

/** Creator names (edit_author_name_route, language_route): a second language, both names saved. */
@RunWith(RobolectricTestRunner::class)
class CreatorNamesTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @After
    fun resetBackend() = state.reset()

    @Test
    fun setsNamesForTwoLanguages() {
        Account.registerSeller()
        // The stub must list Thai before the language picker opens; otherwise the picker has no
        // second row to tap.
        state.languages += state.objs("""[{"code":"en","name":"English"},{"code":"th","name":"Thai"}]""")
        Account.openSettings(compose).use { screen ->
            compose.tap(text(S.CmnAuthorName))
            compose.tap(text(S.editAuthorNameAddLanguage))
            // The first tap picks Thai in the language list. The second tap hits the row that this
            // adds, so the text editor opens for the Thai name, just as tapping "Sam" below opens
            // the English one.
            compose.tap("Thai")
            compose.tap("Thai")
            compose.enterText(screen, "Samu")
            compose.tap("Sam")
            compose.enterText(screen, "Sam Lee")
            compose.tap(text(S.editAuthorNameButtonLabel))
            // Waiting on the stub's stored list rather than the UI means the assertions run only
            // after the save request has reached the backend.
            compose.runUntil { state.authorNames.size == 2 }
            assertEquals(mapOf("en" to "Sam Lee", "th" to "Samu"),
                state.authorNames.associate { it.get("language").asString to it.get("name").asString })
            // Both names go out in a single request rather than one request per language.
            assertEquals(1, state.requests("PUT", "api/v1/my/author_names").size)
        }
    }

    @Test
    fun quickEditsOfTwoNamesAreAllKept() {
        Account.registerSeller()
        HomePage.logIn()
        state.languages += state.objs("""[{"code":"en","name":"English"},{"code":"th","name":"Thai"}]""")
        val c = Account.app.component
        val model = EditAuthorNameViewModel(c.generalDataManager, c.caldaNorService, c.suspendableCaldaNorService, c.appEventBus, c.ioDispatcher)
        // Yields a map from language code to name, but only while the state is Main; before that
        // it is null, which is what the first wait relies on.
        fun names() = (model.editAuthorUiStateFlow.value as? EditAuthorNameUiState.Main)
            ?.authorNameWithLanguageList?.associate { it.value.code to it.value.value }
        HomePage.waitUntil { names() != null }
        model.addNewAuthorWithLanguage(Language("th", "Thai"))
        HomePage.waitUntil { names()?.size == 2 }
        // Typed fast, each letter an update of its own.
        repeat(300) {
            // Alternating the two languages interleaves their updates, so an edit to one name that
            // overwrote the other name's pending value would show up in the final map.
            model.updateAuthor("Sam $it", "en")
            model.updateAuthor("Samu $it", "th")
        }
        // Only the 299th value of each language satisfies the condition; a lost last edit such as
        // "Samu 299" leaves "Samu 298", and the condition never holds.
        HomePage.waitUntil { names() == mapOf("en" to "Sam 299", "th" to "Samu 299") }
    }
}
