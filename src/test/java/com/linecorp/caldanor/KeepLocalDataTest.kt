/*
 * Writes a folder, a sticker, a campaign and a preference through one AppComponent. It then builds
 * a second AppComponent on the same application and reads each value back through it, so data held
 * only in a component's memory would fail the assertions. Repository calls that return a Single
 * are driven to completion by await, which pumps Robolectric's main looper.
 */
package com.linecorp.caldanor

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.di.AppComponent
import com.linecorp.caldanor.model.StickerType
import io.reactivex.rxjava3.core.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Folders, stickers, campaigns and settings saved through the repositories outlive the app's objects. */
@RunWith(RobolectricTestRunner::class)
class KeepLocalDataTest {
    private val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()

    @Test
    fun savedDataIsReadBackByNewlyCreatedObjects() {
        val first = AppComponent(app)
        val folder = await(first.lanviLioRepository.createLanviLio("Cats", "my cats", StickerType.STATIC))
        // The sticker is created inside the folder just made, which is why the later count for
        // that folder expects exactly 1.
        val sticker = await(first.stickerImageRepository.createStickerImage(folder, "/stickers/cat.png", "/projects/cat"))
        // The lambda fills the new campaign object; apiId 42 is the key the second component uses
        // to look it up.
        await(first.campaignRepository.create { obj, _ -> obj.apiId = 42; obj.title = "Summer" })
        first.appPreferences.isAgreedToTerms = true

        val again = AppComponent(app)
        val readFolder = await(again.lanviLioRepository.getLanviLio(folder.id))
        assertEquals("Cats", readFolder.name)
        assertEquals(StickerType.STATIC, readFolder.stickerType)
        assertEquals(sticker.id, again.stickerImageRepository.findStickerImageObject(again.realm, sticker.id)?.id)
        assertEquals(1, again.stickerImageRepository.countStickerImagesInGroup(folder.id))
        assertEquals("Summer", again.campaignRepository.findByApiId(again.realm, 42)?.title)
        assertTrue(again.appPreferences.isAgreedToTerms)
    }

    /** Waits for a repository's result, letting the main looper run the store's callbacks. */
    private fun <T : Any> await(single: Single<T>): T {
        // The subscribe callbacks set value or error; the loop stops when either one arrives or
        // when 10 000 ms have passed.
        var value: T? = null
        var error: Throwable? = null
        single.subscribe({ value = it }, { error = it })
        val end = System.currentTimeMillis() + 10_000
        while (value == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        error?.let { throw it }
        // If the 10 s pass with no result, value!! throws and the test fails.
        return value!!
    }
}
