package com.linecorp.caldanor.packaging

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import caldanor.fragment.PackageDetailFragment
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import app.R as AppR
import com.linecorp.caldanor.activity.PackagingActivity
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.IsAIGenerated
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import com.linecorp.caldanor.stickerlist.FolderScreen
import com.linecorp.caldanor.stickerlist.StickerFolder.addSticker
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import java.io.Closeable

/**
 * What the packaging tests share: a seller with author names and the catalogue a package is made
 * from in the backend stand-in, a folder of stickers, and the packaging screen that the folder's
 * publish button opens.
 */
object Packaging {
    fun prepareBackend() {
        state.seller = state.obj("""{"id":1,"language":"en","country_or_region":"JP","can_edit":true}""")
        state.authorNames += state.obj("""{"language":"en","name":"Kit"}""")
        state.authorNames += state.obj("""{"language":"ja","name":"キット"}""")
        state.languages += state.objs("""[{"code":"en","name":"English"},{"code":"ja","name":"日本語"}]""")
        state.stickerCounts["static"] = listOf(8, 16, 24, 32, 40)
        state.priceTiers += state.objs("""[{"tier":10015,"price":"120 yen"},{"tier":10016,"price":"240 yen"}]""")
        state.categories += state.objs(
            """[{"id":1,"type":"taste","names":[{"language":"en","value":"Cute"}]},
                {"id":2,"type":"character","names":[{"language":"en","value":"Animals"}]}]"""
        )
        state.sellableAreas += state.objs(
            """[{"number":1,"name":"Asia","countries":[{"code":"JP","name":"Japan"},{"code":"TW","name":"Taiwan"}]},
                {"number":2,"name":"Europe","countries":[{"code":"FR","name":"France"}]}]"""
        )
    }

    /** A folder of [count] stickers, each a 100 px image: large enough to upload (at least 80 px a side). */
    fun folderWithStickers(name: String, count: Int): LanviLio =
        createFolder(name).also { folder ->
            repeat(count) {
                val file = File(addSticker(folder).imageUrl)
                file.outputStream().use { out ->
                    Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                        .compress(Bitmap.CompressFormat.PNG, 100, out)
                }
            }
        }

    /** The folder screen's publish button, then the package size: the intent the screen starts. */
    fun publish(compose: ComposeTestRule, folderName: String, size: Int): Intent =
        FolderScreen.open(compose, folderName).use { screen ->
            // A folder that is ready to sell first prompts for it; the prompt is closed, and the
            // folder's own publish button used.
            compose.waitUntil(30_000) { compose.onAllNodes(hasText(app.getString(AppR.string.readyToSellTitle))).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(AppR.string.cancel)).performClick()
            compose.onNodeWithText(app.getString(AppR.string.request_for_publish)).performSemanticsAction(SemanticsActions.OnClick)
            val sizeItem = "$size ${app.getString(AppR.string.package_capacity_unit)}"
            compose.waitUntil(30_000) { compose.onAllNodes(hasText(sizeItem)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(sizeItem).performSemanticsAction(SemanticsActions.OnClick)
            var next: Intent? = null
            waitUntil { next = next ?: screen.nextStarted(); next != null }
            next!!
        }
}

/** The packaging screen of a test, as the folder's publish button opens it. */
class PackagingScreen(val compose: ComposeTestRule, val scenario: ActivityScenario<PackagingActivity>) : Closeable {
    override fun close() = scenario.close()

    val viewModel: PackagingViewModel
        get() {
            var vm: PackagingViewModel? = null
            scenario.onActivity { vm = androidx.lifecycle.ViewModelProvider(it)[PackagingViewModel::class.java] }
            return vm!!
        }

    fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(30_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    fun waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    /** Waits until the details screen is back on top. */
    fun waitForDetails() = waitUntil {
        var top: Fragment? = null
        scenario.onActivity { top = it.supportFragmentManager.fragments.lastOrNull() }
        top is PackageDetailFragment && top!!.isVisible
    }

    /** Taps [text] on the screens shown: the screens below them stay in the tree, hidden. */
    fun tap(text: String, substring: Boolean = false) = compose.onAllNodes(hasText(text, substring)).run {
        // A screen that is still loading shows the text a moment later: wait for a shown node.
        var shown = -1
        compose.waitUntil(30_000) {
            shown = fetchSemanticsNodes().indexOfLast { node ->
                (node.layoutInfo.javaClass.getMethod("getOwner\$ui").invoke(node.layoutInfo) as View).isShown
            }
            shown >= 0
        }
        get(shown)
    }.run {
        // Rows below the fold are scrolled to first.
        runCatching { performScrollTo() }
        performClick()
    }

    /** Picks the folder's first [size] stickers and keeps the first as the main image: the details screen. */
    fun toDetails(size: Int = 8) {
        waitFor(hasTestTag("select_sticker_0"))
        (0 until size).forEach { compose.onNodeWithTag("select_sticker_$it").performClick() }
        tap(app.getString(AppR.string.LINEWCP_13274))
        waitForText(app.getString(AppR.string.select_package_main_sticker_title))
        tap(app.getString(AppR.string.next))
        waitForText(app.getString(AppR.string.package_detail_title_label))
    }

    /** Types [text] into the open text editor and taps its done button. */
    fun submitText(text: String) {
        waitForText("入力")
        scenario.onActivity { activity ->
            activity.supportFragmentManager.fragments.last { it.isVisible }.requireView()
                .findViewById<EditText>(AppR.id.sticon_group_title_edit_text)!!.setText(text)
        }
        tap("入力")
    }

    /** Opens the picker of the details row [label], picks [option] and confirms it. */
    fun choose(label: String, option: String) {
        tap(label)
        waitForText(option)
        tap(option)
        tap(app.getString(AppR.string.done))
        waitForDetails()
    }

    /** Fills in the two details that a new package lacks: an English [description], and that no AI made it. */
    fun describe(description: String) {
        tap(app.getString(AppR.string.package_detail_description_label))
        waitForText("English")
        tap("English")
        submitText(description)
        waitForText(description)
        back()
        waitForDetails()
        choose(app.getString(AppR.string.package_detail_ai_generated_label), IsAIGenerated(false).toDisplayableItem(app).displayName)
    }

    fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    companion object {
        fun open(compose: ComposeTestRule, folderName: String, size: Int): PackagingScreen {
            val intent = Packaging.publish(compose, folderName, size)
            val screen = PackagingScreen(compose, ActivityScenario.launch(intent))
            waitUntil { screen.viewModel.stickerPackage.value != null }
            return screen
        }

        /** A seller ready to sell, the folder "Cats" of 8 stickers, and its packaging screen at the details of all 8. */
        fun openDetails(compose: ComposeTestRule): PackagingScreen {
            Packaging.prepareBackend()
            Packaging.folderWithStickers("Cats", 8)
            return open(compose, "Cats", 8).apply { toDetails() }
        }
    }
}
