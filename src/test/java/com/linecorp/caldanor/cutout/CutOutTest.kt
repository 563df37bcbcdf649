/*
 * Runs the photo cut-out screen under Robolectric and Compose. The photo comes either from a fake
 * media store or from the project editor's base photo, and it goes into the image edit activity.
 * Each test drives that screen with taps on labelled buttons and one-finger strokes. The helpers
 * at the bottom build the flow: pickPhotoToCutOut fills the store with a white photo holding a red
 * square and returns the intent the gallery starts, tap and await wait on Compose and the main
 * looper, waitForView finds a view by type in the activity's window, and drawCircle and drawLine
 * send strokes. Results are checked through the output bitmap's pixels, the next started intents
 * and the views' undo history.
 */
package com.linecorp.caldanor.cutout

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.edittools.openPhotoInEditor
import com.linecorp.caldanor.edittools.openTool
import editor.ui.R.string as EditorStrings
import com.linecorp.caldanor.edittools.resetEditor
import com.linecorp.caldanor.edittools.view
import com.linecorp.caldanor.editor.element.project.SingleImageBaseElement

import com.linecorp.caldanor.activity.EditImageActivity
import com.linecorp.caldanor.editor.find
import com.linecorp.caldanor.editor.screenshot
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.openGalleryFromHome
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.viewmodel.KeyValueViewStateStore
import com.linecorp.caldanor.ui.widget.imageEdit.GrabCutView
import com.linecorp.caldanor.ui.widget.imageEdit.LassoImageEditView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import app.sticker.screen.AutoTrimmingFineTuneContent
import org.junit.After
import org.opencv.android.OpenCVLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.R

/**
 * The photo cut-out: a folder's new sticker from a photo picked in the gallery, and the crop of
 * the project editor's base photo.
 */
