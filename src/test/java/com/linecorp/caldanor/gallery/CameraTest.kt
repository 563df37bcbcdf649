package com.linecorp.caldanor.gallery

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.SeldaNex
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import resources.R

/** Taking a photo with the system camera from the gallery's camera tile. */
@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /** The tiles of the row above the grid: the actions (draw, camera), then the albums. */
    private val sourceTile = hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))

    @Test
    fun theNewPictureIsPicked() {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, CAMERA)
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        media.addImage(1L to "Trip", dateAdded = 100)
        compose.openGalleryFromHome(R.string.create_one_by_one_second_action).use { gallery ->
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
            compose.onAllNodes(sourceTile)[1].performClick()
            gallery.onActivity { activity ->
                val capture = shadowOf(activity).nextStartedActivityForResult.intent
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
                val picture = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
                shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, Intent())
                val editor = shadowOf(app).nextStartedActivity
                assertEquals("com.linecorp.caldanor.activity.EditImageActivity", editor.component!!.className)
                assertEquals(picture, editor.getParcelableExtra("seldaNex", SeldaNex.Creating::class.java)!!.imageUri)
            }
        }
    }
}
