package com.linecorp.caldanor.gallery

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.core.content.FileProvider
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.launchHome
import com.linecorp.caldanor.home.nextStartedActivity
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.stickerlist.StickerFolder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * The device's pictures and videos for the gallery tests: MediaStore's provider ("media") over an
 * in-memory table whose rows the tests insert, each picture's bytes kept beside it.
 */
class TestMediaStore : ContentProvider() {
    private val db by lazy {
        SQLiteDatabase.create(null).apply {
            execSQL(
                "CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, mime_type TEXT, width INTEGER, " +
                    "height INTEGER, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER, " +
                    "duration INTEGER, datetaken INTEGER, relative_path TEXT)"
            )
        }
    }

    override fun onCreate() = true

    /** content://media/external/{images|video}/media[/id], and the caller's selection. */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String, Array<String>> {
        val parts = mutableListOf("kind = ?")
        val values = mutableListOf(uri.pathSegments[1])
        uri.pathSegments.getOrNull(3)?.let { parts += "_id = ?"; values += it }
        selection?.let { parts += "($it)"; values += args.orEmpty() }
        return parts.joinToString(" AND ") to values.toTypedArray()
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val (where, values) = where(uri, selection, args)
        return db.query("files", projection, where, values, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insert("files", null, ContentValues(values).apply { put("kind", uri.pathSegments[1]) }))

    override fun getType(uri: Uri): String? =
        query(uri, arrayOf("mime_type"), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (where, values) = where(uri, selection, args)
        return db.delete("files", where, values)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    /** A picture taken [dateAdded] seconds after the epoch, in the album [album] (its id and name). */
    fun addImage(album: Pair<Long, String>, dateAdded: Long, mimeType: String = "image/png"): Uri =
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album, dateAdded, mimeType, pngBytes())

    /** A video of [seconds], whose track the media extractor reads. */
    fun addVideo(album: Pair<Long, String>, dateAdded: Long, seconds: Long): Uri =
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, album, dateAdded, "video/mp4", ByteArray(1), seconds * 1000).also {
            val format = MediaFormat.createVideoFormat("video/avc", 64, 64).apply { setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000) }
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(context!!, it), format, ByteArray(0))
        }

    private fun add(collection: Uri, album: Pair<Long, String>, dateAdded: Long, mimeType: String, bytes: ByteArray, durationMs: Long = 0): Uri {
        val uri = insert(collection, ContentValues().apply {
            put("mime_type", mimeType); put("width", 64); put("height", 64); put("date_added", dateAdded)
            put("bucket_id", album.first); put("bucket_display_name", album.second); put("duration", durationMs)
        })
        shadowOf(context!!.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
        return uri
    }

    companion object {
        /**
         * Each test is a new device with its own MediaStore; FileProvider's paths, which it keeps
         * for the process, are read again for this test's folders.
         */
        fun install(): TestMediaStore {
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
                .let { (it.get(null) as MutableMap<*, *>).clear() }
            return Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        }
    }
}

/** The thumbnails of the gallery's grid (the only vertical list of the screen), in order. */
internal val gridItem = hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

/** A small picture, as a PNG file holds it. */
internal fun pngBytes(): ByteArray =
    ByteArrayOutputStream().also { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

/** The folders of the store with the number of stickers each holds. */
internal fun stickerCounts(): List<Int> =
    onMain { app.component.lanviLioRepository.getAllStickerGroupsAsync() }.map { StickerFolder.stickersOf(it).size }

/** The next screen started of [className], passing over those started before it. */
internal fun nextStarted(className: String): Intent {
    var started: Intent? = null
    waitUntil {
        if (started == null) started = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == className }
        started != null
    }
    return started!!
}

/** Opens the gallery as the main page's create button [button] does, logged in, and returns it. */
internal fun ComposeTestRule.openGalleryFromHome(button: Int): ActivityScenario<GalleryActivity> {
    HomePage.quietPopups()
    val intent = launchHome().use { page ->
        onNodeWithText(app.getString(button)).performClick()
        var started: Intent? = null
        waitUntil { started = started ?: page.nextStartedActivity(); started != null }
        started!!
    }
    return ActivityScenario.launch(intent)
}
