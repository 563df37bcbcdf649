package com.linecorp.caldanor.decoframe

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.ObdeNexPackagePreviewViewModel
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.HomePage.waitForText
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.launchHome
import com.linecorp.caldanor.home.waitUntil as waitFor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.robolectric.Shadows.shadowOf
import resources.R

/**
 * Deco-frame packages as the backend stand-in holds them, and the way from the main page's
 * Create tab to a package, the gallery and the preview.
 */
object DecoFrames {
    private val state get() = TestCaldaNorApp.backend.state
    const val PREVIEW = "com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewActivity"
    const val DETAIL = "com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.ObdeNexPackageDetailActivity"

    /** Skin colour, where the face detector stand-in finds a face. */
    val SKIN = Color.rgb(224, 172, 144)

    /**
     * A package titled [title] of [frames] frames: each a 100 px frame with a hole around the
     * face place (25..75), its mask opaque there.
     */
    fun putPackage(id: Long, title: String, frames: Int = 2) {
        val metas = JsonArray().apply {
            add(JsonObject().apply { addProperty("language", "en"); addProperty("title", title); addProperty("description", "About $title") })
        }
        state.framePackages += JsonObject().apply {
            addProperty("id", id); addProperty("thumbnailUrl", TestCaldaNorApp.backend.fileUrl("thumb.png")); add("metas", metas)
        }
        state.framePackageDetails[id] = JsonObject().apply {
            addProperty("id", id); add("labels", JsonArray()); addProperty("preview_image_url", TestCaldaNorApp.backend.fileUrl("thumb.png"))
            add("metas", metas.deepCopy().apply { this[0].asJsonObject.add("extra_info", null) })
            add("deco_frames", JsonArray().apply { repeat(frames) { add(frame(id * 100 + it)) } })
        }
        state.putFile("thumb.png", png(square(10, Color.GRAY)))
    }

    fun frame(id: Long): JsonObject {
        state.putFile("frames/$id/frame.png", png(square(100, Color.BLUE).apply { eraseRect(25, 25, 75, 75) }))
        state.putFile("frames/$id/mask.png", png(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { paintRect(25, 25, 75, 75, Color.BLACK) }))
        return JsonObject().apply {
            addProperty("id", id); add("sticker_types", JsonArray().apply { add("static") }); addProperty("name", "frame $id")
            addProperty("frame_url", TestCaldaNorApp.backend.fileUrl("frames/$id/frame.png"))
            addProperty("mask_url", TestCaldaNorApp.backend.fileUrl("frames/$id/mask.png"))
            addProperty("preview_url", TestCaldaNorApp.backend.fileUrl("frames/$id/frame.png"))
            addProperty("size", 1); addProperty("sort_order", id)
            add("face_location", JsonObject().apply { addProperty("x", 25); addProperty("y", 25); addProperty("width", 50); addProperty("height", 50) })
        }
    }

    /** A white photo with a face (a skin-coloured square) in its top right corner. */
    fun photoWithFace(): ByteArray = png(square(200, Color.WHITE).apply { paintRect(130, 10, 190, 70, SKIN) })

    /** Adds a photo with a face to the device's pictures. */
    fun TestMediaStore.addFacePhoto(dateAdded: Long): Uri = addImage(1L to "Camera", dateAdded).also { uri ->
        val bytes = photoWithFace()
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
    }

    /** Opens the Create tab ([onTab] looks at it) and taps the package titled [title]: returns the detail screen's intent. */
    fun ComposeTestRule.openPackageFromHome(title: String, onTab: () -> Unit = {}): Intent {
        HomePage.quietPopups()
        return launchHome().use {
            waitForText(title)
            onTab()
            onNodeWithText(title).performClick()
            nextStarted(DETAIL)
        }
    }

    /** From the main page through the package [title] and the gallery (picking its [count] newest photos) to the preview. */
    fun ComposeTestRule.previewFromHome(title: String, count: Int): Intent {
        val detail = openPackageFromHome(title)
        val gallery = ActivityScenario.launch<android.app.Activity>(detail).use {
            // The button answers once the package has loaded.
            waitForText("About $title")
            onNodeWithText(app.getString(R.string.deco_frame_package_detail_create)).performClick()
            nextStarted("com.linecorp.caldanor.gallery.GalleryActivity")
        }
        return ActivityScenario.launch<android.app.Activity>(gallery).use {
            waitFor { onAllNodes(gridItem).fetchSemanticsNodes().size >= count }
            repeat(count) { onAllNodes(gridItem)[it].performClick() }
            onNodeWithText(app.getString(R.string.gallery_deco_frame_confirm_count, count, count)).performClick()
            nextStarted(PREVIEW)
        }
    }

    /**
     * Grants the pictures permission, puts the package "Flowers" of [frames] frames and [photos] face
     * photos (newest last), and goes from the main page to the preview of the newest [frames]:
     * returns the photos and the preview's intent.
     */
    fun ComposeTestRule.pickFlowers(media: TestMediaStore, frames: Int = 2, photos: Int = frames): Pair<List<Uri>, Intent> {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        putPackage(5, "Flowers", frames)
        val uris = (1..photos.toLong()).map { media.addFacePhoto(it * 100) }
        return uris to previewFromHome("Flowers", frames)
    }

    /** Runs [block] on the preview started by [intent] once its stickers are made. */
    fun ComposeTestRule.withPreview(intent: Intent, block: ActivityScenario<ComponentActivity>.(ObdeNexPackagePreviewViewModel) -> Unit) =
        ActivityScenario.launch<ComponentActivity>(intent).use { preview ->
            var viewModel: ObdeNexPackagePreviewViewModel? = null
            preview.onActivity { viewModel = ViewModelProvider(it)[ObdeNexPackagePreviewViewModel::class.java] }
            waitFor { viewModel!!.uiState.value.let { it.canSave && it.successItems.size == it.stickerItems.size } }
            waitForIdle()
            preview.block(viewModel!!)
        }

    fun square(size: Int, color: Int): Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    private fun Bitmap.paintRect(l: Int, t: Int, r: Int, b: Int, color: Int) =
        Canvas(this).drawRect(l.toFloat(), t.toFloat(), r.toFloat(), b.toFloat(), Paint().apply { this.color = color })

    private fun Bitmap.eraseRect(l: Int, t: Int, r: Int, b: Int) =
        Canvas(this).drawRect(l.toFloat(), t.toFloat(), r.toFloat(), b.toFloat(),
            Paint().apply { xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR) })

    fun png(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}
