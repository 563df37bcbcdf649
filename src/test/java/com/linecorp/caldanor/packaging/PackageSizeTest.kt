package com.linecorp.caldanor.packaging

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.activity.PackagingActivity
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The folder's publish button asks for the package size, then opens the packaging screen. */
@RunWith(RobolectricTestRunner::class)
class PackageSizeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    @Test
    fun aPackageSizeOpensThePackagingScreen() {
        Packaging.prepareBackend()
        Packaging.folderWithStickers("Cats", 9)
        val intent = Packaging.publish(compose, "Cats", 8)
        assertEquals(PackagingActivity::class.java.name, intent.component?.className)
        assertEquals(8, intent.getIntExtra("maxCount", 0))

        PackagingScreen(compose, ActivityScenario.launch(intent)).use { screen ->
            waitUntil { screen.viewModel.stickerPackage.value != null }
            // The picker shows how many stickers are picked of the package's size.
            screen.waitForText("0")
            screen.waitForText("8")
        }
    }
}
