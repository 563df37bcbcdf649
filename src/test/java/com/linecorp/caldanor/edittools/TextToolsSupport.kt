package com.linecorp.caldanor.edittools

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.camera.FeatureFlags
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.element.project.SingleImageBaseElement
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.openGalleryFromHome
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import org.robolectric.Shadows.shadowOf
import resources.R

/** What the text and deco-sticker tool tests share: a picked photo opened in the project editor. */
internal object TextToolsSupport {
    fun openEditor(compose: ComposeTestRule, media: TestMediaStore): ActivityScenario<EditorActivity> {
        FeatureFlags.primaryFlag = true
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        media.addImage(1L to "Trip", dateAdded = 100)
        val intent = compose.openGalleryFromHome(R.string.create_one_by_one_second_action).use {
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
            compose.onAllNodes(gridItem)[0].performClick()
            nextStarted(EditorActivity::class.java.name)
        }
        return ActivityScenario.launch<EditorActivity>(intent).also { editor ->
            waitUntil { editor.views(SingleImageBaseElement::class.java).singleOrNull()?.currentBitmap != null }
        }
    }

    /**
     * What the editor builds its sheets' handlers from (the sheet host is not in the build yet):
     * its project controller, or a property by its getter's name.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> ActivityScenario<EditorActivity>.member(name: String): T {
        var value: Any? = null
        onActivity { activity ->
            value = if (name == "editorProjectController") {
                EditorActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity)
            } else {
                EditorActivity::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(activity)
            }
        }
        return value as T
    }

    /** The views of [type] on the editor's screen, depth first. */
    fun <T : View> ActivityScenario<EditorActivity>.views(type: Class<T>): List<T> {
        val found = mutableListOf<T>()
        fun visit(view: View) {
            if (type.isInstance(view)) found += type.cast(view)!!
            if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
        }
        onActivity { visit(it.window.decorView) }
        return found
    }
}
