/*
 * Drives the avatar pose selector and sticker generator screens against the backend's avatar data.
 * Each test logs in, creates a folder and fills the state with one avatar, the package metadata
 * and the rendered PNGs. The renders are keyed by avatar, package, version and sticker id. A
 * screen is then started with the folder in its lanviLio extra. chooseFirstAvatar waits for the
 * avatar row and taps it; the tests then poll views through onActivity and read the folder back
 * with StickerFolder.
 */
package com.linecorp.caldanor.older

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.IntentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.gallery.pngBytes
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.HomePage.waitUntil
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.stickerlist.StickerFolder
import com.linecorp.usersticker.activity.AvatarPoseSelectorActivity
import com.linecorp.usersticker.activity.AvatarStickerGeneratorActivity
import com.linecorp.usersticker.activity.BaseStickerGeneratorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.linecorp.usersticker.R.id as AvatarIds
import com.linecorp.usersticker.R.string as AvatarStrings

/**
 * Avatar stickers: the poses the avatar server holds are listed; the generator saves an avatar's
 * sticker set into the folder, or nothing when a sticker of the set fails.
 */
@RunWith(RobolectricTestRunner::class)
class AvatarStickerTest {
    private val backend get() = TestCaldaNorApp.backend
    private val state get() = backend.state

    /**
     * Clears the backend state so the next test starts without these avatars.
     */
    @After
    fun reset() = state.reset()

    @Test
    fun posesAreListedAndTheGeneratedStickersAreSavedIntoTheFolder() {
        HomePage.logIn()
        val folder = createFolder("Avatars")
        // The preview URL points at a file the backend serves.
        state.avatars += state.obj("""{"avatarId":"av1","preview":"${backend.fileUrl("avatar/av1.png")}","thirdParty":false}""")
        state.avatarPoseMeta = state.obj("""{"packageId":"p","stickerVersion":"1","stickerIds":["wave","jump"]}""")
        state.avatarStickerMetas += state.obj("""{"packageId":"s","stickerVersion":"2","stickerIds":["a","b","c"]}""")
        // Every sticker of both packages gets a render, so generation can succeed.
        listOf("p/1/wave", "p/1/jump", "s/2/a", "s/2/b", "s/2/c").forEach { state.avatarRenders["av1/$it"] = pngBytes() }

        // Both screens receive the same folder under the lanviLio extra.
        val withFolder = { cls: Class<*> -> Intent(app, cls).putExtra("lanviLio", folder) }
        ActivityScenario.launch<Activity>(withFolder(AvatarPoseSelectorActivity::class.java)).use { screen ->
            chooseFirstAvatar(screen)
            // Two poses are expected, one per stickerId in the pose metadata.
            waitUntil { poseCount(screen) == 2 }
        }

        // Started for a result, so the result code and data can be read after the screen finishes.
        ActivityScenario.launchActivityForResult<Activity>(withFolder(AvatarStickerGeneratorActivity::class.java)).use { screen ->
            chooseFirstAvatar(screen)
            var finished = false
            // onActivity throws once the activity is gone, so a failure also counts as finished.
            waitUntil { runCatching { screen.onActivity { finished = it.isFinishing } }.onFailure { finished = true }; finished }
            assertEquals(Activity.RESULT_OK, screen.result.resultCode)
            val handedBack = IntentCompat.getParcelableArrayListExtra(
                screen.result.resultData, BaseStickerGeneratorActivity.EXTRA_GENERATED_STICKER_IMAGES, StickerImage::class.java
            )
            // Sorted ids make the order of the handed-back list irrelevant. The set must equal
            // what the folder now holds.
            assertEquals(StickerFolder.stickersOf(folder).map { it.id }.sorted(), handedBack!!.map { it.id }.sorted())
            // Three, one per stickerId of the sticker metadata.
            assertEquals(3, handedBack.size)
        }
    }

    @Test
    fun aStickerTheServerCannotRenderSavesNothingAndShowsTheFailure() {
        HomePage.logIn()
        val folder = createFolder("Avatars")
        state.avatars += state.obj("""{"avatarId":"av1","preview":"${backend.fileUrl("avatar/av1.png")}","thirdParty":false}""")
        state.avatarStickerMetas += state.obj("""{"packageId":"s","stickerVersion":"2","stickerIds":["a","b"]}""")
        // Only sticker a has a render, so rendering b fails.
        state.avatarRenders["av1/s/2/a"] = pngBytes()

        ActivityScenario.launch<Activity>(Intent(app, AvatarStickerGeneratorActivity::class.java).putExtra("lanviLio", folder)).use { screen ->
            chooseFirstAvatar(screen)
            var message: CharSequence? = null
            waitUntil {
                // The text is read only while the error view is shown.
                screen.onActivity { a -> message = a.findViewById<TextView>(AvatarIds.avatarErrorDescription)?.takeIf { it.isShown }?.text }
                message != null
            }
            assertEquals(app.getString(AvatarStrings.genericFailure), message.toString())
            // Nothing is saved, although sticker a did render.
            assertEquals(0, StickerFolder.stickersOf(folder).size)
        }
    }

    private fun chooseFirstAvatar(screen: ActivityScenario<Activity>) {
        var avatars: LinearLayout? = null
        // Waits until the avatar list has at least one child, then taps the first.
        waitUntil { screen.onActivity { avatars = it.findViewById(AvatarIds.avatarList) }; (avatars?.childCount ?: 0) > 0 }
        screen.onActivity { avatars!!.getChildAt(0).performClick() }
    }

    private fun poseCount(screen: ActivityScenario<Activity>): Int {
        var count = 0
        // requireViewById throws if the pose list is missing.
        screen.onActivity { count = it.requireViewById<RecyclerView>(AvatarIds.avatarPoseList).adapter!!.itemCount }
        return count
    }
}
