/*
 * Builds the avatar screen's view tree in code. A FrameLayout stacks three layers: a vertical
 * column (a horizontally scrolling avatar row over the caller's content), a centred progress bar,
 * and a full-size error view. Callers keep one instance, fill the row with showAvatars and toggle
 * the error view with showError; progress visibility is set by the caller directly.
 */
package com.linecorp.usersticker.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import coil.load
import com.linecorp.caldanor.model.Avatar
import com.linecorp.usersticker.ui.layout.AvatarErrorView
import com.linecorp.usersticker.ui.layout.avatarErrorView
import com.linecorp.usersticker.R.id as AvatarIds

/** What both avatar screens show: the user's avatars in a row, their content below, a progress and an error view over it. */
internal class AvatarScreenViews(context: Context, content: View) {
    val avatarList = LinearLayout(context).apply { id = AvatarIds.avatarList }
    /**
     * Hidden until the caller shows it.
     */
    val progress = ProgressBar(context).apply { visibility = View.GONE }
    val root = FrameLayout(context)
    val errorView: AvatarErrorView

    init {
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        column.addView(HorizontalScrollView(context).apply { addView(avatarList) })
        // Zero height with weight 1 gives the content all the height left under the avatar row.
        column.addView(content, LinearLayout.LayoutParams(MATCH, 0, 1f))
        root.addView(column, FrameLayout.LayoutParams(MATCH, MATCH))
        // Added after the column, so the spinner draws above the content.
        root.addView(progress, FrameLayout.LayoutParams(WRAP, WRAP, android.view.Gravity.CENTER))
        // Full-size layout params make the error view cover the whole screen when visible.
        errorView = root.avatarErrorView { layoutParams = FrameLayout.LayoutParams(MATCH, MATCH) }
    }

    /** Each avatar as its preview image; a tap on one chooses it. */
    fun showAvatars(avatars: List<Avatar>, onChoose: (Avatar) -> Unit) {
        // Clearing first means repeated calls replace the avatars instead of appending duplicates.
        avatarList.removeAllViews()
        // 96 dp in pixels, e.g. density 2.0 gives 96 × 2.0 = 192, so each image is 192 × 192 px.
        val size = (96 * avatarList.resources.displayMetrics.density).toInt()
        avatars.forEach { avatar ->
            val image = ImageView(avatarList.context)
            // The avatar id serves as the image's accessibility label.
            image.contentDescription = avatar.avatarId
            // Coil loads the preview asynchronously into the view.
            image.load(avatar.preview)
            image.setOnClickListener { onChoose(avatar) }
            avatarList.addView(image, LinearLayout.LayoutParams(size, size))
        }
    }

    fun showError(show: Boolean, reload: () -> Unit = {}) {
        errorView.visibility = if (show) View.VISIBLE else View.GONE
        // The listener is replaced on every call, so the latest showError call decides what reload
        // does.
        errorView.reloadButton.setOnClickListener { reload() }
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
