/*
 * Tests deleting a downloaded deco frame from the settings. Two frames, 700 and 701, are built
 * from DecoFrames data and saved in the store, then the manage screen is opened from settings.
 * Frame 701 is selected and deleted, and the deletion is confirmed in a dialog. Afterwards the
 * store must list only 700, and the cache must no longer hold all of 701's files. Backend state is
 * reset after each test.
 */
package com.linecorp.caldanor.decoframe

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.account.Account
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.StickerType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.sticker.R.string as S

/** The settings' list of downloaded deco frames, where frames are deleted. */
@RunWith(RobolectricTestRunner::class)
class DecoFrameDownloadsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /**
     * A getter, so each use reads the store from the current app component.
     */
    private val store get() = app.component.obdeNexStore

    @Test
    fun aSelectedFrameIsDeletedWithItsFiles() {
        // Each ObdeNex takes its frame, mask and preview urls from the frame's JSON, and its id is
        // repeated in the last argument.
        val (kept, deleted) = listOf(700L, 701L).map { id ->
            DecoFrames.frame(id).let { ObdeNex(id, listOf(StickerType.STATIC), "frame $id", it["frame_url"].asString, it["mask_url"].asString, it["preview_url"].asString, 1, id) }
        }
        onMain { store.saveObdeNex(kept); store.saveObdeNex(deleted) }
        Account.openSettings(compose).use {
            compose.onNodeWithText(app.getString(S.CmnObdeNexManage)).performScrollTo().performClick()
            waitUntil { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("frame 701")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("frame 701").performClick()
            compose.onNodeWithText(app.getString(S.font_download_management_delete)).performClick()
            // The confirm button is matched only inside a dialog, so the same text elsewhere on
            // screen is not tapped.
            compose.onNode(hasText(app.getString(S.font_download_management_delete_confirm)) and hasAnyAncestor(isDialog())).performClick()
            // Deletion completes asynchronously, so the downloaded list is polled until a single
            // frame remains.
            waitUntil { onMain { store.getDownloadedObdeNex() }.size == 1 }
            assertEquals(listOf(700L), onMain { store.getDownloadedObdeNex() }.map { it.id })
            assertFalse(app.component.obdeNexCache.hasAllFiles(701))
        }
    }
}
