package com.linecorp.caldanor.ai

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.launchHome
import com.linecorp.caldanor.home.nextStartedActivity
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.zenretia.activity.AIStickerGenerationEntryActivity
import org.robolectric.shadows.ShadowBuild
import resources.R

/** What the AI sticker tests share: a device the code supports, and the way in from the Create tab. */
object AiFlow {
    /** A device on the code's list of supported devices. */
    fun supportedDevice() {
        ShadowBuild.setModel("Pixel 9")
        ShadowBuild.setDevice("tokay")
    }

    /** Logs in, taps the Create tab's AI entry and opens the screen it starts. */
    fun openFromCreateTab(compose: ComposeTestRule): ActivityScenario<AIStickerGenerationEntryActivity> {
        HomePage.quietPopups()
        val intent: Intent = launchHome().use { page ->
            compose.onNodeWithText(app.getString(R.string.google_ai_create_item_title)).performScrollTo().performClick()
            var started: Intent? = null
            waitUntil { started = started ?: page.nextStartedActivity(); started != null }
            started!!
        }
        return ActivityScenario.launch(intent)
    }

    /** The style cards, in the screen's order (anime, sketch, crochet, cubism). */
    private val styleCards = hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.CollectionInfo))

    /** On the style screen: taps the card [index], the photo button and the guideline's button; the gallery's intent. */
    fun chooseStyle(compose: ComposeTestRule, index: Int): Intent {
        compose.onAllNodes(styleCards)[index].performClick()
        compose.onNodeWithText(app.getString(R.string.selectPhoto)).performClick()
        compose.onNodeWithText(app.getString(R.string.zenretia_guideline_button)).performClick()
        return nextStarted("com.linecorp.caldanor.gallery.GalleryActivity")
    }

    fun ComposeTestRule.waitForText(text: String) =
        waitUntil { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}

/** A picture of [width] x [height] on [background] with discs (x, y, radius), the n-th of the n-th of [colors], as a PNG file. */
internal fun pictureFile(
    name: String, width: Int, height: Int, vararg discs: Triple<Int, Int, Int>,
    colors: List<Int> = listOf(android.graphics.Color.RED), background: Int = android.graphics.Color.WHITE,
): android.net.Uri {
    val bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
    val pixels = IntArray(width * height) { i ->
        val disc = discs.indexOfFirst { (cx, cy, r) -> (i % width - cx) * (i % width - cx) + (i / width - cy) * (i / width - cy) <= r * r }
        if (disc >= 0) colors[disc] else background
    }
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    val file = java.io.File(app.filesDir, "ai-test/$name.png").apply { parentFile!!.mkdirs() }
    file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    return android.net.Uri.fromFile(file)
}

/** The picture at the file [uri] names. */
internal fun readPicture(uri: android.net.Uri): android.graphics.Bitmap =
    android.graphics.BitmapFactory.decodeFile(uri.path)
