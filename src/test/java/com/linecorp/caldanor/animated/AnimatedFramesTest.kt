package com.linecorp.caldanor.animated

import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.animated.AnimatedTestSupport.pickPhotosForAnimatedSticker
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.editor.find
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Photos picked for an animated sticker are the frames of its project in the editor. */
@RunWith(RobolectricTestRunner::class)
class AnimatedFramesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun theEditorOpensWithThePickedPhotosAsFrames() {
        val first = media.addImage(1L to "Trip", dateAdded = 100)
        val second = media.addImage(1L to "Trip", dateAdded = 200)
        // Tapped in the order they play: the older first.
        ActivityScenario.launch<EditorActivity>(compose.pickPhotosForAnimatedSticker(listOf(first, second))).use { editor ->
            var frames: List<Uri> = emptyList()
            waitUntil {
                editor.onActivity { frames = it.window.decorView.find<ImageProjectView>()?.state?.selectedImageUris.orEmpty().toList() }
                frames.size == 2
            }
            assertEquals(listOf(first, second), frames)
        }
    }
}
