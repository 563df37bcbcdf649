/*
 * Launches the splash with no account, checks that the login button and the terms link are
 * displayed, and writes a PNG of the whole composed screen. The folder comes from the
 * screenshots.dir system property, or else target/screenshots under the working directory. The
 * folder is created if missing, and start.png is overwritten on each run.
 */
package com.linecorp.caldanor

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import caldanor.login.R
import com.linecorp.caldanor.activity.SplashActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: the launcher with no account shows the login screen (and the start command's screenshot). */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createAndroidComposeRule<SplashActivity>()

    @Test
    fun launcherWithoutAccountShowsLoginScreen() {
        compose.waitForIdle()
        val app = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
        compose.onNodeWithText(app.getString(R.string.login_button_label)).assertIsDisplayed()
        compose.onNodeWithText(app.getString(R.string.login_terms_of_use_link)).assertIsDisplayed()
        // The start command's screenshot (README).
        val dir = File(System.getProperty("screenshots.dir", "target/screenshots")).apply { mkdirs() }
        File(dir, "start.png").outputStream().use {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
