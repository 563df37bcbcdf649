package com.linecorp.caldanor.edittools

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.element.image.OverlayElementView
import app.imagesource.ImageSource
import app.imagesource.OverlayElementLayer
import app.imagesource.ShapeMask
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.waitUntil
import editor.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shape-mask tool: the photo is masked with the circle on opening, then with the shape tapped. */
@RunWith(RobolectricTestRunner::class)
class ShapeMaskToolTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditor()

    @Test
    fun theShapeTappedMasksThePhotoInTheProject() {
        compose.openPhotoInEditor(media).use { editor ->
            compose.openTool(R.string.shapeNew)
            val mask = { (editor.view<OverlayElementView>()?.currentLayer as? OverlayElementLayer)?.maskSource }
            waitUntil { mask() == ImageSource.ShapeSource(ShapeMask.Circle) }
            // The close button, the no-mask item, then the shapes five to a row: circle, its
            // second style, rectangle, its second style, square, its second style, heart.
            compose.click(compose.awaitToolSheetButtons(editor, 8)[8])
            compose.waitForIdle()
            assertEquals(ImageSource.ShapeSource(ShapeMask.Heart), mask())
        }
    }
}
