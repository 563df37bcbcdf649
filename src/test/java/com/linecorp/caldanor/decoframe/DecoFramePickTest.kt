/*
 * Picks photos for a package of three frames from four face photos and checks what the preview is
 * started with.
 */
package com.linecorp.caldanor.decoframe

import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.decoframe.DecoFrames.pickFlowers
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Picking the photos of a package from its detail screen. */
@RunWith(RobolectricTestRunner::class)
class DecoFramePickTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun asManyPhotosAsThePackageHasFramesOpenItsPreview() {
        // previewFromHome taps as many grid photos as there are frames, here three of the four.
        val (photos, preview) = compose.pickFlowers(media, frames = 3, photos = 4)
        // The preview receives the three most recently added photos, newest first: photos 4, 3 and
        // 2.
        assertEquals(photos.reversed().take(3), preview.getParcelableArrayListExtra("pickedImageUris", Uri::class.java))
        val picked = preview.getParcelableExtra("obdenexPackage", ObdeNexPackageDetail::class.java)!!
        // Frame ids are 5 times 100 plus each index, so 500 to 502.
        assertEquals(listOf(500L, 501L, 502L), picked.decoframes.map { it.id })
    }
}
