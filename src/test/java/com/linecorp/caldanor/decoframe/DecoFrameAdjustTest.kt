/*
 * Tests one deco frame sticker's face adjustment in the package preview that pickFlowers and
 * withPreview open. The test drags the photo in the adjustment dialog and confirms, then replaces
 * the photo through a gallery result. Both changes are checked through the view model's first
 * success item: the horizontal translation of its transform matrix and its image uri. Backend
 * state is reset after each test.
 */
package com.linecorp.caldanor.decoframe

import android.app.Activity
import android.graphics.Matrix
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.decoframe.DecoFrames.addFacePhoto
import com.linecorp.caldanor.decoframe.DecoFrames.pickFlowers
import com.linecorp.caldanor.decoframe.DecoFrames.withPreview
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.GalleryActivity
import com.linecorp.caldanor.gallery.PickGalleryMediaContract
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.R

/** The face adjustment of one sticker of a package: moving the photo, and replacing it. */
@RunWith(RobolectricTestRunner::class)
class DecoFrameAdjustTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    private fun text(id: Int) = app.getString(id)

    /**
     * Reads MTRANS_X out of the matrix's nine values; a drag to the left must make it smaller.
     */
    private fun translateX(matrix: Matrix) = FloatArray(9).also { matrix.getValues(it) }[Matrix.MTRANS_X]

    @Test
    fun movingThePhotoRemakesTheStickerAndAReplacedPhotoTakesItsPlace() {
        val (photos, intent) = compose.pickFlowers(media)
        val picked = photos.last()
        compose.withPreview(intent) { viewModel ->
            val made = viewModel.uiState.value.successItems.first()

            // Dragged to the left in the adjustment area (above its guide), then OK.
            compose.onNodeWithContentDescription("frame 500").performClick()
            compose.waitForIdle()
            val guide = compose.onNodeWithText(text(R.string.RenewAdjustCharacterToolTipView_GuideLabel)).fetchSemanticsNode().boundsInRoot
            // The swipe row is 120 dp above the guide label, converted to px by the display
            // density, so the drag starts in the adjustment area and not on the guide.
            val y = guide.top - 120 * app.resources.displayMetrics.density
            // The swipe moves 200 px to the left over 300 ms.
            compose.onRoot().performTouchInput { swipe(Offset(guide.center.x, y), Offset(guide.center.x - 200, y), 300) }
            compose.onNodeWithText(text(R.string.Common_Button_OK)).performClick()
            // The dialog fades out before it hands the new placement on.
            compose.waitForIdle()
            // The new placement arrives only after the dialog closes, so this polls until the
            // translation differs from the first sticker's.
            waitUntil { translateX(viewModel.uiState.value.successItems.first().transformMatrix) != translateX(made.transformMatrix) }
            val moved = viewModel.uiState.value.successItems.first()
            assertTrue(translateX(moved.transformMatrix) < translateX(made.transformMatrix))
            // Moving the photo must keep the photo that was picked.
            assertEquals(picked, moved.imageUri)

            // The replace button (before reset, cancel and OK) opens the gallery for one photo.
            val other = media.addFacePhoto(300)
            compose.onNodeWithContentDescription("frame 500").performClick()
            compose.waitForIdle()
            // Counting from the end, the fourth clickable node is the replace button, since
            // replace comes before reset, cancel and OK.
            compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size.let { compose.onAllNodes(hasClickAction())[it - 4].performClick() }
            lateinit var preview: Activity
            onActivity { preview = it }
            // The gallery opens in its replace mode; the photo picked there comes back as it answers.
            val asked = shadowOf(preview).nextStartedActivityForResult
            assertEquals(GalleryActivity::class.java.name, asked.intent.component!!.className)
            // The result is built the way the gallery answers in replace mode for the picked
            // photo, with the other photo as the one chosen.
            val config = GalleryConfig.ForStaticSticker(StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage(picked))
            shadowOf(preview).receiveResult(asked.intent, Activity.RESULT_OK, PickGalleryMediaContract.buildIntent(config, listOf(other)))
            // The replacement is fitted while the loading dialog shows.
            waitUntil { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText(text(R.string.Common_Button_OK)).performClick()
            compose.waitForIdle()
            waitUntil { viewModel.uiState.value.successItems.first().imageUri == other }
        }
    }
}
