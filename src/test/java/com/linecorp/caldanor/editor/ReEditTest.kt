/*
 * Saves a sticker named "Cats" with two layers, reopens it through editSavedSticker, and checks
 * that the layers come back in their saved order, red then blue. It then waits until every layer's
 * image has loaded.
 */
package com.linecorp.caldanor.editor

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.element.image.ImageElement
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A saved sticker opens again in the editor from its project file, through the folder's "edit". */
@RunWith(RobolectricTestRunner::class)
class ReEditTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditorTest()

    @Test
    fun editOpensTheStickersLayers() {
        savedStickerWithTwoLayers("Cats")
        compose.editSavedSticker("Cats").use { editor ->
            assertEquals(listOf("red", "blue"), editor.layers().map { it.id })
            // The cast assumes every layer is an ImageElement, so any other layer type makes the
            // cast throw.
            waitUntil { editor.layers().all { (it as ImageElement).isImageLoaded() } }
        }
    }
}