@RunWith(RobolectricTestRunner::class)
class CutOutTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditor()

    @Test
    fun theSubjectIsCutOutAutomaticallyFineTunedAndGoesOnToThePhotoEditor() {
        // The intent is built first because pickPhotoToCutOut sets shouldShowGrabCutTutorial to
        // false; setting it true afterwards makes the tutorial appear in this test.
        val intent = compose.pickPhotoToCutOut(media)
        app.component.appPreferences.shouldShowGrabCutTutorial = true
        ActivityScenario.launch<EditImageActivity>(intent).use { cutOut ->
            compose.tap(R.string.trimming_second_label)
            // The first time, the grab-cut tutorial's three pages: a tap on each moves on, the last ends it.
            listOf(R.string.grab_cut_tutorial_title_1, R.string.grab_cut_tutorial_title_2, R.string.grab_cut_tutorial_title_3).forEach { compose.tap(it) }
            // Finishing the tutorial clears the flag, so it shows only the first time.
            assertFalse(app.component.appPreferences.shouldShowGrabCutTutorial)
            // A rough lasso around the red subject; grab-cut finds its edges.
            val lasso = compose.waitForView<LassoImageEditView>(cutOut)
            cutOut.onActivity { lasso.drawCircle() }
            compose.tap(R.string.lasso_trimming_submit)
            // Fine tuning is ready once its animation canvas exists, which holds the first
            // grab-cut result.
            val fineTune = compose.waitForView<GrabCutView>(cutOut) { it.grabCutAnimationCanvas != null }
            // Fine tuning: an eraser stroke across the middle, then grab-cut again with it as background.
            cutOut.onActivity { fineTune.drawLine(fineTune.height / 2f) }
            // The eraser stroke is recorded in the view's history as an undoable step.
            assertTrue(fineTune.history.hasUndo())
            val firstCut = fineTune.grabCutAnimationCanvas
            compose.tap(R.string.grab_cut)
            // !== compares identity: a new canvas object means the second grab-cut has finished.
            compose.waitForView<GrabCutView>(cutOut) { it.grabCutAnimationCanvas !== firstCut }
            assertEquals(2, fineTune.history.getUndoCount())
            compose.screenshot("cutout-fine-tune")
            compose.tap(R.string.auto_adjust_cropping_title)

            val editor = nextStarted(PHOTO_EDITOR)
            assertTrue(editor.getParcelableExtra<SeldaNex>("seldaNex") is SeldaNex.Creating)
            // The cut image is the file at the path in the editor intent's data uri.
            val cut = BitmapFactory.decodeFile(editor.data!!.path)
            // A point 30% down the middle column lies above the erased middle band and inside the
            // red subject, so it must stay red; the centre, which the eraser crossed, and the
            // corner outside the lasso must both be fully transparent.
            assertEquals(Color.RED, cut.getPixel(cut.width / 2, (cut.height * 0.3).toInt()))
            assertEquals(0, Color.alpha(cut.getPixel(cut.width / 2, cut.height / 2)))
            assertEquals(0, Color.alpha(cut.getPixel(0, 0)))
        }
    }

    @Test
    fun withoutACutOutThePhotoIsCutToAShape() {
        ActivityScenario.launch<EditImageActivity>(compose.pickPhotoToCutOut(media)).use {
            // With no cut-out, the flow goes straight to the shapes; after the circle shape, the
            // red centre stays and the corner pixel must be fully transparent.
            compose.tap(R.string.trimming_done)
            compose.tap(R.string.shape_circle2_title)
            compose.screenshot("cutout-shape")
            compose.tap(R.string.common_001_title_message)
            val cut = BitmapFactory.decodeFile(nextStarted(PHOTO_EDITOR).data!!.path)
            assertEquals(Color.RED, cut.getPixel(cut.width / 2, cut.height / 2))
            assertEquals(0, Color.alpha(cut.getPixel(0, 0)))
        }
    }

    @Test
    fun theEditorsBasePhotoIsCroppedAndComesBack() {
        // The crop tool starts EditImageActivity for a result; the same request intent is used
        // below to hand the result back to the editor.
        val editor = compose.openPhotoInEditor(media)
        app.component.appPreferences.shouldShowImageEditToolTip = false
        compose.openTool(EditorStrings.cropLabel)
        val request = nextStarted(EditImageActivity::class.java.name)
        // The crop screen runs on its own scenario; its result intent is read from the shadow once
        // it is finishing and returned out of use.
        val result = ActivityScenario.launch<EditImageActivity>(request).use { crop ->
            compose.tap(R.string.trimming_first_label)
            val lasso = compose.waitForView<LassoImageEditView>(crop)
            crop.onActivity { lasso.drawCircle() }
            assertTrue(lasso.canCrop())
            compose.tap(R.string.lasso_trimming_submit_alternate)
            lateinit var activity: EditImageActivity
            crop.onActivity { activity = it }
            // await polls with waitForIdle until finish() has been called, so the result code and
            // intent are set by then.
            compose.await { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            shadowOf(activity).resultIntent
        }
        val cropped = result.data!!
        // The result reaches the editor through its shadow, matched to the request it started.
        editor.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, result) }
        // The base element shows the cropped uri only after it has taken in the result, so the
        // check is polled.
        compose.await { editor.view<SingleImageBaseElement>()?.imageUri == cropped }
        // The editor scenario was not opened in a use block, so it is closed here.
        editor.close()
    }

    @Test
    fun undoTakesTheLassoBackAndRedoPutsItAgain() {
        ActivityScenario.launch<EditImageActivity>(compose.pickPhotoToCutOut(media)).use { cutOut ->
            compose.tap(R.string.trimming_first_label)
            val lasso = compose.waitForView<LassoImageEditView>(cutOut)
            // Both calls run on the main thread; undo after the single stroke leaves nothing to
            // crop, and redo brings the lasso back.
            cutOut.onActivity { lasso.drawCircle(); lasso.undo() }
            assertFalse(lasso.canCrop())
            assertTrue(lasso.canRedo)
            cutOut.onActivity { lasso.redo() }
            assertTrue(lasso.canCrop())
        }
    }

    @Test
    fun theFineTunedCutIsKeptWhenTheViewLeavesAndComesBack() {
        // The test stops at once unless OpenCV's local library loads.
        assertTrue(OpenCVLoader.initLocal())
        // The same 200×200 photo as in pickPhotoToCutOut: white, with red from 60 to 139 on both
        // axes.
        val photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).apply { drawColor(Color.WHITE) }
            for (x in 60 until 140) for (y in 60 until 140) setPixel(x, y, Color.RED)
        }
        // The lasso mask is black over 30 to 169 on both axes and transparent elsewhere: a square
        // enclosing the red one with 30 px to spare on each side.
        val lasso = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
            for (x in 30 until 170) for (y in 30 until 170) setPixel(x, y, Color.BLACK)
        }
        // isLoading is Compose state, so each change recomposes the content; setting it true takes
        // the view off the screen, as the comment below says.
        var isLoading by mutableStateOf(false)
        ActivityScenario.launch(ComponentActivity::class.java).use { screen ->
            screen.onActivity { activity ->
                activity.setContent {
                    Box(Modifier.fillMaxSize()) {
                        AutoTrimmingFineTuneContent(photo, lasso, KeyValueViewStateStore(), {}, isLoading = isLoading)
                    }
                }
            }
            lateinit var fineTune: GrabCutView
            // The view is looked up on each poll until it exists and its first cut has produced a
            // canvas.
            compose.await {
                screen.onActivity { fineTune = it.window.decorView.find<GrabCutView>()!! }
                fineTune.grabCutAnimationCanvas != null
            }
            screen.onActivity { fineTune.drawLine(fineTune.height / 2f) }
            val fineTuned = fineTune.grabCutAnimationCanvas
            // The view leaves the screen while loading and comes back; the initial cut is not run again.
            isLoading = true
            compose.waitForIdle()
            isLoading = false
            // The loop polls for up to five seconds and ends early only if the canvas changes,
            // which would mean the initial cut ran again.
            val end = System.currentTimeMillis() + 5_000
            while (fineTune.grabCutAnimationCanvas === fineTuned && System.currentTimeMillis() < end) {
                compose.waitForIdle()
                Thread.sleep(50)
            }
            // Identity, not equality: the very same canvas object and the eraser's undo entry must
            // survive the round trip.
            assertTrue(fineTune.grabCutAnimationCanvas === fineTuned)
            assertTrue(fineTune.history.hasUndo())
        }
    }
}

