package com.linecorp.caldanor.animated

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaFormat
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import apng.ColorType
import apng2.EncoderConfig
import apng2.LcsApngEncoder
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.openGalleryFromHome
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import resources.R
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.runBlocking

/** What the animated-sticker tests share. */
object AnimatedTestSupport {
    /** The colour of frame [index] of [writeApng]'s stickers: one of the default palette's. */
    fun frameColor(index: Int) = Color.rgb(51 * index, 102, 204)

    /** An animated sticker of [frames] solid frames, written by the app's encoder to [file]. */
    fun writeApng(file: File, frames: Int = 5, width: Int = 318, height: Int = 263): File = runBlocking {
        file.parentFile?.mkdirs()
        val config = EncoderConfig(
            width = width, height = height, colorType = ColorType.Indexed, numberOfFrames = frames, durationMs = 1000,
        )
        val bitmaps = List(frames) { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(frameColor(it)) } }
        LcsApngEncoder(file.outputStream(), config).run { encodeImages(bitmaps.asFlow()).also { close() } }
        file
    }

    /**
     * The editor's intent once [photos] (of the test's media store) are picked, in that order, from
     * the main page's animated create button.
     */
    fun ComposeTestRule.pickPhotosForAnimatedSticker(photos: List<Uri>): Intent {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        app.component.appPreferences.shouldShowAnimatedStickerCreationGuideDialog = false
        return openGalleryFromHome(R.string.create_one_by_one_first_action).use {
            waitUntil { onAllNodes(gridItem).fetchSemanticsNodes().size == photos.size }
            // The grid shows the newest first.
            photos.indices.forEach { onAllNodes(gridItem)[photos.size - 1 - it].performClick() }
            onNodeWithText(app.getString(R.string.gallery_confirm)).performClick()
            nextStarted(EditorActivity::class.java.name)
        }
    }

    /** Makes [photo] a picture of random dots, which no palette or compression makes small (as large as the edit area at xxhdpi). */
    fun noise(photo: Uri) {
        val random = Random(photo.hashCode())
        val bitmap = Bitmap.createBitmap(960, 810, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(IntArray(960 * 810) { random.nextInt() or (0xff shl 24) }, 0, 960, 0, 0, 960, 810)
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { bytes.inputStream() }
    }

    /** The number of frames that the APNG [file] declares (its acTL chunk). */
    fun frameCount(file: File): Int {
        val bytes = file.readBytes()
        val at = String(bytes, Charsets.ISO_8859_1).indexOf("acTL") + 4
        return (0 until 4).fold(0) { n, i -> n shl 8 or (bytes[at + i].toInt() and 0xff) }
    }

    /**
     * A clip of [seconds] that the player reads (a silent sound track), and whose video track the
     * media extractor reads.
     */
    fun clip(seconds: Int): File {
        val rate = 8000
        val data = ByteArray(rate * 2 * seconds)
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data.size); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(rate); putInt(rate * 2); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data.size)
        }.array()
        val file = File(app.filesDir, "clip.wav").apply { writeBytes(header + data) }
        val format = MediaFormat.createVideoFormat("video/avc", 64, 64).apply { setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.fromFile(file)), format, ByteArray(0))
        return file
    }
}
