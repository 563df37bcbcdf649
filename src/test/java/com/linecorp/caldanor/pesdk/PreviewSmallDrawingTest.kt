package com.linecorp.caldanor.pesdk

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.R
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.PreviewImageActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.model.SeldaNex
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older preview takes a large sticker whose only drawing is a small dot: it is not blank. */
@RunWith(RobolectricTestRunner::class)
class PreviewSmallDrawingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun aSmallDotOnALargeImageCanBeSaved() {
        HomePage.logIn()
        val folder = createFolder("Dot")
        val file = File(app.cacheDir, "dot.png")
        val bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).apply { setPixel(1, 1, Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(app, PreviewImageActivity::class.java)
            .putExtra("seldaNex", SeldaNex.Creating(folder, SeldaNex.Creating.From.Gallery, Uri.fromFile(file), null))
            .putExtra("resultStickerImageFilePath", file.path)
        ActivityScenario.launch<PreviewImageActivity>(intent).use {
            compose.onNodeWithText(app.getString(R.string.save)).performClick()
            compose.onNodeWithText(app.getString(R.string.sticker_creation_list_dialog_btn_confirm_save)).assertExists()
        }
    }
}
