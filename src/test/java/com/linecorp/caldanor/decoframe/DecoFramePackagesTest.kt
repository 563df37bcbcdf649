/*
 * Puts two packages, opens the Create tab and taps one, checking the list on the way and the
 * intent that the tap starts.
 */
package com.linecorp.caldanor.decoframe

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.decoframe.DecoFrames.openPackageFromHome
import com.linecorp.caldanor.decoframe.DecoFrames.putPackage
import com.linecorp.caldanor.home.app
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R

/** The deco-frame packages of the Create tab, as the backend lists them. */
@RunWith(RobolectricTestRunner::class)
class DecoFramePackagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun theCreateTabListsThePackagesAndOpensTheOneTapped() {
        putPackage(5, "Flowers")
        putPackage(6, "Stars")
        // The lambda runs while the tab is shown, before the tap.
        val detail = compose.openPackageFromHome("Stars") {
            compose.onNodeWithText(app.getString(R.string.deco_frame_packages_title)).assertExists()
            compose.onNodeWithText("Flowers").assertExists()
        }
        // The detail intent carries the tapped package's id; the default 0 would mean the extra is
        // missing.
        assertEquals(6L, detail.getLongExtra("obdeNexPackageId", 0))
    }
}
