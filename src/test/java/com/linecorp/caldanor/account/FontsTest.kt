/*
 * Downloads a font through the app's own repository before opening settings. It then deletes that
 * font from the font management screen and checks that both the stored file and the repository's
 * list of downloaded fonts are gone. The StandardTestDispatcher in the rule lets runUntil advance
 * compose and the main looper while the deletion runs on other threads.
 */
package com.linecorp.caldanor.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.account.Account.runUntil
import com.linecorp.caldanor.account.Account.state
import com.linecorp.caldanor.account.Account.tap
import com.linecorp.caldanor.account.Account.text
import com.linecorp.caldanor.home.onMain
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.sticker.R.string as S

/** Downloaded fonts (font_download_management_route): deleting one removes its file and its record. */
@RunWith(RobolectricTestRunner::class)
class FontsTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @After
    fun resetBackend() = state.reset()

    @Test
    fun deletesADownloadedFont() {
        val font = Account.downloadFont()
        val storage = Account.app.component.fontStorage
        // Precondition: if the file were never written, the later check that it vanished would
        // pass trivially.
        assertTrue(storage.hasFontFile(font.id))
        Account.openSettings(compose).use {
            compose.tap(text(S.CmnFontManage))
            // The font row is found by a content description equal to the font's name, so the test
            // waits until that row is composed before clicking it.
            compose.runUntil { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription(font.name)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription(font.name).performClick()
            // Deleting takes two taps: the delete action, then the confirm label.
            compose.tap(text(S.font_download_management_delete))
            compose.tap(text(S.font_download_management_delete_confirm))
            // The file check is polled because removal may finish after the confirm tap's idle.
            compose.runUntil { !storage.hasFontFile(font.id) }
            assertEquals(emptyList<Any>(), onMain { Account.app.component.fontRepository.getDownloadedFonts() })
        }
    }
}
