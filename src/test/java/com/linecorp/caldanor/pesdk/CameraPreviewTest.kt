/*
 * Launches the SDK's camera activity for a result, presses its shutter and checks what comes back.
 * The result must be OK, the same URI must be both the intent data and the SOURCE_URI extra, and
 * the file must decode to a bitmap 640 pixels wide.
 */
package com.linecorp.caldanor.pesdk

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import androidx.test.core.app.ActivityScenario
import camerares.CameraIds
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import ly.img.android.pesdk.ui.activity.CameraPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result.EditorSDKResult

/** The SDK's camera preview, opened from its own intent: the shutter's picture comes back as the result. */
@RunWith(RobolectricTestRunner::class)
class CameraPreviewTest {
    @Test
    fun theShutterTakesAPictureThatComesBackAsTheResult() {
        val camera = ActivityScenario.launchActivityForResult<CameraPreviewActivity>(Intent(app, CameraPreviewActivity::class.java))
        var activity: Activity? = null
        // The activity is kept so the wait can poll isFinishing; the result is read only after the
        // activity is finishing.
        camera.onActivity { activity = it; it.findViewById<View>(CameraIds.shutterButton)!!.performClick() }
        waitUntil { activity!!.isFinishing }
        val result = camera.result
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val picture = result.resultData.data!!
        assertEquals(picture, result.resultData.getParcelableExtra(EditorSDKResult.SOURCE_URI, Uri::class.java))
        assertEquals(640, BitmapFactory.decodeFile(picture.path).width)
    }
}
