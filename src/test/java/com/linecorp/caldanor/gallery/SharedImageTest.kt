/*
 * Checks the receiver that takes images shared by another app through SEND or SEND_MULTIPLE. Each
 * shared image becomes a sticker of a new folder, and anything that is not an image is dropped. A
 * share with no images at all shows a toast and closes without starting a screen. Every test
 * installs a fresh TestMediaStore, and each shared URI points at a row inserted there.
 */
package com.linecorp.caldanor.gallery

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import com.google.firebase.analytics.FirebaseAnalytics
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.ExternalImageReceiverActivity
import com.linecorp.caldanor.activity.StickerListActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Importing images that another app shares (SEND, SEND_MULTIPLE): they become stickers of a new folder. */
@RunWith(RobolectricTestRunner::class)
class SharedImageTest {
    /**
     * One store for each test instance. The PDF rows live in the same table as the images, so only
     * their mime type tells them apart.
     */
    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    private fun share(intent: Intent): ExternalImageReceiverActivity =
        Robolectric.buildActivity(ExternalImageReceiverActivity::class.java, intent.setType("image/*"))
            .create().start().resume().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun sharedImagesGoToANewFolder() {
        HomePage.logIn()
        appTaskRunning()
        // Earlier events are cleared, so only this test's two imports are counted.
        val firebase = FirebaseAnalytics.getInstance(app).apply { clearLoggedEvents() }
        val one = media.addImage(1L to "Trip", dateAdded = 100)
        val two = media.addImage(1L to "Trip", dateAdded = 200)
        val document = media.addImage(1L to "Trip", dateAdded = 300, mimeType = "application/pdf")

        share(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, one))
        // Index 1 of the route is the sticker list intent, the one that carries the URIs.
        assertEquals(listOf(one), startedRoute()[1].getParcelableArrayListExtra("uriList", Uri::class.java))

        // Of several shared items, only the images are taken.
        share(Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(one, document, two)))
        // The route starts the main page first and the sticker list above it, both named in the
        // assertion below.
        val route = startedRoute()
        assertEquals(listOf("com.linecorp.caldanor.activity.MainPageActivity", "com.linecorp.caldanor.activity.StickerListActivity"),
            route.map { it.component!!.className })
        // The PDF in the middle of the three is dropped, and the two images keep their shared
        // order.
        assertEquals(listOf(one, two), route[1].getParcelableArrayListExtra("uriList", Uri::class.java))
        ActivityScenario.launch<StickerListActivity>(route[1]).use {
            // Opening the sticker list stores the import as one folder holding both images.
            waitUntil { stickerCounts() == listOf(2) }
        }
        val imports = firebase.loggedEvents.filter { it.params.getString("action") == "import_image" }
        // Each share logs one import event, with its image count as a string: 1 for the single
        // share, 2 for the multiple.
        assertEquals(listOf("1", "2"), imports.map { it.params.getString("image_count") })
    }

    @Test
    fun aShareWithoutImagesSaysSoAndCloses() {
        val document = media.addImage(1L to "Trip", dateAdded = 100, mimeType = "application/pdf")
        val receiver = share(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, document))
        // The shared row's mime type is a PDF, so nothing is left to import.
        assertEquals(app.getString(resources.R.string.noImageSelected), ShadowToast.getTextOfLatestToast())
        assertTrue(receiver.isFinishing)
        assertEquals(emptyList<Intent>(), startedRoute())
    }
}
