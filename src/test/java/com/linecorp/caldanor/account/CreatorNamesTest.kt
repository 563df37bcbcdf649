package com.linecorp.caldanor.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.linecorp.caldanor.account.Account.enterText
import com.linecorp.caldanor.account.Account.runUntil
import com.linecorp.caldanor.account.Account.state
import com.linecorp.caldanor.account.Account.tap
import com.linecorp.caldanor.account.Account.text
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
        state.languages += state.objs("""[{"code":"en","name":"English"},{"code":"th","name":"Thai"}]""")
        Account.openSettings(compose).use { screen ->
            compose.tap(text(S.CmnAuthorName))
            compose.tap(text(S.editAuthorNameAddLanguage))
            compose.tap("Thai")
            compose.tap("Thai")
            compose.enterText(screen, "Samu")
            compose.tap("Sam")
            compose.enterText(screen, "Sam Lee")
            compose.tap(text(S.editAuthorNameButtonLabel))
            compose.runUntil { state.authorNames.size == 2 }
            assertEquals(mapOf("en" to "Sam Lee", "th" to "Samu"),
                state.authorNames.associate { it.get("language").asString to it.get("name").asString })
            assertEquals(1, state.requests("PUT", "api/v1/my/author_names").size)
        }
    }
}
