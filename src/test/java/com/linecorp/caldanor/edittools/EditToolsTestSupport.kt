package com.linecorp.caldanor.edittools

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import app.camera.FeatureFlags
import app.editor.project.ElementBoundingBoxView
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.element.project.SingleImageBaseElement
import com.linecorp.caldanor.editor.find
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.openGalleryFromHome
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import org.robolectric.Shadows.shadowOf
import resources.R

/** Opens a photo picked in the gallery in the project editor, as a user does, once it shows. */
internal fun ComposeTestRule.openPhotoInEditor(media: TestMediaStore): ActivityScenario<EditorActivity> {
    FeatureFlags.primaryFlag = true
    shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
    media.addImage(1L to "Trip", dateAdded = 100)
    val intent = openGalleryFromHome(R.string.create_one_by_one_second_action).use {
        waitUntil { onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
        onAllNodes(gridItem)[0].performClick()
        nextStarted(EditorActivity::class.java.name)
    }
    val editor = ActivityScenario.launch<EditorActivity>(intent)
    com.linecorp.caldanor.home.waitUntil { waitForIdle(); editor.view<SingleImageBaseElement>()?.currentBitmap != null }
    return editor
}

/** Taps the main tool bar's button labelled [label] once the bar takes taps. */
internal fun ComposeTestRule.openTool(label: Int) {
    val button = hasText(app.getString(label)) and hasClickAction() and isEnabled()
    com.linecorp.caldanor.home.waitUntil { onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
    onNode(button).performScrollTo().performClick()
    waitForIdle()
}

/** What the editor tests reset after each test. */
internal fun resetEditor() {
    FeatureFlags.primaryFlag = false
    TestCaldaNorApp.backend.state.reset()
}

internal inline fun <reified T : View> ActivityScenario<EditorActivity>.view(): T? {
    var found: T? = null
    onActivity { found = it.window.decorView.find<T>() }
    return found
}

/**
 * The clickable nodes of the tool sheet below [area] (the edit area), row by row and left to
 * right: the header's buttons first, then the sheet's items.
 */
internal fun ComposeTestRule.sheetButtons(area: View): List<SemanticsNode> {
    val location = IntArray(2).also { area.getLocationInWindow(it) }
    return onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .filter { it.boundsInRoot.top >= location[1] + area.height }
        .sortedWith(compareBy({ it.boundsInRoot.top.toInt() }, { it.boundsInRoot.left }))
}

/** The clickable nodes of the tool sheet that the editor shows below its edit area, as [sheetButtons] lists them. */
internal fun ComposeTestRule.toolSheetButtons(editor: ActivityScenario<EditorActivity>): List<SemanticsNode> =
    sheetButtons(editor.view<ElementBoundingBoxView>()!!)

/** Waits for the tool sheet to list more than [count] clickable nodes, and returns them. */
internal fun ComposeTestRule.awaitToolSheetButtons(editor: ActivityScenario<EditorActivity>, count: Int): List<SemanticsNode> {
    com.linecorp.caldanor.home.waitUntil { waitForIdle(); toolSheetButtons(editor).size > count }
    return toolSheetButtons(editor)
}

internal fun ComposeTestRule.click(node: SemanticsNode) =
    onAllNodes(hasClickAction()).fetchSemanticsNodes().indexOfFirst { it.id == node.id }
        .let { onAllNodes(hasClickAction())[it].performSemanticsAction(SemanticsActions.OnClick) }

/** Drags one finger across [area] from x 60 to 140 at [y], in the area's own coordinates. */
internal fun ComposeTestRule.drag(area: View, y: Float) {
    val points = listOf(60f, 80f, 100f, 120f, 140f).map { Offset(it, y) }
    val location = IntArray(2).also { area.getLocationInWindow(it) }
    val origin = Offset(location[0].toFloat(), location[1].toFloat())
    val roots = onAllNodes(isRoot())
    val screen = roots.fetchSemanticsNodes().withIndex().maxBy { it.value.size.width * it.value.size.height }.index
    roots[screen].performTouchInput {
        down(origin + points.first())
        points.drop(1).forEach { moveTo(origin + it) }
        up()
    }
    waitForIdle()
}