/**
 * The editor's class name is kept as a string and compared with the component of the next started
 * intent.
 */
private const val PHOTO_EDITOR = "com.linecorp.caldanor.activity.CustomPhotoEditorActivity"

/** A white photo with a red square in its middle, picked for a new sticker with no project editor. */
internal fun ComposeTestRule.pickPhotoToCutOut(media: TestMediaStore): android.content.Intent {
    // The permission is granted on the app's shadow before the gallery opens.
    shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
    val photo = media.addImage(1L to "Trip", dateAdded = 100)
    // The photo is encoded as PNG, which is lossless, so the red and white pixels the tests check
    // come back exactly.
    val png = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
        Canvas(this).apply { drawColor(Color.WHITE) }
        for (x in 60 until 140) for (y in 60 until 140) setPixel(x, y, Color.RED)
    }
    val bytes = ByteArrayOutputStream().also { png.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    // Reads of the store's uri are served from these bytes, with a new stream for each read.
    shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(bytes) }
    // The tutorial is off by default; a test that wants it sets the flag after calling this.
    app.component.appPreferences.shouldShowGrabCutTutorial = false
    // The gallery is closed when use ends, and the intent it started is returned for the caller to
    // launch.
    return openGalleryFromHome(R.string.create_one_by_one_second_action).use {
        // The test waits until the grid shows exactly the one photo before tapping it.
        await { onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
        onAllNodes(gridItem)[0].performClick()
        nextStarted(EditImageActivity::class.java.name)
    }
}

internal fun ComposeTestRule.tap(label: Int) {
    // A node matches only if it shows the label, is clickable and is enabled, so a button that is
    // still disabled is waited for rather than tapped.
    val button = hasText(app.getString(label)) and hasClickAction() and isEnabled()
    await { onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
    // onNode fails when more than one node matches, so the label must name a single button on
    // screen.
    onNode(button).performClick()
    waitForIdle()
}

/** Waits for [condition], letting both the main looper and Compose run. */
internal fun ComposeTestRule.await(condition: () -> Boolean) = com.linecorp.caldanor.home.waitUntil { waitForIdle(); condition() }

/** Waits for [screen] to show a [T] that is [ready]. */
internal inline fun <reified T : View> ComposeTestRule.waitForView(screen: ActivityScenario<EditImageActivity>, crossinline ready: (T) -> Boolean = { it.width > 0 }): T {
    // onActivity runs on the main thread, so each poll copies the view out into this local.
    var view: T? = null
    await {
        screen.onActivity { view = it.window.decorView.find<T>() }
        // True only when a view of type T exists and ready accepts it; by default that means a
        // nonzero width, that is, the view has been laid out.
        view?.let(ready) == true
    }
    return view!!
}

/** One finger around the view's middle, back to where it started. */
internal fun View.drawCircle() {
    // The radius is 38% of the shorter side: on a 1000×800 view it is 304 px, which keeps the
    // circle inside the view.
    val radius = 0.38f * min(width, height)
    // 41 points at angles 2πi/40 for i from 0 to 40; the last point equals the first, which closes
    // the loop.
    val points = (0..40).map { i -> (2 * Math.PI * i / 40).let { width / 2f + radius * cos(it).toFloat() to height / 2f + radius * sin(it).toFloat() } }
    // All events share one down time and one event time, so the view gets them as a single
    // continuous gesture.
    val time = SystemClock.uptimeMillis()
    fun send(action: Int, point: Pair<Float, Float>) =
        dispatchTouchEvent(MotionEvent.obtain(time, time, action, point.first, point.second, 0))
    send(MotionEvent.ACTION_DOWN, points.first())
    points.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
    send(MotionEvent.ACTION_UP, points.last())
}

/** One finger across the view at [y], from one side to the other. */
internal fun View.drawLine(y: Float) {
    val time = SystemClock.uptimeMillis()
    fun send(action: Int, x: Float) = dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    send(MotionEvent.ACTION_DOWN, 0f)
    (1..20).forEach { send(MotionEvent.ACTION_MOVE, width * it / 20f) }
    send(MotionEvent.ACTION_UP, width.toFloat())
}
